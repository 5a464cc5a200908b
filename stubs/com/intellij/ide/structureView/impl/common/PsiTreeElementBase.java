// Stand-in for the host platform's com.intellij.ide.structureView.impl.common.PsiTreeElementBase.
package com.intellij.ide.structureView.impl.common;

public class PsiTreeElementBase<T> {
}
