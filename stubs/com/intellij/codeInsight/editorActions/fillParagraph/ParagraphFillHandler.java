// Stand-in for the host platform's com.intellij.codeInsight.editorActions.fillParagraph.ParagraphFillHandler.
package com.intellij.codeInsight.editorActions.fillParagraph;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** "Fill paragraph": rewraps a comment's lines to the right margin, each line starting with the prefix. */
public class ParagraphFillHandler {
  protected boolean isAvailableForElement(PsiElement element) {
    return element != null;
  }

  protected boolean isAvailableForFile(PsiFile psiFile) {
    return true;
  }

  protected String getPrefix(PsiElement element) {
    return "";
  }

  protected String getPostfix(PsiElement element) {
    return "";
  }

  /** The text's words rewrapped into lines of at most the margin, each with the prefix. */
  public String fill(String text, String prefix, int margin) {
    StringBuilder out = new StringBuilder();
    StringBuilder line = new StringBuilder(prefix);
    for (String word : text.replace(prefix.trim(), " ").trim().split("\\s+")) {
      if (word.isEmpty()) continue;
      if (line.length() > prefix.length() && line.length() + 1 + word.length() > margin) {
        out.append(line).append('\n');
        line = new StringBuilder(prefix);
      }
      if (line.length() > prefix.length()) line.append(' ');
      line.append(word);
    }
    return out.append(line).toString();
  }
}
