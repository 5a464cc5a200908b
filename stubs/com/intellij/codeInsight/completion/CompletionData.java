// Stand-in for the host platform's com.intellij.codeInsight.completion.CompletionData.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;

/** Old completion helpers: the typed prefix, and lookup items for plain objects. */
public class CompletionData {
  /** The identifier characters of the element's text that stand before the offset. */
  public static String findPrefixStatic(PsiElement insertedElement, int offset) {
    if (insertedElement == null) return "";
    String text = insertedElement.getText();
    int start = insertedElement.getTextRange().getStartOffset();
    int end = Math.max(0, Math.min(text.length(), offset - start));
    int begin = end;
    while (begin > 0 && isIdentifierPart(text.charAt(begin - 1))) begin--;
    return text.substring(begin, end);
  }

  private static boolean isIdentifierPart(char c) {
    return Character.isJavaIdentifierPart(c);
  }

  public static LookupElement objectToLookupItem(Object object) {
    if (object instanceof LookupElement) return (LookupElement)object;
    return LookupElementBuilder.create(object, String.valueOf(object));
  }
}
