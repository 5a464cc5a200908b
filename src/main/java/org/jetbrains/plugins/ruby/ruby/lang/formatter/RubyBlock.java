/*
 * Builds the formatter's block tree lazily. getSubBlocks walks a node's children, skips blank
 * ones, and asks the helper's indent, alignment and wrap processors about each child before the
 * model builder makes the child block. Spacing and the attributes of a newly typed child are
 * delegated to the same helper, so a block itself holds only its node, its parent and the values
 * given to it. Static helpers tell when a node is incomplete, when its text must keep its columns,
 * and which leaf ends a block.
 */
package org.jetbrains.plugins.ruby.ruby.lang.formatter;

import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.formatting.alignment.AlignmentStrategy;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.processors.RubyFormattingHelper;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RBlockStatement;

/**
 * The formatting block of a Ruby tree node. Its children are the node's non-blank children; their
 * indent, alignment, wrap and the spacing between them come from the formatting helper's
 * processors.
 */
public class RubyBlock implements ASTBlock {
  /**
   * Nodes whose text keeps its columns exactly: heredoc bodies, =begin/=end comments and the text
   * after __END__.
   */
  private static final TokenSet NON_INDENTABLE = TokenSet.create(RubyElementTypes.HEREDOC_VALUE, RubyTokenTypes.tHEREDOC_CONTENT,
                                                                 RubyTokenTypes.tHEREDOC_END, RubyTokenTypes.tHEREDOC_INDENTED_END,
                                                                 RubyTokenTypes.tBLOCK_COMMENT, RubyTokenTypes.tEND_MARKER);

  /**
   * The block this one was built under; it is null at the top of the tree.
   */
  @Nullable private final RubyBlock myParentBlock;
  @NotNull private final ASTNode myNode;
  @NotNull private final Indent myIndent;
  @Nullable private final Wrap myWrap;
  @Nullable private final Alignment myAlignment;
  @NotNull protected final RubyFormattingHelper myHelper;
  /**
   * When set, replaces the node's own range as this block's text range. Sub-blocks are always
   * built with null here, so they use their node's range.
   */
  @Nullable private final TextRange myPatchedTextRange;
  /**
   * Built on the first getSubBlocks call and reused afterwards, so later calls return the same
   * list.
   */
  @Nullable private List<Block> mySubBlocks;
  @Nullable private AlignmentStrategy myChildrenAlignmentStrategy;

  public RubyBlock(@Nullable final RubyBlock parentBlock,
                   @NotNull final ASTNode node,
                   @NotNull final Indent indent,
                   @Nullable final Wrap wrap,
                   @Nullable final Alignment alignment,
                   @NotNull final RubyFormattingHelper helper,
                   @Nullable final TextRange patchedTextRange) {
    myParentBlock = parentBlock;
    myNode = node;
    myIndent = indent;
    myWrap = wrap;
    myAlignment = alignment;
    myHelper = helper;
    myPatchedTextRange = patchedTextRange;
  }

  @Override
  @NotNull
  public ASTNode getNode() {
    return myNode;
  }

  @Nullable
  public RubyBlock getParentBlock() {
    return myParentBlock;
  }

  @Override
  @NotNull
  public TextRange getTextRange() {
    return myPatchedTextRange != null ? myPatchedTextRange : myNode.getTextRange();
  }

  @Override
  @NotNull
  public List<Block> getSubBlocks() {
    if (mySubBlocks == null) {
      final List<Block> blocks = new ArrayList<>();
      // previous is the last child that became a block, not the last node. Skipped whitespace
      // never becomes previous, so the processors see the neighbouring significant child.
      ASTNode previous = null;
      for (ASTNode child = myNode.getFirstChildNode(); child != null; child = child.getTreeNext()) {
        // Children that are platform or Ruby whitespace, line ends, empty, or only blank text get
        // no block. For example, a tEOL between two statements is skipped.
        if (child.getElementType() == TokenType.WHITE_SPACE || child.getElementType() == RubyTokenTypes.tWHITE_SPACE
            || child.getElementType() == RubyTokenTypes.tEOL || child.getTextLength() == 0 || child.getText().trim().isEmpty()) {
          continue;
        }
        // A null indent from the processor is replaced by no indent below, because the block
        // constructor takes a non-null indent.
        final Indent indent = myHelper.getIndentProcessor().getChildIndent(this, previous, child);
        // The shared strategy from this block is passed in, so its children can be aligned with
        // one another.
        final Alignment alignment = myHelper.getAlignmentProcessor().getChildAlignment(this, myNode, child, previous,
                                                                                        getChildrenAlignmentStrategy());
        final Wrap wrap = myHelper.getWrapProcessor().getChildWrap(myNode, child);
        // The model builder chooses the block class for the child. The patched range is null, so
        // the child uses its node's range.
        blocks.add(RubyFormattingModelBuilder.buildBlockFor(this, child, indent != null ? indent : Indent.getNoneIndent(),
                                                            wrap, alignment, myHelper, null));
        previous = child;
      }
      mySubBlocks = blocks;
    }
    return mySubBlocks;
  }

  /**
   * The alignment strategy that this block's children share (made on first use).
   */
  @Nullable
  public AlignmentStrategy getChildrenAlignmentStrategy() {
    if (myChildrenAlignmentStrategy == null) {
      // Made at most once while the processor returns non-null. If it returns null, it is asked
      // again on every call.
      myChildrenAlignmentStrategy = myHelper.getAlignmentProcessor().createChildrenAlignmentStrategy(myNode);
    }
    return myChildrenAlignmentStrategy;
  }

  @Override
  @Nullable
  public Wrap getWrap() {
    return myWrap;
  }

  @Override
  @NotNull
  public Indent getIndent() {
    return myIndent;
  }

  @Override
  @Nullable
  public Alignment getAlignment() {
    return myAlignment;
  }

  @Override
  @Nullable
  public Spacing getSpacing(@Nullable final Block child1, @NotNull final Block child2) {
    return myHelper.getSpacingProcessor().getSpacing(this, child1, child2);
  }

  @Override
  @NotNull
  public ChildAttributes getChildAttributes(final int newChildIndex) {
    // Gives the indent and alignment for a child inserted at newChildIndex, such as a new line
    // typed inside this block.
    return new ChildAttributes(myHelper.getIndentProcessor().getNewChildIndent(this, newChildIndex),
                               myHelper.getAlignmentProcessor().getNewChildAlignment(this, newChildIndex));
  }

  @Override
  public boolean isIncomplete() {
    return isIncomplete(myNode);
  }

  @Override
  public boolean isLeaf() {
    // A node whose children are all blank is not a leaf here, even though getSubBlocks returns an
    // empty list for it.
    return myNode.getFirstChildNode() == null;
  }

  /**
   * True for a node that is not finished yet: it ends with a parse error, or is a construct closed
   * by end that has no end.
   */
  public static boolean isIncomplete(@Nullable final ASTNode node) {
    if (node == null) {
      return false;
    }
    // A block statement without its end token is incomplete at once, whatever its children are.
    if (node.getPsi() instanceof RBlockStatement && ((RBlockStatement)node.getPsi()).getEndToken() == null) {
      return true;
    }
    ASTNode last = node.getLastChildNode();
    // Steps backwards over trailing whitespace and blank children, so the test looks at the last
    // real child.
    while (last != null && (last.getElementType() == TokenType.WHITE_SPACE || last.getText().trim().isEmpty())) {
      last = last.getTreePrev();
    }
    // The recursion follows the chain of last children. For example, a method whose last statement
    // is an if without end is itself incomplete. A node with no children, or only blank ones, is
    // complete.
    return last != null && (last.getElementType() == TokenType.ERROR_ELEMENT || isIncomplete(last));
  }

  /**
   * True for a node whose text must keep its columns, so that no indent is given to it.
   */
  public static boolean isNonIndentableNode(@NotNull final ASTNode node) {
    return NON_INDENTABLE.contains(node.getElementType());
  }

  /**
   * The last leaf of the block that is not whitespace or a comment.
   */
  @Nullable
  public static PsiElement getLastSignificantLeaf(@NotNull final Block block) {
    // ASTBlock.getNode gives null for a block that is not an AST block; then the last sub-block is
    // searched recursively instead.
    final ASTNode node = ASTBlock.getNode(block);
    if (node == null) {
      final List<Block> subBlocks = block.getSubBlocks();
      return subBlocks.isEmpty() ? null : getLastSignificantLeaf(subBlocks.get(subBlocks.size() - 1));
    }
    // Starts from the deepest last element of the node's PSI and steps left to a significant leaf.
    final PsiElement last = PsiTreeUtil.getDeepestLast(node.getPsi());
    final PsiElement leaf = RubyPsiUtil.getSignificantLeafToTheLeft(last);
    // A leaf that lies outside this block's range gives null. This happens, for example, when the
    // block holds only whitespace and comments and the search runs past its start.
    return leaf != null && block.getTextRange().contains(leaf.getTextRange()) ? leaf : null;
  }
}
