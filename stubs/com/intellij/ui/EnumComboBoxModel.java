// Stand-in for the host platform's com.intellij.ui.EnumComboBoxModel.
package com.intellij.ui;

public class EnumComboBoxModel<T> {
}
