// Stand-in for the host platform's com.intellij.psi.tree.IStubFileElementType.
package com.intellij.psi.tree;

public class IStubFileElementType {
}
