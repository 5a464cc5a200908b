/*
 * Finds the indentation in front of an offset by reading the whitespace that ends just before it.
 */
package org.jetbrains.plugins.ruby.erb.codeInsight;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;

public class ERbEditUtil {
  private ERbEditUtil() {
    // Suppress default public constructor
  }

  /**
   * Returns the part of that whitespace after its last newline, or all of it if it has none. For
   * example, "\n    " before the offset gives "    ". Offset 0 or non-whitespace before the offset
   * gives "".
   */
  public static String getIndentAt(PsiFile psiFile, int rhtmlStartOffset) {
    String whitespaceText = "";
    if (rhtmlStartOffset > 0) {
      final PsiElement element = psiFile.findElementAt(rhtmlStartOffset - 1);
      if (element instanceof PsiWhiteSpace) {
        whitespaceText = element.getText();
        final int pos = whitespaceText.lastIndexOf('\n');
        if (pos >= 0) {
          whitespaceText = whitespaceText.substring(pos + 1);
        }
      }
    }
    return whitespaceText;
  }
}
