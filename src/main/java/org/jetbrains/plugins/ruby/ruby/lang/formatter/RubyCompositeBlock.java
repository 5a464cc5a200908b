/*
 * Groups a non-empty run of existing formatting blocks into one synthetic block that spans from
 * the first child's start to the last child's end. Spacing, new-child indent and new-child
 * alignment are all delegated to processors held by the shared RubyFormattingHelper, which receive
 * this block so they can inspect its children. The block never wraps and only carries the indent
 * and alignment given at construction. The first child's visual node is resolved once in the
 * constructor and exposed through getFirstNode.
 */
package org.jetbrains.plugins.ruby.ruby.lang.formatter;

import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.processors.RubyFormattingHelper;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.processors.RubySpacingProcessor;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;

/**
 * Composite block which combines several child blocks.
 */
public class RubyCompositeBlock implements Block {

  /**
   * The list is copied into a fresh list before being made immutable, so later changes to the
   * caller's list cannot alter this block's range or sub-blocks.
   */
  @NotNull
  private final List<Block> myChildBlocks;
  @NotNull
  private final RubyFormattingHelper myHelper;

  @Nullable
  private final Indent myIndent;
  @Nullable
  private final Alignment myAlignment;

  /**
   * Holds reference to the first {@link Block#getTextRange() visual} composite block's node.
   */
  @NotNull
  private final ASTNode myFirst;

  /**
   * Optional override for the indent of new children, set after construction through
   * withChildIndent; while it is null, the indent processor decides.
   */
  @Deprecated
  @Nullable
  private Indent myChildIndent;

  public RubyCompositeBlock(@NotNull List<? extends Block> childBlocks,
                            @Nullable Indent indent,
                            @Nullable Alignment alignment,
                            @NotNull RubyFormattingHelper helper)
  {
    // An empty group is rejected here because the range, the first node and isIncomplete all read
    // the first or last child.
    if (childBlocks.isEmpty()) {
      throw new IllegalArgumentException("Unable to create a composite block without child blocks");
    }

    myChildBlocks = ContainerUtil.immutableList(new ArrayList<Block>(childBlocks));
    myHelper = helper;

    myIndent = indent;
    myAlignment = alignment;
    // The constructor throws IllegalArgumentException when the first child has no visual node, so
    // every constructed instance holds a non-null first node.
    myFirst = extractFirstNode(myChildBlocks.get(0));
  }

  /**
   * Mutates this instance and returns it so the call can be chained after construction; it only
   * has an effect if it runs before the formatter asks for child attributes.
   */
  @Deprecated
  @NotNull
  RubyCompositeBlock withChildIndent(@Nullable Indent childIndent) {
    myChildIndent = childIndent;
    return this;
  }

  @NotNull
  @Override
  public TextRange getTextRange() {
    final Block first = myChildBlocks.get(0);
    final Block last = myChildBlocks.get(myChildBlocks.size() - 1);
    // For example, children covering 10..14 and 15..20 give 10..20, so any gap between children
    // falls inside the group.
    return TextRange.create(first.getTextRange().getStartOffset(), last.getTextRange().getEndOffset());
  }

  @NotNull
  @Override
  public List<Block> getSubBlocks() {
    return myChildBlocks;
  }

  @Nullable
  @Override
  public Wrap getWrap() {
    return null;
  }

  @Nullable
  @Override
  public Indent getIndent() {
    return myIndent;
  }

  @Nullable
  @Override
  public Alignment getAlignment() {
    return myAlignment;
  }

  @Nullable
  @Override
  public Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
    return myHelper.getSpacingProcessor().getSpacing(this, child1, child2);
  }

  @NotNull
  @Override
  public ChildAttributes getChildAttributes(int newChildIndex) {
    // An explicit child indent, when set, wins over the indent processor, while alignment always
    // comes from the alignment processor.
    return new ChildAttributes(myChildIndent != null
                               ? myChildIndent : myHelper.getIndentProcessor().getNewChildIndent(this, newChildIndex),
                               myHelper.getAlignmentProcessor().getNewChildAlignment(this, newChildIndex));
  }

  @Override
  public boolean isIncomplete() {
    // A group holding nothing but a dot token counts as unfinished, since text is still expected
    // after the dot.
    if (myChildBlocks.size() == 1 && ASTBlock.getElementType(myChildBlocks.get(0)) == RubyTokenTypes.tDOT) {
      return true;
    }
    // Otherwise completeness follows the last child, so an unfinished final child marks the whole
    // group unfinished.
    return myChildBlocks.get(myChildBlocks.size() - 1).isIncomplete();
  }

  @Override
  public boolean isLeaf() {
    return false;
  }

  @NotNull
  public ASTNode getFirstNode() {
    return myFirst;
  }

  /**
   * Basing on the given block, tries to get its {@link RubySpacingProcessor#extractNode(Block) visual node}.
   * Assumes that given block is the first sub-block of a particular composite block. {@link IllegalArgumentException} is thrown
   * if such an assumption is incorrect.
   *
   * @return             visual node of the given block
   */
  @NotNull
  private static ASTNode extractFirstNode(@NotNull Block block) {
    ASTNode node = RubySpacingProcessor.extractNode(block);
    if (node != null) return node;

    // The block's toString becomes the message, which identifies the block that had no visual
    // node.
    throw new IllegalArgumentException(block.toString());
  }

}
