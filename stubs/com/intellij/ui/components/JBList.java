// Stand-in for the host platform's com.intellij.ui.components.JBList.
package com.intellij.ui.components;

public class JBList {
}
