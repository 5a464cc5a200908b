// Stand-in for the host platform's com.intellij.lang.ASTNode.
package com.intellij.lang;

public class ASTNode {
}
