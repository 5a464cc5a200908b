// Stand-in for the host platform's com.intellij.psi.HierarchicalMethodSignature.
package com.intellij.psi;

public class HierarchicalMethodSignature {
}
