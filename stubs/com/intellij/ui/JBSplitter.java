// Stand-in for the host platform's com.intellij.ui.JBSplitter.
package com.intellij.ui;

public class JBSplitter {
}
