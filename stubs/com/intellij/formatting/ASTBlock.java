// Stand-in for the host platform's com.intellij.formatting.ASTBlock.
package com.intellij.formatting;

public class ASTBlock {
}
