// Stand-in for the host platform's com.intellij.ui.CollectionListModel.
package com.intellij.ui;

public class CollectionListModel {
}
