/*
 * Offers an intention that moves the body of the Ruby code block under the caret into a new method
 * by handing it to the Ruby extract-method refactoring handler. Both isAvailable and invoke locate
 * the block through findCodeBlockAtCaret, so they always agree on the target. invoke passes the
 * first and last leaf of the body, with the editor's data context, to the handler, and does so
 * outside a write action.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention;

import com.intellij.ide.DataManager;
import com.intellij.lang.LanguageRefactoringSupport;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.actions.intention.base.AbstractRubyIntention;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;

public final class RubyExtractBlockToMethodIntention extends AbstractRubyIntention {
  @Nullable
  private static RefactoringActionHandler getExtractMethodHandler() {
    // Looked up on each call; a null result means Ruby refactoring support offers no
    // extract-method handler, which keeps the intention hidden.
    return LanguageRefactoringSupport.INSTANCE.forLanguage(RubyLanguage.INSTANCE).getExtractMethodHandler();
  }

  @Nls (capitalization = Nls.Capitalization.Sentence)
  @NotNull
  public String getText() {
    return RBundle.message("ruby.intentions.extract.block.to.method");
  }

  @Nls (capitalization = Nls.Capitalization.Sentence)
  @NotNull
  public String getFamilyName() {
    return RBundle.message("ruby.intentions.extract.block.to.method");
  }

  @Override
  public boolean isAvailable(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    if (!super.isAvailable(project, editor, file) || getExtractMethodHandler() == null) {
      return false;
    }
    final RCodeBlock block = findCodeBlockAtCaret(editor, file);
    // A block not attached to a call is not offered, even when a handler exists.
    return block != null && block.getBlockCall() != null;
  }

  public void invoke(@NotNull final Project project, @NotNull final Editor editor, @NotNull final PsiFile file) throws IncorrectOperationException {
    final RCodeBlock block = findCodeBlockAtCaret(editor, file);
    if (block == null) {
      return;
    }
    // The body statement is preferred, and the compound statement is used when the block has none.
    PsiElement blockBody = block.getBodyStatement();
    if (blockBody == null) {
      blockBody = block.getCompoundStatement();
    }

    // The deepest first and last leaves mark where the body's text starts and ends, and this pair
    // is passed in place of the body element itself.
    final PsiElement[] elementsToExtract = {PsiTreeUtil.getDeepestFirst(blockBody), PsiTreeUtil.getDeepestLast(blockBody)};
    final DataContext dataContext = DataManager.getInstance().getDataContext(editor.getComponent());

    final RefactoringActionHandler handler = getExtractMethodHandler();
    // The handler is fetched again rather than cached, so it can only be null if support changed
    // after isAvailable ran.
    assert handler != null;   // isAvailable() ensures this
    handler.invoke(project, elementsToExtract, dataContext);
  }

  /**
   * The extract handler is started outside a write action.
   */
  public boolean startInWriteAction() {
    return false;
  }

  @Nullable
  private static RCodeBlock findCodeBlockAtCaret(@NotNull Editor editor, @NotNull PsiFile file) {
    final int offset = editor.getCaretModel().getOffset();
    // The false argument lets the block merely contain the caret offset rather than start exactly
    // at it.
    return PsiTreeUtil.findElementOfClassAtOffset(file, offset, RCodeBlock.class, false);
  }
}
