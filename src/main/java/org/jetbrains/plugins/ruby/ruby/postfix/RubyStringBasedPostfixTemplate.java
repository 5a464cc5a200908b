/*
 * Shared base of the Ruby postfix templates whose result is template text; it forwards its
 * constructors to StringBasedPostfixTemplate and gives subclasses computeIndent for placing the
 * body lines of multi-line constructs under the element's line.
 */
package org.jetbrains.plugins.ruby.ruby.postfix;

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateExpressionSelector;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;
import com.intellij.codeInsight.template.postfix.templates.StringBasedPostfixTemplate;
import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the Ruby postfix templates written as template text.
 */
abstract class RubyStringBasedPostfixTemplate extends StringBasedPostfixTemplate {
  private static final String INDENT = "  ";

  RubyStringBasedPostfixTemplate(@NotNull String name,
                                 @NotNull String example,
                                 @NotNull PostfixTemplateExpressionSelector selector) {
    super(name, example, selector);
  }

  RubyStringBasedPostfixTemplate(@NotNull String name,
                                 @NotNull String key,
                                 @NotNull String example,
                                 @NotNull PostfixTemplateExpressionSelector selector,
                                 @Nullable PostfixTemplateProvider provider) {
    super(name, key, example, selector, provider);
  }

  /**
   * The indentation of a line in the body of a construct that starts at the element: that of the
   * element's line, one level deeper.
   */
  @NotNull
  protected static String computeIndent(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    // Reads the document's text when the file has one, else the PSI file's text, else empty text,
    // so an element without a file yields just INDENT.
    Document document = file != null ? PsiDocumentManager.getInstance(element.getProject()).getDocument(file) : null;
    CharSequence text = document != null ? document.getCharsSequence() : file != null ? file.getText() : "";
    // Clamped so that the scans below never index past the end of the text.
    int offset = Math.min(element.getTextRange().getStartOffset(), text.length());
    int lineStart = offset;
    while (lineStart > 0 && text.charAt(lineStart - 1) != '\n') lineStart--;
    int indentEnd = lineStart;
    while (indentEnd < offset && (text.charAt(indentEnd) == ' ' || text.charAt(indentEnd) == '\t')) indentEnd++;
    // Example: in "foo\n    x" with the element at offset 8, lineStart goes back to 4, indentEnd
    // runs over the four spaces to 8, and the result is six spaces. Only spaces and tabs count,
    // and the scan stops at the element.
    return text.subSequence(lineStart, indentEnd) + INDENT;
  }
}
