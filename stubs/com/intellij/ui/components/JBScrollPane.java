// Stand-in for the host platform's com.intellij.ui.components.JBScrollPane.
package com.intellij.ui.components;

public class JBScrollPane {
}
