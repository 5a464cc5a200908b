// Stand-in for the host platform's com.intellij.psi.tree.ILeafElementType.
package com.intellij.psi.tree;

public interface ILeafElementType {
}
