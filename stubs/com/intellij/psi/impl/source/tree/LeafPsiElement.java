// Stand-in for the host platform's com.intellij.psi.impl.source.tree.LeafPsiElement.
package com.intellij.psi.impl.source.tree;

public class LeafPsiElement {
}
