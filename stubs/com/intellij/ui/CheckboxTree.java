// Stand-in for the host platform's com.intellij.ui.CheckboxTree.
package com.intellij.ui;

public class CheckboxTree {
}
