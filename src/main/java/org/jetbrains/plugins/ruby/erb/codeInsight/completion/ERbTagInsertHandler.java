package org.jetbrains.plugins.ruby.erb.codeInsight.completion;

import com.intellij.codeInsight.completion.BasicInsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.psi.PsiDocumentManager;

import org.jetbrains.annotations.NotNull;

public class ERbTagInsertHandler extends BasicInsertHandler<LookupElement> {
  private static void insertRubyCodeCloseTag(Editor editor, char completionChar) {
    // Space, newline, carriage return, tab and the zero char are dropped and any other completion char is written
    // before the closing tag. With ';' the inserted text is ";  %>", with Enter it is "  %>".
    String separatorStr = (completionChar == ' ' || completionChar == '\n' || completionChar == '\r'
                           || completionChar == '\t' || completionChar == '\0' ? "" : completionChar) + "  %>";
    EditorModificationUtil.insertStringAtCaret(editor, separatorStr);

    // The document is committed after the insertion so the PSI matches the new text before the
    // caret moves.
    PsiDocumentManager.getInstance(editor.getProject()).commitDocument(editor.getDocument());
    // Moving back three columns puts the caret past " %>", between the two spaces, ready for
    // typing Ruby code.
    editor.getCaretModel().moveCaretRelatively(-3, 0, false, false, true);
  }

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
    super.handleInsert(context, item);

    // The completion char is already part of the inserted string, so it must not be added a second
    // time.
    context.setAddCompletionChar(false);
    insertRubyCodeCloseTag(context.getEditor(), context.getCompletionChar());
  }
}
