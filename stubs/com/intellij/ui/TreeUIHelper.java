// Stand-in for the host platform's com.intellij.ui.TreeUIHelper.
package com.intellij.ui;

public class TreeUIHelper {
}
