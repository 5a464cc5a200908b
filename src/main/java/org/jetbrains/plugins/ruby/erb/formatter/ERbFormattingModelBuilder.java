/*
 * Builds the formatting model for ERb files. When the template data language is an XMLLanguage
 * (HTML included, since it extends XMLLanguage) or ERb itself, createModel builds an RHTML block
 * tree; otherwise it falls back to the simple template-language builder. The RHTML path makes one
 * RHTMLFormattingHelper, wrapping an RHTMLPolicy over a document model of the whole file, and
 * hands it to a root block. That root depends on whether formatting starts at an HTML document, at
 * an attribute inside an ERb view provider, or at any other node.
 */
package org.jetbrains.plugins.ruby.erb.formatter;

import com.intellij.formatting.Block;
import com.intellij.formatting.FormatTextRanges;
import com.intellij.formatting.FormattingMode;
import com.intellij.formatting.FormattingModel;
import com.intellij.formatting.FormattingModelBuilderEx;
import com.intellij.formatting.FormattingModelProvider;
import com.intellij.formatting.Indent;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.formatter.FormattingDocumentModelImpl;
import com.intellij.psi.templateLanguages.SimpleTemplateLanguageFormattingModelBuilder;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.erb.ERbFileViewProvider;
import org.jetbrains.plugins.ruby.erb.ERbLanguage;
import org.jetbrains.plugins.ruby.rails.langs.rhtml.lang.formatter.RHTMLPolicy;
import org.jetbrains.plugins.ruby.rails.langs.rhtml.lang.formatter.blocks.RHTMLBlock;
import org.jetbrains.plugins.ruby.rails.langs.rhtml.lang.formatter.blocks.RHTMLHtmlBlock;
import org.jetbrains.plugins.ruby.rails.langs.rhtml.lang.formatter.helpers.RHTMLFormatterUtil;
import org.jetbrains.plugins.ruby.rails.langs.rhtml.lang.formatter.helpers.RHTMLFormattingHelper;

public class ERbFormattingModelBuilder extends SimpleTemplateLanguageFormattingModelBuilder implements FormattingModelBuilderEx {

  /**
   * Defaults to REFORMAT mode, so both entry points reach the same language check.
   */
  @Override
  @NotNull
  public FormattingModel createModel(@NotNull PsiElement element, CodeStyleSettings settings) {
    return createModel(element, settings, FormattingMode.REFORMAT);
  }

  @NotNull
  @Override
  public FormattingModel createModel(@NotNull PsiElement element,
                                     @NotNull CodeStyleSettings settings,
                                     @NotNull FormattingMode mode) {
    final PsiFile psiFile = element.getContainingFile();
    // The cast assumes every file formatted here has a TemplateLanguageFileViewProvider; any other
    // provider raises ClassCastException.
    final TemplateLanguageFileViewProvider vProvider = (TemplateLanguageFileViewProvider)psiFile.getViewProvider();
    Language templateLang = vProvider.getTemplateDataLanguage();
    if (templateLang instanceof XMLLanguage || templateLang instanceof ERbLanguage) {
      return createRHTMLFormattingModel(element, settings, psiFile, vProvider, mode);
    }
    // The fallback drops the mode, because the superclass form takes only the element and the
    // settings.
    return super.createModel(element, settings);
  }

  @Nullable
  @Override
  public CommonCodeStyleSettings.IndentOptions getIndentOptionsToUse(@NotNull PsiFile file,
                                                                     @NotNull FormatTextRanges ranges,
                                                                     @NotNull CodeStyleSettings settings) {
    // Null means this builder supplies no indent options of its own for the given ranges.
    return null;
  }

  private static final boolean DUMP_FORMATTING_MODEL = false;

  private static FormattingModel createRHTMLFormattingModel(PsiElement element,
                                                           CodeStyleSettings settings,
                                                           PsiFile psiFile,
                                                           TemplateLanguageFileViewProvider vProvider,
                                                           @NotNull FormattingMode formattingMode) {
    // The document model is built on the containing file, not on the element, so block offsets are
    // file offsets.
    final FormattingDocumentModelImpl documentModel = FormattingDocumentModelImpl.createOn(psiFile);
    final RHTMLFormattingHelper formattingHelper =
      new RHTMLFormattingHelper(new RHTMLPolicy(settings, documentModel), formattingMode);

    final Block block;
    final ASTNode node = element.getNode();
    assert node != null;
    assert psiFile != null;
    // For the HTML document root, the tree starts instead at the RHTML element at the same start
    // offset, so ERb structure wraps the HTML; the asserts require that element and its node to
    // exist.
    if (node.getElementType() == XmlElementType.HTML_DOCUMENT) {
      final PsiElement rhtmlElement = RHTMLFormatterUtil.findRHTMLElementByStartOffset(vProvider, node.getStartOffset(), true);

      assert rhtmlElement != null;

      final ASTNode rhmtlElementNode = rhtmlElement.getNode();
      assert rhmtlElementNode != null;

      block = new RHTMLBlock(rhmtlElementNode, Indent.getNoneIndent(), null, formattingHelper);
    } else if ((vProvider instanceof ERbFileViewProvider) && ((element instanceof XmlAttribute) || (element instanceof XmlAttributeValue))) {
      // Attributes and attribute values in an ERb view provider get an HTML block limited to the
      // element's own text range.
      block = new RHTMLHtmlBlock(node, null, null, formattingHelper, Indent.getNoneIndent(), vProvider, element.getTextRange());
    } else {
      // Any other node starts with an absolute none indent, unlike the HTML-document root, which
      // uses a plain none indent.
      block = new RHTMLBlock(node, Indent.getAbsoluteNoneIndent(), null, formattingHelper);
    }

    // The model spans the whole file even when the root block covers only one element.
    return FormattingModelProvider.createFormattingModelForPsiFile(psiFile, block, settings);
  }
}
