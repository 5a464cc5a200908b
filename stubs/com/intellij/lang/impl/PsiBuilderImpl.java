// Stand-in for the host platform's com.intellij.lang.impl.PsiBuilderImpl.
package com.intellij.lang.impl;

public class PsiBuilderImpl {
}
