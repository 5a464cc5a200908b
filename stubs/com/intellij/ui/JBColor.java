// Stand-in for the host platform's com.intellij.ui.JBColor.
package com.intellij.ui;

public class JBColor {
}
