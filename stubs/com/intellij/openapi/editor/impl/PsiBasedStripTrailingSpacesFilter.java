// Stand-in for the host platform's com.intellij.openapi.editor.impl.PsiBasedStripTrailingSpacesFilter.
package com.intellij.openapi.editor.impl;

public class PsiBasedStripTrailingSpacesFilter {
}
