// Stand-in for the host platform's com.intellij.ui.NonFocusableCheckBox.
package com.intellij.ui;

public class NonFocusableCheckBox {
}
