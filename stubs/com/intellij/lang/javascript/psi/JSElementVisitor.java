// Stand-in for the host platform's com.intellij.lang.javascript.psi.JSElementVisitor.
package com.intellij.lang.javascript.psi;

public class JSElementVisitor {
}
