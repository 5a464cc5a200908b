/*
 * Handles Smart Enter inside an ERB Ruby injection tag whose Ruby block has no end. It looks up
 * the RHTML element at the caret and checks that its parent is an injection tag. If a block around
 * the caret statement lacks an end token, it inserts a matching "<% end %>" line after the tag and
 * then runs the normal Enter action. In every other case process returns false.
 */
package org.jetbrains.plugins.ruby.erb.codeInsight;

import com.intellij.codeInsight.editorActions.smartEnter.SmartEnterProcessor;
import com.intellij.ide.DataManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.editor.actionSystem.EditorActionManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.erb.ERbLanguage;
import org.jetbrains.plugins.ruby.erb.psi.ERbRubyFile;
import org.jetbrains.plugins.ruby.erb.psi.ERbRubyInjectionTag;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RBlockStatement;

public class ERbRubySmartEnterProcessor extends SmartEnterProcessor {

  @NonNls private static final String END_TAG = "<% end %>";

  @Override
  public boolean process(@NotNull final Project project, @NotNull final Editor editor, @NotNull final PsiFile psiFile) {
    // Anything other than an ERB Ruby file is left to other processors.
    if (!(psiFile instanceof ERbRubyFile)) return false;
    final int offset = editor.getCaretModel().getOffset();
    final FileViewProvider viewProvider = psiFile.getViewProvider();
    final PsiElement rhtmlAtCaret = viewProvider.findElementAt(offset, ERbLanguage.RHTML);
    if (rhtmlAtCaret != null && (rhtmlAtCaret.getParent() instanceof ERbRubyInjectionTag)) {
      final PsiElement injectionTag = rhtmlAtCaret.getParent();
      if (processEnterInRubyInjection(editor, psiFile, injectionTag)) return true;
    }
    return false;
  }

  /**
   * Both offsets are taken before the insertion, so the text is added at the original tag end and
   * the caret returns to that same point.
   */
  private boolean processEnterInRubyInjection(final Editor editor, final PsiFile psiFile, final PsiElement injectionTag) {
    final PsiElement atCaret = getStatementAtCaret(editor, psiFile);
    final int rhtmlStartOffset = injectionTag.getTextRange().getStartOffset();
    final int rhtmlEndOffset = injectionTag.getTextRange().getEndOffset();
    if (findUnclosedBlockStatement(atCaret) != null) {
      // The end tag copies the opening tag's indentation. For example, a tag "<% if x %>" indented
      // by two spaces gets "\n  <% end %>" inserted right after its closing delimiter.
      final String whitespaceText = ERbEditUtil.getIndentAt(psiFile, rhtmlStartOffset);
      editor.getDocument().insertString(rhtmlEndOffset, "\n" + whitespaceText + END_TAG);
      // The caret sits before the inserted newline. Running Enter there then opens an empty line
      // between the tag and the new end tag.
      editor.getCaretModel().moveToOffset(rhtmlEndOffset);
      final EditorActionHandler handler = EditorActionManager.getInstance().getActionHandler("EditorEnter");
      handler.execute(editor, DataManager.getInstance().getDataContext(editor.getComponent()));
      return true;
    }
    return false;
  }

  @Nullable
  private static RBlockStatement findUnclosedBlockStatement(final PsiElement atCaret) {
    RBlockStatement statement = PsiTreeUtil.getParentOfType(atCaret, RBlockStatement.class);
    while (statement != null) {
      if (statement.getEndToken() == null) return statement;
      statement = PsiTreeUtil.getParentOfType(statement, RBlockStatement.class);
    }
    return null;
  }
}
