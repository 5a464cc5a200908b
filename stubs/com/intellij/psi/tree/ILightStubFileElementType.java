// Stand-in for the host platform's com.intellij.psi.tree.ILightStubFileElementType.
package com.intellij.psi.tree;

public class ILightStubFileElementType {
}
