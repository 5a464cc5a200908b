/*
 * Formats a Ruby case statement node as an ordinary RubyBlock, with one exception when choosing
 * attributes for a child inserted into it. If the sibling just before the insertion point is a
 * when clause, that clause decides the new child's indent and alignment, through delegation to the
 * previous child. Every other position keeps the inherited behaviour.
 */
package org.jetbrains.plugins.ruby.ruby.lang.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.processors.RubyFormattingHelper;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;

public class RubyCaseBlock extends RubyBlock {
  public RubyCaseBlock(@Nullable RubyBlock parentBlock,
                               @NotNull ASTNode node,
                               @NotNull Indent indent,
                               @Nullable Wrap wrap,
                               @Nullable Alignment alignment,
                               @NotNull RubyFormattingHelper helper,
                               @Nullable TextRange patchedTextRange) {
    super(parentBlock, node, indent, wrap, alignment, helper, patchedTextRange);
  }

  @NotNull
  @Override
  public ChildAttributes getChildAttributes(int newChildIndex) {

    final List<Block> subBlocks = getSubBlocks();
    // Index 0 has no preceding sibling, so it skips the check; for index 2 the block at index 1 is
    // examined.
    if (newChildIndex > 0 && subBlocks.size() > 0) {
      final Block subBlock = subBlocks.get(newChildIndex - 1);
      if (subBlock instanceof RubyBlock) {
        final RubyBlock childBlock = (RubyBlock) subBlock;
        if (childBlock.getNode().getElementType() == RubyElementTypes.WHEN_CASE) {
          return ChildAttributes.DELEGATE_TO_PREV_CHILD;
        }
      }
    }

    // Other cases, including a preceding block that is not a RubyBlock, use RubyBlock's default
    // attributes.
    return super.getChildAttributes(newChildIndex);
  }

}
