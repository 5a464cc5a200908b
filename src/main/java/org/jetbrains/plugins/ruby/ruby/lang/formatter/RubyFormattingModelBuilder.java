/*
 * Builds the Ruby formatting model. createModel makes a root block for the element's node with an
 * absolute-none indent, no wrap, no alignment and a fresh RubyFormattingHelper carrying the
 * settings and mode, then wraps it in a document-based model for the containing file.
 * buildBlockFor is the factory that chooses the block class for a node. getRangeAffectingIndent
 * limits indent recalculation to the nearest enclosing RContainer.
 */
package org.jetbrains.plugins.ruby.ruby.lang.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.FormatTextRanges;
import com.intellij.formatting.FormattingMode;
import com.intellij.formatting.FormattingModel;
import com.intellij.formatting.FormattingModelBuilderEx;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.formatter.DocumentBasedFormattingModel;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.processors.RubyFormattingHelper;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class RubyFormattingModelBuilder implements FormattingModelBuilderEx {

  @NotNull
  public FormattingModel createModel(final @NotNull PsiElement element,
                                     final @NotNull CodeStyleSettings settings,
                                     final @NotNull FormattingMode mode)
  {
    
    // The absolute-none indent keeps the root block at column zero whatever its context, and
    // passing null as the parent marks it as the top of the tree.
    RubyBlock rootBlock = buildBlockFor(null, element.getNode(),
                                         Indent.getAbsoluteNoneIndent(), null, null,
                                         new RubyFormattingHelper(settings, mode), null);

    // Project, file type and file all come from the containing file, so formatting a sub-element
    // still works against the whole file.
    final PsiFile file = element.getContainingFile();
    return new DocumentBasedFormattingModel(rootBlock, file.getProject(), settings,
                                            file.getFileType(), file);
  }

  @Nullable
  public CommonCodeStyleSettings.IndentOptions getIndentOptionsToUse(@NotNull final PsiFile file,
                                                                     @NotNull final FormatTextRanges ranges,
                                                                     @NotNull final CodeStyleSettings settings)
  {
    // Null leaves the choice of indent options to the platform's default lookup for the file.
    return null;
  }

  @NotNull
  public FormattingModel createModel(final PsiElement element, final CodeStyleSettings settings) {
    // Callers that give no mode get a full reformat.
    return createModel(element, settings, FormattingMode.REFORMAT);
  }

  @Nullable
  public TextRange getRangeAffectingIndent(final PsiFile file, final int offset, final ASTNode elementAtOffset) {
    final PsiElement element = elementAtOffset.getPsi();
    // The search starts above the element itself, and the whole range of the enclosing container
    // is returned, so indents inside it can be recalculated together.
    RContainer container = PsiTreeUtil.getParentOfType(element, RContainer.class);
    if(container != null) {
      return container.getTextRange();
    }
    // Without an enclosing container there is no narrower range to offer.
    return null;
  }

  public static RubyBlock buildBlockFor(@Nullable final RubyBlock parentBlock,
                                @NotNull final ASTNode node,
                                @NotNull final Indent indent,
                                @Nullable final Wrap wrap,
                                @Nullable final Alignment alignment,
                                @NotNull final RubyFormattingHelper helper,
                                @Nullable TextRange patchedTextRange)
  {
    // Only case statements get the dedicated block class, and every argument is passed through
    // unchanged, so both block kinds see the same parent, indent, wrap, alignment, helper and
    // patched range.
    if (node.getElementType() == RubyElementTypes.CASE_STATEMENT) {
      return new RubyCaseBlock(parentBlock, node, indent, wrap, alignment, helper, patchedTextRange);
    } else {
      return new RubyBlock(parentBlock, node, indent, wrap, alignment, helper, patchedTextRange);
    }
  }

}
