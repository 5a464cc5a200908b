/*
 * Connects Slim templates to the Ruby template support. It reports which Slim tokens lie around
 * embedded Ruby and which Ruby token ends a block, recognizes Slim files, and routes insertion of
 * Ruby statements to SlimRubyUtil. It also turns static text at the caret into a localized Ruby
 * expression. getTextForI18n and replaceTextWithI18n share findTextElementAtCaret, so both act
 * only on a STATIC_CONTENT token and only when no selection is active. Several answers are fixed:
 * there are no continuation tokens, Ruby blocks need not be closed, and hashes are never excluded
 * from inspection.
 */
package org.jetbrains.plugins.slim;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.templates.TemplateIntegration;
import org.jetbrains.plugins.ruby.templates.TemplateIntegrationUtils;
import org.jetbrains.plugins.slim.psi.SlimFile;
import org.jetbrains.plugins.slim.psi.SlimTokenTypes;
import org.jetbrains.plugins.slim.ruby.psi.SlimRubyUtil;

public final class RubySlimIntegrationImpl implements TemplateIntegration {

  /**
   * Slim token types reported by getOuterElements: injections, control-code starts and line ends.
   */
  private static final List<IElementType> OUTER_ELEMENTS = Arrays.asList(SlimTokenTypes.SLIM_INJECTION_IN_RUBY,
                                                                         SlimTokenTypes.CONTROL_CODE_START,
                                                                         SlimTokenTypes.EOL);

  /**
   * The Ruby end keyword is the single end element reported.
   */
  private static final Set<IElementType> END_ELEMENTS = Collections.singleton(RubyTokenTypes.kEND);

  @NotNull
  @Override
  public Collection<? extends IElementType> getOuterElements() {
    return OUTER_ELEMENTS;
  }

  @NotNull
  @Override
  public Collection<? extends IElementType> getContinuationElements() {
    return Collections.emptySet();
  }

  @NotNull
  @Override
  public Collection<? extends IElementType> getEndElements() {
    return END_ELEMENTS;
  }

  @Override
  public boolean isTemplateFile(@Nullable PsiFile file) {
    return file instanceof SlimFile;
  }

  @Override
  public boolean canModifyPsiInsert(@NotNull FileViewProvider provider) {
    // Insertion is possible only when the view provider holds a Slim PSI tree, which is the tree
    // addRubyStatement edits.
    PsiFile slimPsiFile = provider.getPsi(SlimLanguage.INSTANCE);
    return slimPsiFile != null;
  }

  @Override
  public PsiElement addRubyStatement(@NotNull FileViewProvider provider,
                                     @NotNull RCompoundStatement parent,
                                     @NotNull PsiElement elementToAdd,
                                     @Nullable PsiElement anchor,
                                     boolean before) {

    final PsiFile slimPsiFile = provider.getPsi(SlimLanguage.INSTANCE);
    // The anchor is passed only for insertion before; insertion after uses the parent alone.
    if (before) {
      return SlimRubyUtil.addRubyStatementBefore(slimPsiFile, parent, elementToAdd, anchor);
    }
    return SlimRubyUtil.addRubyStatementAfter(slimPsiFile, parent, elementToAdd);
  }

  @Nullable
  @Override
  public FileType getFileType(@NotNull TemplateIntegrationUtils.TemplateLang lang) {
    // Any template language other than Slim yields null.
    return lang == getTemplateLanguage() ? getFileType() : null;
  }

  @NotNull
  @Override
  public TemplateIntegrationUtils.TemplateLang getTemplateLanguage() {
    return TemplateIntegrationUtils.TemplateLang.SLIM;
  }

  @NotNull
  @Override
  public FileType getFileType() {
    return SlimFileType.SLIM;
  }

  @Override
  public boolean shouldNotInspectHash(@Nullable RAssocList assocList) {
    return false;
  }

  @NotNull
  @Override
  public Language getLanguage() {
    return SlimLanguage.INSTANCE;
  }

  @Override
  @Nullable
  public String getTextForI18n(@NotNull Editor editor, @NotNull PsiFile file) {
    return ObjectUtils.doIfNotNull(findTextElementAtCaret(editor, file), element -> element.getText().trim());
  }

  @Override
  public boolean replaceTextWithI18n(@NotNull Editor editor, @NotNull PsiFile file, @NotNull RExpression expression) {
    final PsiElement element = findTextElementAtCaret(editor, file);
    if (element == null) return false;

    // A preceding whitespace or static-content-start sibling is replaced too, so the marker before
    // the text goes together with it.
    final PsiElement prevElement = Arrays.asList(SlimTokenTypes.WHITESPACE, SlimTokenTypes.STATIC_CONTENT_START)
      .contains(PsiUtilCore.getElementType(element.getPrevSibling()))
                                   ? element.getPrevSibling()
                                   : element;
    final Document document = editor.getDocument();
    final int startOffset = prevElement.getTextRange().getStartOffset();
    // The end stops before one trailing newline, so the line break survives. For example, text
    // "Hello\n" starting at 10, with whitespace from 8, replaces offsets 8 to 15.
    final int endOffset = element.getTextRange().getStartOffset() + StringUtil.trimEnd(element.getText(), "\n").length();
    // The "= " prefix turns the text into a Slim output line holding the Ruby expression.
    document.replaceString(startOffset, endOffset, "= " + expression.getText());
    // Committing makes the PSI reflect the edited document before the method returns.
    PsiDocumentManager.getInstance(file.getProject()).commitDocument(document);
    return true;
  }

  @Override
  public boolean mustCloseRubyBlock() {
    return false;
  }

  @Nullable
  private static PsiElement findTextElementAtCaret(@NotNull Editor editor, @NotNull PsiFile file) {
    final SelectionModel selection = editor.getSelectionModel();
    // An active selection makes the result null, so both i18n methods then do nothing.
    if (selection.hasSelection()) return null;
    final PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    // Only a STATIC_CONTENT token qualifies; any other token, or no token at the caret, yields
    // null.
    return element != null && PsiUtilCore.getElementType(element) == SlimTokenTypes.STATIC_CONTENT ? element : null;
  }
}
