// Stand-in for the host platform's com.intellij.ui.OptionalChooserComponent.
package com.intellij.ui;

import com.intellij.openapi.util.Pair;
import com.intellij.ui.components.JBList;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/** A list of values, each with a check box; edits go to a working copy until {@link #apply()}. */
public abstract class OptionalChooserComponent<T> {
  private List<Pair<T, Boolean>> myInitialList;
  private final ArrayList<Pair<T, Boolean>> myWorkingList = new ArrayList<>();
  private final DefaultListModel<Pair<T, Boolean>> myModel = new DefaultListModel<>();
  private final JBList<Pair<T, Boolean>> myList = new JBList<>(myModel);

  /** Starts with the values, each chosen. */
  protected OptionalChooserComponent(java.util.Collection<? extends T> values) {
    this(new ArrayList<>(values.stream().map(value -> Pair.create((T)value, Boolean.TRUE)).toList()));
  }

  protected OptionalChooserComponent(List<Pair<T, Boolean>> list) {
    setInitialList(list);
    myList.setCellRenderer(new ListCellRenderer<>() {
      @Override
      public Component getListCellRendererComponent(JList<? extends Pair<T, Boolean>> list, Pair<T, Boolean> value, int index,
                                                    boolean selected, boolean hasFocus) {
        JCheckBox checkBox = createCheckBox(value.first, value.second);
        checkBox.setBackground(selected ? list.getSelectionBackground() : list.getBackground());
        return checkBox;
      }
    });
    myList.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        int index = myList.locationToIndex(e.getPoint());
        if (index >= 0 && e.getClickCount() == 1) toggle(index);
      }
    });
    reset();
  }

  public abstract JCheckBox createCheckBox(T value, boolean checked);

  public void setInitialList(List<Pair<T, Boolean>> list) {
    myInitialList = list;
  }

  public JList<Pair<T, Boolean>> getList() {
    return myList;
  }

  public ArrayList<Pair<T, Boolean>> getCurrentModel() {
    return myWorkingList;
  }

  public int getSelectedIndex() {
    return myList.getSelectedIndex();
  }

  /** Flips the check box of the value at the index. */
  public void toggle(int index) {
    Pair<T, Boolean> pair = myWorkingList.get(index);
    myWorkingList.set(index, Pair.create(pair.first, !pair.second));
    refresh();
  }

  public void removeSelected() {
    int index = getSelectedIndex();
    if (index < 0) return;
    myWorkingList.remove(index);
    refresh();
    if (!myWorkingList.isEmpty()) myList.setSelectedIndex(Math.min(index, myWorkingList.size() - 1));
  }

  /** Shows the working list again after it changed. */
  public void refresh() {
    myModel.clear();
    for (Pair<T, Boolean> pair : myWorkingList) myModel.addElement(pair);
  }

  public boolean isModified() {
    return !myWorkingList.equals(myInitialList);
  }

  public void apply() {
    myInitialList.clear();
    myInitialList.addAll(myWorkingList);
  }

  public void reset() {
    myWorkingList.clear();
    myWorkingList.addAll(myInitialList);
    refresh();
  }
}
