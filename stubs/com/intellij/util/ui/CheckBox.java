// Stand-in for the host platform's com.intellij.util.ui.CheckBox.
package com.intellij.util.ui;

public class CheckBox {
}
