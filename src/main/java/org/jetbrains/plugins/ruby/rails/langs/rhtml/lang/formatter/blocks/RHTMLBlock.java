/*
 * A formatter block over an ERB file that is either a container or a leaf, decided only by whether
 * an indent-after was given. A container made from a node asks RHTMLFormattingHelper.buildChildren
 * for the leaf pieces inside its range the first time getSubBlocks runs, then caches them. Each
 * leaf carries the indent of its own line and the indent that a new line typed after it should
 * get. Spacing goes to the shared helper, and getChildAttributes reads the previous leaf's
 * indent-after to place an inserted line.
 */
package org.jetbrains.plugins.ruby.rails.langs.rhtml.lang.formatter.blocks;

import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.langs.rhtml.lang.formatter.helpers.RHTMLFormattingHelper;

/**
 * A block of an ERB file. Made for a node, it holds the pieces of the file (ERB tags and lines of
 * template text) that lie within the node, each indented by its nesting; made for one piece, it is
 * a leaf.
 */
public class RHTMLBlock implements ASTBlock {
  @NotNull protected final ASTNode myNode;
  @NotNull protected final RHTMLFormattingHelper myHelper;
  @NotNull private final TextRange myTextRange;
  @Nullable private final Indent myIndent;
  @Nullable private final Wrap myWrap;
  /**
   * For a leaf: the indent of a line inserted after it. Null for a block with children.
   */
  @Nullable private final Indent myIndentAfter;
  /**
   * Filled on the first getSubBlocks call and kept afterwards; it stays null for a leaf.
   */
  @Nullable private List<Block> mySubBlocks;

  public RHTMLBlock(@NotNull ASTNode node, @Nullable Indent indent, @Nullable Wrap wrap, @NotNull RHTMLFormattingHelper helper) {
    // Passes null as indentAfter, so a block made this way is never a leaf and builds its children
    // from the node's whole range.
    this(node, node.getTextRange(), indent, wrap, null, helper);
  }

  /**
   * A leaf for one piece of the text of the node.
   */
  public RHTMLBlock(@NotNull ASTNode node,
                    @NotNull TextRange range,
                    @NotNull Indent indent,
                    @NotNull Indent indentAfter,
                    @NotNull RHTMLFormattingHelper helper) {
    // The non-null indentAfter is what makes isLeaf true; no Wrap is set for a leaf.
    this(node, range, indent, null, indentAfter, helper);
  }

  protected RHTMLBlock(@NotNull ASTNode node,
                       @NotNull TextRange range,
                       @Nullable Indent indent,
                       @Nullable Wrap wrap,
                       @Nullable Indent indentAfter,
                       @NotNull RHTMLFormattingHelper helper) {
    myNode = node;
    myTextRange = range;
    myIndent = indent;
    myWrap = wrap;
    myIndentAfter = indentAfter;
    myHelper = helper;
  }

  @NotNull
  @Override
  public ASTNode getNode() {
    return myNode;
  }

  @NotNull
  @Override
  public TextRange getTextRange() {
    return myTextRange;
  }

  @NotNull
  @Override
  public List<Block> getSubBlocks() {
    // Leaves stop here, so the helper is asked for children only on behalf of containers.
    if (isLeaf()) return Collections.emptyList();
    if (mySubBlocks == null) {
      final TemplateLanguageFileViewProvider viewProvider = getViewProvider();
      // With no template view provider the container caches an empty list, and later calls return
      // it without trying again.
      mySubBlocks = viewProvider != null ? myHelper.buildChildren(viewProvider, myTextRange) : Collections.emptyList();
    }
    return mySubBlocks;
  }

  @Nullable
  protected TemplateLanguageFileViewProvider getViewProvider() {
    final PsiElement psi = myNode.getPsi();
    final PsiFile file = psi != null ? psi.getContainingFile() : null;
    // Only a template-language provider counts; subclasses may override this to supply their own
    // provider instead of reading it from the node's file.
    return file != null && file.getViewProvider() instanceof TemplateLanguageFileViewProvider
           ? (TemplateLanguageFileViewProvider)file.getViewProvider()
           : null;
  }

  @Nullable
  @Override
  public Wrap getWrap() {
    return myWrap;
  }

  @Nullable
  @Override
  public Indent getIndent() {
    return myIndent;
  }

  @Nullable
  @Override
  public Alignment getAlignment() {
    return null;
  }

  @Nullable
  @Override
  public Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
    // The helper decides the spacing for every pair of children, whichever block asks.
    return myHelper.getSpacing(child1, child2);
  }

  /**
   * A line inserted after a piece gets the nesting that the piece leaves open.
   */
  @NotNull
  @Override
  public ChildAttributes getChildAttributes(int newChildIndex) {
    final List<Block> subBlocks = getSubBlocks();
    // Index 0 has no previous sub-block, and neither has any index above the size. Inserting at
    // index 2 looks at sub-block 1; if that is a leaf with an indent-after of 8 spaces, the new
    // line gets 8 spaces.
    if (newChildIndex > 0 && newChildIndex <= subBlocks.size()) {
      final Block previous = subBlocks.get(newChildIndex - 1);
      if (previous instanceof RHTMLBlock && ((RHTMLBlock)previous).myIndentAfter != null) {
        return new ChildAttributes(((RHTMLBlock)previous).myIndentAfter, null);
      }
    }
    // Fallback for the start of a block, an index out of range, or a previous block that is not a
    // leaf of this class.
    return new ChildAttributes(Indent.getNoneIndent(), null);
  }

  @Override
  public boolean isIncomplete() {
    return false;
  }

  @Override
  public boolean isLeaf() {
    // Only the leaf constructor sets indentAfter, so it doubles as the leaf marker; a subclass
    // that passes null stays a container.
    return myIndentAfter != null;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + myTextRange;
  }
}
