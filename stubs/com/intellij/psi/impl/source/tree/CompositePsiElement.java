// Stand-in for the host platform's com.intellij.psi.impl.source.tree.CompositePsiElement.
package com.intellij.psi.impl.source.tree;

public class CompositePsiElement {
}
