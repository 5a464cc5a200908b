/*
 * Describes ERB to the shared Ruby template support. It supplies token sets for continuation,
 * block ends and outer ERB injections, plus the ERB file type and language. It also supports i18n
 * extraction: the plain text token under the caret is widened across neighbouring data-character
 * tokens up to HTML injection boundaries. getTextForI18n returns that span trimmed, and
 * replaceTextWithI18n swaps the same span for an output tag. Inserting Ruby statements through the
 * PSI is not supported: canModifyPsiInsert is false and addRubyStatement returns null.
 */
package org.jetbrains.plugins.ruby.erb;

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
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.erb.psi.ERbFile;
import org.jetbrains.plugins.ruby.erb.psi.ERbTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.templates.TemplateIntegration;
import org.jetbrains.plugins.ruby.templates.TemplateIntegrationUtils;

public final class RubyErbIntegrationImpl implements TemplateIntegration {
  /**
   * Whitespace and line-continuation tokens are reported as continuation elements.
   */
  private static final Set<IElementType> CONTINUATION_ELEMENTS = ContainerUtil.immutableSet(RubyTokenTypes.tWHITE_SPACE, RubyTokenTypes.tLINE_CONTINUATION);
  private static final Set<IElementType> END_ELEMENTS = Collections.singleton(RubyTokenTypes.kEND);
  /**
   * Both ERB injection kinds count as outer elements: injections inside HTML and injections inside
   * Ruby.
   */
  private static final List<IElementType> OUTER_ELEMENTS = Arrays.asList(ERbTokenTypes.RHTML_INJECTION_IN_HTML, ERbTokenTypes.RHTML_INJECTION_IN_RUBY);

  @NotNull
  @Override
  public Collection<? extends IElementType> getContinuationElements() {
    return CONTINUATION_ELEMENTS;
  }

  @NotNull
  @Override
  public Collection<? extends IElementType> getEndElements() {
    return END_ELEMENTS;
  }

  @NotNull
  @Override
  public Collection<? extends IElementType> getOuterElements() {
    return OUTER_ELEMENTS;
  }

  @Override
  public boolean isTemplateFile(@Nullable PsiFile file) {
    return file instanceof ERbFile;
  }


  @Override
  public boolean shouldNotInspectHash(RAssocList assocList) {
    return false;
  }

  @Override
  public boolean canModifyPsiInsert(@NotNull FileViewProvider viewProvider) {
    return false;
  }

  @Override
  @Nullable
  public PsiElement addRubyStatement(@NotNull FileViewProvider viewProvider,
                                     @NotNull RCompoundStatement element,
                                     @NotNull PsiElement statementToAdd,
                                     @Nullable PsiElement nextRubyStatement,
                                     boolean before) {
    return null;
  }

  @Nullable
  @Override
  public FileType getFileType(@NotNull TemplateIntegrationUtils.TemplateLang templateLang) {
    // Yields the ERB file type only for the ERB template language, and null for any other.
    return (templateLang == getTemplateLanguage()) ? getFileType() : null;
  }

  @NotNull
  @Override
  public TemplateIntegrationUtils.TemplateLang getTemplateLanguage() {
    return TemplateIntegrationUtils.TemplateLang.ERB;
  }

  @NotNull
  @Override
  public FileType getFileType() {
    return ERbFileType.ERB;
  }

  @NotNull
  @Override
  public Language getLanguage() {
    return ERbLanguage.RHTML;
  }

  @Nullable
  @Override
  public String getTextForI18n(@NotNull Editor editor, @NotNull PsiFile file) {
    PsiElement[] textElements = findTextRangeElementsAtCaret(editor, file);
    if (textElements == null) return null;
    final String fileText = file.getText();
    // Takes the file text from the start of the first data token to the end of the last. Anything
    // between them is therefore included, and the result is trimmed. For example, a span "  Hello
    // world " becomes "Hello world".
    return fileText.substring(textElements[0].getTextRange().getStartOffset(),
                              textElements[1].getTextRange().getEndOffset()).trim();
  }

  @Override
  public boolean replaceTextWithI18n(@NotNull Editor editor, @NotNull PsiFile file, @NotNull RExpression i18nExpression) {
    PsiElement[] psiElements = findTextRangeElementsAtCaret(editor, file);
    if (psiElements == null) return false;
    final Document document = editor.getDocument();
    final int textStart = psiElements[0].getTextRange().getStartOffset();
    final int textEnd = psiElements[1].getTextRange().getEndOffset();
    // Replaces the untrimmed span, so surrounding whitespace is replaced as well. An expression
    // with text t('x') yields "<%= t('x') %>".
    document.replaceString(textStart, textEnd, "<%= " + i18nExpression.getText() + " %>");
    // Commits so the PSI matches the edited document for callers that read it next.
    PsiDocumentManager.getInstance(file.getProject()).commitDocument(document);
    return true;
  }

  @Override
  public boolean mustCloseRubyBlock() { return true; }

  @Nullable
  private static PsiElement[] findTextRangeElementsAtCaret(@NotNull Editor editor, @NotNull PsiFile file) {
    PsiElement textElement = findTextElementAtCaret(editor, file);
    if (textElement == null) return null;
    // Both ends start at the caret token and move outward only if the sibling scans find further
    // data tokens.
    PsiElement[] textElements = new PsiElement[]{textElement, textElement};
    // Visits previous siblings until an HTML injection is reached. Each data token seen overwrites
    // slot 0, so the farthest one before the boundary is kept.
    PsiTreeUtil.findSiblingBackward(textElement, ERbTokenTypes.RHTML_INJECTION_IN_HTML, el -> {
      if (PsiUtilCore.getElementType(el) == XmlTokenType.XML_DATA_CHARACTERS) {
        textElements[0] = el;
      }
    });
    // Does the same forward, keeping the farthest data token before the next HTML injection in
    // slot 1.
    PsiTreeUtil.findSiblingForward(textElement, ERbTokenTypes.RHTML_INJECTION_IN_HTML, el -> {
      if (PsiUtilCore.getElementType(el) == XmlTokenType.XML_DATA_CHARACTERS) {
        textElements[1] = el;
      }
    });
    return textElements;
  }

  @Nullable
  private static PsiElement findTextElementAtCaret(@NotNull Editor editor, @NotNull PsiFile file) {
    final SelectionModel selectionModel = editor.getSelectionModel();
    // With an active selection, no i18n text is derived and callers get null or false.
    if (selectionModel.hasSelection()) {
      return null;
    }
    final PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    // Only an XML data-characters token qualifies. A caret inside a tag or Ruby code gives null.
    return element != null && PsiUtilCore.getElementType(element) == XmlTokenType.XML_DATA_CHARACTERS ? element : null;
  }
}
