// Stand-in for the host platform's com.intellij.psi.impl.source.tree.LazyParseablePsiElement.
package com.intellij.psi.impl.source.tree;

public class LazyParseablePsiElement {
}
