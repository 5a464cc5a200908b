// Stand-in for the host platform's com.intellij.util.ui.JBInsets.
package com.intellij.util.ui;

public class JBInsets {
}
