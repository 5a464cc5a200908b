// Stand-in for the host platform's com.intellij.lang.PsiStructureViewFactory.
package com.intellij.lang;

public interface PsiStructureViewFactory {
}
