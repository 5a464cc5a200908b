// Stand-in for the host platform's com.intellij.util.ui.ReloadablePanel.
package com.intellij.util.ui;

import javax.swing.JPanel;
import java.util.Set;

/** A panel of values that are loaded in the background, first from a cache. */
public interface ReloadablePanel<T> {
  T getSelectedValue();

  void setDataProvider(DataProvider<T> dataProvider);

  void onUpdateValues(Set<T> values);

  JPanel getMainPanel();

  interface DataProvider<T> {
    Set<T> getCachedValues();

    void updateValuesAsynchronously();
  }
}
