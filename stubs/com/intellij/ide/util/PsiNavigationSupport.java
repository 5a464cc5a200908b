// Stand-in for the host platform's com.intellij.ide.util.PsiNavigationSupport.
package com.intellij.ide.util;

public class PsiNavigationSupport {
}
