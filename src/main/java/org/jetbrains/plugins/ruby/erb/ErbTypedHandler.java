/*
 * Runs before a character is inserted into an ERB file's editor. When quote pairing is enabled, it
 * delegates quotes to the Ruby typed handler. When "<%" is being typed, it appends " %>" unless a
 * closing already follows in the template-data PSI. Every other path lets normal typing continue.
 */
package org.jetbrains.plugins.ruby.erb;

import com.intellij.codeInsight.CodeInsightSettings;
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.templateLanguages.OuterLanguageElement;
import com.intellij.psi.xml.XmlTokenType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.actions.editor.handlers.RubyTypedHandler;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;

public class ErbTypedHandler extends TypedHandlerDelegate {
  @Override
  @NotNull
  public Result beforeCharTyped(char c, @NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file, @NotNull FileType fileType) {
    // Read-only editors and files without an ERB view provider are left to other handlers.
    if (!(file.getViewProvider() instanceof ERbFileViewProvider) ||
        editor.isViewer() || !editor.getDocument().isWritable()) {
      return Result.CONTINUE;
    }

    @SuppressWarnings("deprecation") CodeInsightSettings settings = CodeInsightSettings.getInstance();
    if (settings.AUTOINSERT_PAIR_QUOTE) {
      if (TextUtil.isQuote(c)) {
        return RubyTypedHandler.handleQuoteTyped(editor, c, editor.getDocument().getText());
      }
    }

    // Picks the first view-provider language that is neither Ruby nor RHTML, that is, the template
    // data language. If there is none, there is nothing to scan.
    Language language = file.getViewProvider().getLanguages().stream().filter(x -> x != RubyLanguage.INSTANCE && x != ERbLanguage.RHTML).findFirst().orElse(null);
    if (language == null) {
      return Result.CONTINUE;
    }

    file = file.getViewProvider().getPsi(language);

    if (file == null) {
      return Result.CONTINUE;
    }

    final int caretOffset = editor.getCaretModel().getOffset();
    final CharSequence charsSequence = editor.getDocument().getCharsSequence();
    // At offset 0 the previous char is 0, so the "<%" test cannot match.
    final char prevChar = (caretOffset > 0) ? charsSequence.charAt(caretOffset - 1) : 0;

    if (c == '%' && prevChar == '<') {
      // Commits first so the PSI tree reflects the current document text before tokens are
      // scanned.
      PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
      // check if there are already '%>' after the caret
      PsiElement tokenAtCaret = file.findElementAt(caretOffset + 1);
      boolean hasClosing = false;
      // Walks forward through siblings and stops at the first outer-language element, which is an
      // existing ERB fragment. Only data text ending in "%>" counts as a closing.
      while (tokenAtCaret != null && !(tokenAtCaret instanceof OuterLanguageElement)) {
        if (tokenAtCaret.getNode().getElementType() == XmlTokenType.XML_DATA_CHARACTERS &&
            tokenAtCaret.getText().endsWith("%>")) {
          hasClosing = true;
          break;
        }
        tokenAtCaret = tokenAtCaret.getNextSibling();
      }
      if (!hasClosing) {
        // Inserted at the caret before the typed '%' itself goes into the document.
        editor.getDocument().insertString(caretOffset, " %>");
      }
    }

    return Result.CONTINUE;
  }
}
