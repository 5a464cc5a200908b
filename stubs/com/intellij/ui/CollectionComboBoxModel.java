// Stand-in for the host platform's com.intellij.ui.CollectionComboBoxModel.
package com.intellij.ui;

public class CollectionComboBoxModel<T> {
}
