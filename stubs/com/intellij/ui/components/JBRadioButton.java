// Stand-in for the host platform's com.intellij.ui.components.JBRadioButton.
package com.intellij.ui.components;

public class JBRadioButton {
}
