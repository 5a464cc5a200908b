// Stand-in for the host platform's com.intellij.psi.tree.IFileElementType.
package com.intellij.psi.tree;

public class IFileElementType {
}
