// Stand-in for the host platform's com.intellij.ui.SortedListModel.
package com.intellij.ui;

public class SortedListModel<T> {
}
