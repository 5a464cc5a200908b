// Stand-in for the host platform's com.intellij.psi.tree.TokenSet.
package com.intellij.psi.tree;

public class TokenSet {
}
