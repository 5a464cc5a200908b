// Stand-in for the host platform's com.intellij.lang.javascript.psi.JSInheritedLanguagesHelper.
package com.intellij.lang.javascript.psi;

public class JSInheritedLanguagesHelper {
}
