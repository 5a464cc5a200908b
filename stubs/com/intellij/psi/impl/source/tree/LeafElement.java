// Stand-in for the host platform's com.intellij.psi.impl.source.tree.LeafElement.
package com.intellij.psi.impl.source.tree;

public class LeafElement {
}
