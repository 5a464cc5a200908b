package org.jetbrains.plugins.ruby.rails.langs.rhtml.lang.formatter.blocks;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.langs.rhtml.lang.formatter.helpers.RHTMLFormattingHelper;

/**
 * A block of a node of the template data (HTML) tree of an ERB file, such as an attribute or its
 * value, over the given range: it holds the ERB tags and lines of template text within the range.
 */
public class RHTMLHtmlBlock extends RHTMLBlock {
  @Nullable private final Alignment myAlignment;
  @NotNull private final TemplateLanguageFileViewProvider myViewProvider;

  public RHTMLHtmlBlock(@NotNull ASTNode node,
                        @Nullable Wrap wrap,
                        @Nullable Alignment alignment,
                        @NotNull RHTMLFormattingHelper helper,
                        @Nullable Indent indent,
                        @NotNull TemplateLanguageFileViewProvider viewProvider,
                        @NotNull TextRange textRange) {
    // A null indentAfter makes this a block with children, built by the helper over the given
    // range.
    super(node, textRange, indent, wrap, null, helper);
    myAlignment = alignment;
    // Used instead of the lookup through the node's file, so getSubBlocks always has a provider.
    myViewProvider = viewProvider;
  }

  @NotNull
  @Override
  protected TemplateLanguageFileViewProvider getViewProvider() {
    return myViewProvider;
  }

  @Nullable
  @Override
  public Alignment getAlignment() {
    return myAlignment;
  }
}
