// Stand-in for the JavaScript plug-in's com.intellij.lang.javascript.psi.JSInheritedLanguagesHelper.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;

/** Makes JavaScript elements from text, in the language of the place they are for. */
public final class JSInheritedLanguagesHelper {
  private JSInheritedLanguagesHelper() {
  }

  /** The expression parsed from the text: the first element of a file of the context's language. */
  public static PsiElement createExpressionFromText(String text, PsiElement context) {
    PsiFile file = PsiFileFactory.getInstance(context.getProject()).createFileFromText("dummy.js", context.getLanguage(), text);
    if (file == null) return null;
    PsiElement element = file.findElementAt(0);
    while (element != null && element.getParent() != file && element.getTextLength() < text.length()) element = element.getParent();
    return element;
  }
}
