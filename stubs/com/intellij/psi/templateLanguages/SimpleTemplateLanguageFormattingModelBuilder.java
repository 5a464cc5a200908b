// Stand-in for the host platform's com.intellij.psi.templateLanguages.SimpleTemplateLanguageFormattingModelBuilder.
package com.intellij.psi.templateLanguages;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.FormattingModel;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.formatting.FormattingModelProvider;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import java.util.Collections;
import java.util.List;

/** Formats a template file as one block: its whitespace is left as it is. */
public class SimpleTemplateLanguageFormattingModelBuilder implements FormattingModelBuilder {
  @Override
  public FormattingModel createModel(PsiElement element, CodeStyleSettings settings) {
    PsiFile file = element.getContainingFile();
    TextRange range = file.getTextRange();
    // One leaf block over the whole file with no spacing, where the platform builder makes child
    // blocks from the tree's nodes.
    Block block = new Block() {
      @Override
      public TextRange getTextRange() {
        return range;
      }

      @Override
      public List<Block> getSubBlocks() {
        return Collections.emptyList();
      }

      @Override
      public Wrap getWrap() {
        return null;
      }

      @Override
      public Indent getIndent() {
        return Indent.getAbsoluteNoneIndent();
      }

      @Override
      public Alignment getAlignment() {
        return null;
      }

      @Override
      public Spacing getSpacing(Block child1, Block child2) {
        return null;
      }

      @Override
      public ChildAttributes getChildAttributes(int newChildIndex) {
        return new ChildAttributes(Indent.getNoneIndent(), null);
      }

      @Override
      public boolean isIncomplete() {
        return false;
      }

      @Override
      public boolean isLeaf() {
        return true;
      }
    };
    return FormattingModelProvider.createFormattingModelForPsiFile(file, block, settings);
  }
}
