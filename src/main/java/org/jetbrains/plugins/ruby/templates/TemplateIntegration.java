/*
 * Declares the contract that each template language plugin registers through the extension point:
 * its token types, file types, language and editing hooks. TemplateIntegrationUtils walks all
 * registered implementations and either unions their answers or takes the first useful one.
 */
package org.jetbrains.plugins.ruby.templates;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

public interface TemplateIntegration {
  /**
   * Uses the same extension point id as TemplateIntegrationUtils.EP_NAME, so both constants list
   * the same implementations.
   */
  ExtensionPointName<TemplateIntegration> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.templates.integration");

  /**
   * Collected across all integrations into one TokenSet by
   * TemplateIntegrationUtils.computeOuterElements.
   */
  @NotNull
  Collection<? extends IElementType> getOuterElements();

  @NotNull
  Collection<? extends IElementType> getContinuationElements();

  @NotNull
  Collection<? extends IElementType> getEndElements();

  boolean isTemplateFile(@Nullable PsiFile file);

  /**
   * Checked before addRubyStatement; only the first implementation answering true has
   * addRubyStatement called on it.
   */
  boolean canModifyPsiInsert(@NotNull FileViewProvider provider);

  @Nullable
  PsiElement addRubyStatement(@NotNull FileViewProvider provider, @NotNull RCompoundStatement parent, @NotNull PsiElement elementToAdd, @Nullable PsiElement anchor, boolean before);

  /**
   * Returns null for a language this integration does not serve, and the caller then asks the next
   * integration.
   */
  @Nullable
  FileType getFileType(@NotNull TemplateIntegrationUtils.TemplateLang lang);

  @NotNull
  FileType getFileType();

  boolean shouldNotInspectHash(@Nullable final RAssocList list);

  @NotNull
  TemplateIntegrationUtils.TemplateLang getTemplateLanguage();

  @NotNull
  Language getLanguage();

  @Nullable
  String getTextForI18n(@NotNull final Editor editor, @NotNull PsiFile file);

  boolean replaceTextWithI18n(@NotNull final Editor editor, @NotNull PsiFile file, @NotNull RExpression expression);

  boolean mustCloseRubyBlock();
}
