/*
 * Connects HAML templates to the Ruby template support: it names the HAML token types that frame
 * embedded Ruby, recognizes HAML-Ruby files, and replaces plain HAML text at the caret with a Ruby
 * expression. Both i18n methods use findTextElementAtCaret, so they act only on a TEXT token under
 * the caret when nothing is selected. After editing, replaceTextWithI18n commits the document so
 * the PSI matches the new text. Inserting statements is handed to HAMLRubyUtil.
 */
package org.jetbrains.plugins.haml;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.fileTypes.FileType;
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
import org.jetbrains.plugins.haml.psi.HAMLTokenTypes;
import org.jetbrains.plugins.haml.ruby.psi.HAMLRubyFile;
import org.jetbrains.plugins.haml.ruby.psi.HAMLRubyUtil;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.templates.TemplateIntegration;
import org.jetbrains.plugins.ruby.templates.TemplateIntegrationUtils;

public class RubyHAMLIntegrationImpl implements TemplateIntegration {
  /**
   * Token types returned by getOuterElements: HAML injection, Ruby code marker, line continuation
   * and end of line.
   */
  private static final List<IElementType> OUTER_ELEMENTS =
    Arrays.asList(HAMLTokenTypes.HAML_INJECTION_IN_RUBY, HAMLTokenTypes.RUBY_CODE_MARKER, HAMLTokenTypes.LINE_CONTINUATION, HAMLTokenTypes.EOL);
  private static final Set<IElementType> CONTINUATION_ELEMENTS = Collections.singleton(HAMLTokenTypes.LINE_CONTINUATION);
  /**
   * kEND is reported as the only end element, while mustCloseRubyBlock returns false.
   */
  private static final Set<IElementType> END_ELEMENTS = Collections.singleton(RubyTokenTypes.kEND);

  @Override
  @NotNull
  public Collection<? extends IElementType> getOuterElements() {
    return OUTER_ELEMENTS;
  }

  @Override
  @NotNull
  public Collection<? extends IElementType> getContinuationElements() {
    return CONTINUATION_ELEMENTS;
  }

  @Override
  @NotNull
  public Collection<? extends IElementType> getEndElements() {
    return END_ELEMENTS;
  }

  @Override
  public boolean isTemplateFile(@Nullable PsiFile file) {
    return file instanceof HAMLRubyFile;
  }

  @Override
  public boolean shouldNotInspectHash(RAssocList list) {
    return list.getContainingFile() instanceof HAMLRubyFile;
  }

  @Override
  public boolean canModifyPsiInsert(@NotNull FileViewProvider provider) {
    final Set<Language> languages = provider.getLanguages();
    final PsiFile hamlPsiFile = provider.getPsi(HAMLLanguage.INSTANCE);

    // The view must hold exactly two languages, one of them HAML; a view with one language, or
    // with HAML plus two others, gives false.
    return languages.size() == 2 && hamlPsiFile != null;
  }

  @Override
  @Nullable
  public PsiElement addRubyStatement(@NotNull FileViewProvider provider,
                                     @NotNull RCompoundStatement parent,
                                     @NotNull PsiElement elementToAdd,
                                     @Nullable PsiElement anchor, boolean before) {
    return HAMLRubyUtil.addRubyStatement(parent, elementToAdd, anchor, before);
  }

  @Override
  @Nullable
  public FileType getFileType(@NotNull TemplateIntegrationUtils.TemplateLang lang) {
    // Only the HAML language maps to a file type; any other TemplateLang gives null.
    return lang == getTemplateLanguage() ? getFileType() : null;
  }

  @Override
  @NotNull
  public TemplateIntegrationUtils.TemplateLang getTemplateLanguage() {
    return TemplateIntegrationUtils.TemplateLang.HAML;
  }

  @Override
  @NotNull
  public FileType getFileType() {
    return HAMLFileType.HAML;
  }

  @Override
  @NotNull
  public Language getLanguage() {
    return HAMLLanguage.INSTANCE;
  }

  @Override
  @Nullable
  public String getTextForI18n(@NotNull final Editor editor, @NotNull final PsiFile file) {
    // A null from the helper (selection present, nothing at the caret, or a token that is not
    // TEXT) passes through as null; otherwise the token text is returned with surrounding
    // whitespace trimmed.
    final PsiElement textElement = findTextElementAtCaret(editor, file);

    return ObjectUtils.doIfNotNull(textElement, element -> element.getText().trim());
  }

  @Override
  public boolean replaceTextWithI18n(@NotNull final Editor editor,
                                     @NotNull final PsiFile file,
                                     @NotNull final RExpression expression) {
    final PsiElement textElement = findTextElementAtCaret(editor, file);

    if (textElement == null) {
      return false;
    }

    // Starts at the text token and, after the loop, rests on the earliest of the whitespace
    // siblings directly before it.
    PsiElement eolOrLineContinuation = textElement;

    // extend the replaced range back over preceding whitespace tokens
    while (isWhiteSpaceOrEolOrLineContinuation(eolOrLineContinuation.getPrevSibling())) {
      eolOrLineContinuation = eolOrLineContinuation.getPrevSibling();
    }

    final Document document = editor.getDocument();
    // The range runs from that earliest whitespace to the end of the text. For example, a space
    // token at 10–11 and text at 11–16 give 10–16, which becomes "= " plus the expression.
    final int offsetStart = eolOrLineContinuation.getTextRange().getStartOffset();
    final int offsetEnd = textElement.getTextRange().getEndOffset();
    document.replaceString(offsetStart, offsetEnd, "= " + expression.getText());

    // Without this commit, the file's PSI would still show the old text right after the change.
    PsiDocumentManager.getInstance(file.getProject()).commitDocument(document);

    return true;
  }

  @Override
  public boolean mustCloseRubyBlock() {
    return false;
  }

  private static boolean isWhiteSpaceOrEolOrLineContinuation(@Nullable final PsiElement sign) {
    // A missing sibling has no element type, so it fails this check and ends the backward walk.
    return HAMLTokenTypes.SPACES.contains(PsiUtilCore.getElementType(sign));
  }

  @Nullable
  private static PsiElement findTextElementAtCaret(@NotNull final Editor editor, @NotNull final PsiFile file) {
    final SelectionModel selectionModel = editor.getSelectionModel();
    // Any selection at all makes both i18n operations do nothing, even one that covers the text.
    if (selectionModel.hasSelection()) {
      return null;
    }

    final PsiElement textElement = file.findElementAt(editor.getCaretModel().getOffset());

    if (textElement == null) return null;

    // Only plain HAML text qualifies; any other token type at the caret gives null.
    if (PsiUtilCore.getElementType(textElement) != HAMLTokenTypes.TEXT) return null;

    return textElement;
  }
}
