// Stand-in for the host platform's com.intellij.psi.impl.source.tree.TreeUtil.
package com.intellij.psi.impl.source.tree;

public class TreeUtil {
}
