// Stand-in for the host platform's com.intellij.psi.impl.source.tree.TreeElement.
package com.intellij.psi.impl.source.tree;

public class TreeElement {
}
