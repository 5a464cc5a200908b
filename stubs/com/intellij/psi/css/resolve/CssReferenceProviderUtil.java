// Stand-in for the CSS plug-in: com.intellij.psi.css.resolve.CssReferenceProviderUtil.
package com.intellij.psi.css.resolve;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

/** Reads file paths out of stylesheet strings and url() terms. */
public final class CssReferenceProviderUtil {
  private CssReferenceProviderUtil() {
  }

  /**
   * The path an element names and its range in the element's text: the text inside the quotes of
   * a string, or inside url(...) (quoted or not). Null when the element names no path.
   */
  public static Pair<String, TextRange> getFileReferenceData(PsiElement element) {
    String text = element.getText();
    if (text == null) return null;
    int start = 0;
    int end = text.length();
    if (text.regionMatches(true, 0, "url(", 0, 4) && text.endsWith(")")) {
      start = 4;
      end--;
      while (start < end && Character.isWhitespace(text.charAt(start))) start++;
      while (end > start && Character.isWhitespace(text.charAt(end - 1))) end--;
    }
    if (end - start >= 2 && (text.charAt(start) == '"' || text.charAt(start) == '\'') && text.charAt(end - 1) == text.charAt(start)) {
      start++;
      end--;
    }
    if (start >= end) return null;
    return Pair.create(text.substring(start, end), new TextRange(start, end));
  }
}
