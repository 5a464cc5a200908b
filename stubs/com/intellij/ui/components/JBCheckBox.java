// Stand-in for the host platform's com.intellij.ui.components.JBCheckBox.
package com.intellij.ui.components;

public class JBCheckBox {
}
