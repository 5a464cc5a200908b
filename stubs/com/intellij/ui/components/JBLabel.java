// Stand-in for the host platform's com.intellij.ui.components.JBLabel.
package com.intellij.ui.components;

public class JBLabel {
}
