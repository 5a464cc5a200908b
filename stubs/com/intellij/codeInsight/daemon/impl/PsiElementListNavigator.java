// Stand-in for the host platform's com.intellij.codeInsight.daemon.impl.PsiElementListNavigator.
package com.intellij.codeInsight.daemon.impl;

public class PsiElementListNavigator {
}
