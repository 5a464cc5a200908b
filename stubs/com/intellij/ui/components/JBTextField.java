// Stand-in for the host platform's com.intellij.ui.components.JBTextField.
package com.intellij.ui.components;

public class JBTextField {
}
