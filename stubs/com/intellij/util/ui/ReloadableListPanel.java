// Stand-in for the host platform's com.intellij.util.ui.ReloadableListPanel.
package com.intellij.util.ui;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import java.awt.BorderLayout;
import java.util.Set;

/** A list of values loaded in the background: the cached values show first, then the loaded ones. */
public abstract class ReloadableListPanel<T> implements ReloadablePanel<T> {
  protected JList<T> myList;
  private final JPanel myMainPanel = new JPanel(new BorderLayout());
  private DataProvider<T> myDataProvider;
  private volatile boolean myBackgroundJobRunning;

  protected ReloadableListPanel() {
    createList();
    myMainPanel.add(new JScrollPane(myList), BorderLayout.CENTER);
  }

  protected void createList() {
    myList = new JList<>();
  }

  protected abstract void doUpdateValues(Set<T> values);

  @Override
  public T getSelectedValue() {
    return myList.getSelectedValue();
  }

  @Override
  public void setDataProvider(DataProvider<T> dataProvider) {
    myDataProvider = dataProvider;
  }

  public void reloadValuesInBackground() {
    if (myDataProvider == null) return;
    Set<T> cached = myDataProvider.getCachedValues();
    if (cached != null) doUpdateValues(cached);
    myBackgroundJobRunning = true;
    myDataProvider.updateValuesAsynchronously();
  }

  @Override
  public void onUpdateValues(Set<T> values) {
    myBackgroundJobRunning = false;
    doUpdateValues(values);
  }

  public boolean isBackgroundJobRunning() {
    return myBackgroundJobRunning;
  }

  @Override
  public JPanel getMainPanel() {
    return myMainPanel;
  }

  public void dispose() {
  }
}
