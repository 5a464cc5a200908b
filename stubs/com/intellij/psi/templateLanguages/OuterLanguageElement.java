// Stand-in for the host platform's com.intellij.psi.templateLanguages.OuterLanguageElement.
package com.intellij.psi.templateLanguages;

import com.intellij.psi.PsiElement;

/** In one language's tree of a template file, a piece of text that belongs to another language. */
public interface OuterLanguageElement extends PsiElement {
}
