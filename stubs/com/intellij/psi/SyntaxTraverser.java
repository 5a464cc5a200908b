// Stand-in for the host platform's com.intellij.psi.SyntaxTraverser.
package com.intellij.psi;

public class SyntaxTraverser {
}
