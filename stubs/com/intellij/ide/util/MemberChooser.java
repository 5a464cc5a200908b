// Stand-in for the host platform's com.intellij.ide.util.MemberChooser.
package com.intellij.ide.util;

import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.codeInsight.generation.MemberChooserObject;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A dialog to pick class members (such as methods to override); every member starts selected. */
public class MemberChooser<T extends ClassMember> extends DialogWrapper {
  private final List<T> myElements;
  private final boolean myAllowEmptySelection;
  private final boolean myAllowMultiSelection;
  private final List<JCheckBox> myCheckBoxes = new ArrayList<>();
  private boolean myCopyJavadocVisible = true;

  public MemberChooser(T[] elements, boolean allowEmptySelection, boolean allowMultiSelection, Project project) {
    super(project, true);
    myElements = new ArrayList<>(Arrays.asList(elements));
    myAllowEmptySelection = allowEmptySelection;
    myAllowMultiSelection = allowMultiSelection;
    setTitle("Choose Members");
    init();
  }

  /** True if the object groups members (like a class) rather than being one. */
  protected boolean isContainerNode(MemberChooserObject object) {
    return false;
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new GridLayout(0, 1));
    for (T element : myElements) {
      JCheckBox box = new JCheckBox(String.valueOf(element), true);
      myCheckBoxes.add(box);
      panel.add(box);
    }
    return panel;
  }

  public void setCopyJavadocVisible(boolean visible) {
    // Only stored; no copy-Javadoc check box is shown, while the platform's chooser shows or hides
    // one.
    myCopyJavadocVisible = visible;
  }

  public void selectElements(ClassMember[] elements) {
    List<ClassMember> wanted = Arrays.asList(elements);
    for (int i = 0; i < myElements.size(); i++) myCheckBoxes.get(i).setSelected(wanted.contains(myElements.get(i)));
  }

  /** The selected members (just the first when only one may be chosen); null when the dialog was cancelled. */
  public List<T> getSelectedElements() {
    if (!isOK()) return null;
    List<T> selected = new ArrayList<>();
    for (int i = 0; i < myElements.size(); i++) {
      if (myCheckBoxes.get(i).isSelected()) selected.add(myElements.get(i));
      if (!myAllowMultiSelection && !selected.isEmpty()) break;
    }
    return selected;
  }

  @Override
  protected com.intellij.openapi.ui.ValidationInfo doValidate() {
    if (myAllowEmptySelection) return null;
    for (JCheckBox box : myCheckBoxes) if (box.isSelected()) return null;
    return new com.intellij.openapi.ui.ValidationInfo("Select at least one member");
  }
}
