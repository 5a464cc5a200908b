// Stand-in for the host platform's com.intellij.psi.impl.source.tree.Factory.
package com.intellij.psi.impl.source.tree;

public class Factory {
}
