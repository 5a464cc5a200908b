// Stand-in for the host platform's com.intellij.ide.util.ChooseElementsDialog.
package com.intellij.ide.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

/** A dialog that lists items with check boxes (when they can be marked); the marked ones are the answer. */
public abstract class ChooseElementsDialog<T> extends DialogWrapper {
  private final List<T> myItems;
  private final String myDescription;
  private final List<JCheckBox> myCheckBoxes = new ArrayList<>();

  protected ChooseElementsDialog(Project project, List<? extends T> items, String title, String description, boolean sort) {
    super(project, true);
    // The sort flag is ignored here: items keep the given order, while the platform dialog sorts
    // them by their text when sort is true.
    myItems = new ArrayList<>(items);
    myDescription = description;
    setTitle(title);
    init();
  }

  protected abstract String getItemText(T item);

  protected abstract Icon getItemIcon(T item);

  protected boolean canElementsBeMarked() {
    return false;
  }

  protected boolean isElementMarkedByDefault(T element) {
    return false;
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel list = new JPanel(new GridLayout(0, 1));
    for (T item : myItems) {
      JCheckBox box = new JCheckBox(getItemText(item), getItemIcon(item), canElementsBeMarked() && isElementMarkedByDefault(item));
      // With marking off, every box is disabled and unchecked, so getMarkedElements gives an empty
      // list; the platform dialog still lets the user select rows.
      box.setEnabled(canElementsBeMarked());
      myCheckBoxes.add(box);
      list.add(box);
    }
    JPanel panel = new JPanel(new BorderLayout());
    if (myDescription != null) panel.add(new JLabel(myDescription), BorderLayout.NORTH);
    panel.add(list, BorderLayout.CENTER);
    return panel;
  }

  public List<T> getItems() {
    return myItems;
  }

  /** The items whose check boxes are checked. */
  public List<T> getMarkedElements() {
    List<T> marked = new ArrayList<>();
    for (int i = 0; i < myCheckBoxes.size(); i++) {
      if (myCheckBoxes.get(i).isSelected()) marked.add(myItems.get(i));
    }
    return marked;
  }
}
