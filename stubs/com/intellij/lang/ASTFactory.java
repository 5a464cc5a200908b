// Stand-in for the host platform's com.intellij.lang.ASTFactory.
package com.intellij.lang;

public class ASTFactory {
}
