// Stand-in for the host platform's com.intellij.util.ui.tree.TreeUtil.
package com.intellij.util.ui.tree;

public class TreeUtil {
}
