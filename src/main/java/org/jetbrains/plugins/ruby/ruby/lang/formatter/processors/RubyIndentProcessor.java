/*
 * Computes formatter indents for Ruby blocks: getChildIndent for an existing child node, and two
 * getNewChildIndent overloads for a child about to be placed at a given index. Each method checks
 * its rules in a fixed order and the first match wins, so moving a branch changes results.
 * Continuation indent comes from the shared TokenBNF.tCONTINUATION_INDENT token set. When-case and
 * visibility-modifier indents come from the Ruby settings. Inside ERB Ruby files, normal indents
 * become explicit space indents of INDENT_SIZE.
 */
package org.jetbrains.plugins.ruby.ruby.lang.formatter.processors;

import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;

import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.erb.psi.ERbRubyFile;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.RubyBlock;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.RubyCompositeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.indent.RIndentCOMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementPatterns;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCaseStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhenCase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RTernaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.RMethodImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;

public final class RubyIndentProcessor extends RubyFormattingProcessor implements RubyTokenTypes {

  public RubyIndentProcessor(CommonCodeStyleSettings settings) {
    super(settings);
  }

  @NotNull
  public Indent getChildIndent(@NotNull RubyBlock parent, @Nullable ASTNode prevBlockNode, @NotNull ASTNode blockNode) {
    CommonCodeStyleSettings.IndentOptions indentOptions = mySettings.getIndentOptions();
    assert indentOptions != null;

    final PsiElement psiParent = parent.getNode().getPsi();
    final IElementType parentElementType = PsiUtilCore.getElementType(psiParent);

    final PsiElement psiChild = blockNode.getPsi();
    final IElementType childType = blockNode.getElementType();

    // Read once here; code blocks and methods deliberately ignore it and use a non-relative
    // indent.
    boolean useRelativeIndents = indentOptions.USE_RELATIVE_INDENTS;

    if (psiParent instanceof RFile) {                     // Top-level elements with no indent between them
      return Indent.getNoneIndent();
    }
    // Absolute none ignores every enclosing indent, unlike the plain none indent used for
    // top-level elements.
    if (RubyBlock.isNonIndentableNode(blockNode)) {       // expressions that do not grant indent for any nested expressions
      return Indent.getAbsoluteNoneIndent();
    }
    if (childType == TLINE_COMMENT) {
      ASTNode prevNode = blockNode.getTreePrev();
      // A line comment whose previous sibling's text ends in a newline gets no indent from any
      // enclosing block.
      if (prevNode != null && prevNode.getText().endsWith("\n")) {
        return Indent.getAbsoluteNoneIndent();
      }
      // Code blocks and methods always get a non-relative normal indent, while other statement
      // holders honour USE_RELATIVE_INDENTS.
      if (psiParent instanceof RCodeBlock || psiParent instanceof RMethodImpl) {
        return getNormalIndent(psiParent);
      }
      if (psiParent instanceof RIndentCOMPSTMT || psiParent instanceof RContainer) {
        return getNormalIndent(psiParent, useRelativeIndents);
      }
    }

    if (isParamsList(psiParent, psiChild)) {                    // parameters are aligned relative to existing indent
      return Indent.getNoneIndent();                            // so no additional indent is required
    } else if (isParamsList(psiParent.getParent(), psiParent)) {// indent one step forward if some of the parameters is split into
      return Indent.getContinuationIndent();                    // multiline text block
    } else if (psiParent instanceof RDotReference) {            // chained method calls are aligned across dots
      return Indent.getNoneIndent();
    } else if (psiParent instanceof RTernaryExpression) {
      // The first operand of a ternary gets no indent and later operands get a continuation
      // indent.
      return Indent.getContinuationWithoutFirstIndent(useRelativeIndents);
    } else if (childType == RubyElementTypes.FUNCTION_ARGUMENT_LIST) {
      // The argument list itself takes a continuation indent that is also forced onto its
      // children, which is why the next rule gives those children a none indent.
      return Indent.getIndent(Indent.Type.CONTINUATION, false, true);
    } else if (parentElementType == RubyElementTypes.FUNCTION_ARGUMENT_LIST) {
      return Indent.getNoneIndent();
    } else if (prevBlockNode != null
               && !TokenBNF.tRBRACES.contains(childType)
               && TokenBNF.tCONTINUATION_INDENT.contains(prevBlockNode.getElementType())
               && !(psiChild instanceof RBodyStatement)
               && !(psiChild instanceof RCompoundStatement)) {
      // A continuation indent follows a sibling token from tCONTINUATION_INDENT, except for
      // closing braces and statement bodies, which keep their own indents.
      return Indent.getContinuationIndent();
    } else if (psiParent instanceof RIndentCOMPSTMT && psiChild instanceof RCompoundStatement) {
      // Statements nested in an indenting compound get one normal level; code blocks never use
      // relative indents here.
      if (psiParent instanceof RCodeBlock) {
        return getNormalIndent(psiParent);
      } else {
        return getNormalIndent(psiParent, useRelativeIndents);
      }
    } else if (myRubySettings.INDENT_WHEN_CASES
               && psiParent instanceof RCaseStatement
               && (psiChild instanceof RWhenCase || psiChild instanceof RElseBlock)) {
      // Only with INDENT_WHEN_CASES on are when and else branches moved one level under case;
      // otherwise they reach the final none indent.
      return getNormalIndent(psiParent, useRelativeIndents);
    } else if (indentOptions.USE_RELATIVE_INDENTS && parentElementType == RubyElementTypes.BEGIN_END_BLOCK_STATEMENT) {
      // With relative indents on, children of a begin/end block get a none indent measured from
      // their direct parent.
      return Indent.getIndent(Indent.Type.NONE, true, false);
    }

    return Indent.getNoneIndent();
  }

  /**
   * Convenience form that is never relative.
   */
  private Indent getNormalIndent(PsiElement psiParent) {
    return getNormalIndent(psiParent, false);
  }

  private Indent getNormalIndent(PsiElement psiParent, boolean useRelativeIndents) {
    if (psiParent.getContainingFile() instanceof ERbRubyFile) {
      CommonCodeStyleSettings.IndentOptions options = mySettings.getIndentOptions();
      assert options != null;
      // ERB Ruby files get spaces equal to INDENT_SIZE, so an INDENT_SIZE of 2 yields two spaces,
      // instead of a normal indent.
      return Indent.getSpaceIndent(options.INDENT_SIZE, useRelativeIndents);
    } else {
      return Indent.getNormalIndent(useRelativeIndents);
    }
  }

  @Nullable
  public Indent getNewChildIndent(RubyCompositeBlock rubyBlock, int newChildIndex) {
    ASTNode parent = rubyBlock.getFirstNode().getTreeParent();
    IElementType parentType = PsiUtilCore.getElementType(parent);
    if (parentType == RubyStubElementTypes.DOT_REFERENCE) {
      return Indent.getNoneIndent();
    } else {
      return null;
    }
  }

  @NotNull
  public Indent getNewChildIndent(RubyBlock mainBlock, int newChildIndex) {
    CommonCodeStyleSettings.IndentOptions indentOptions = mySettings.getIndentOptions();
    assert indentOptions != null;
    // A block carrying an alignment also forces relative indents for the child being placed.
    final boolean useRelativeIndents = indentOptions.USE_RELATIVE_INDENTS || mainBlock.getAlignment() != null;

    final PsiElement psiParent = mainBlock.getNode().getPsi();
    IElementType blockType = mainBlock.getNode().getElementType();
    List<Block> subBlocks = mainBlock.getSubBlocks();
    // Matches the existing-child rule, where argument-list contents get a none indent.
    if (blockType == RubyElementTypes.FUNCTION_ARGUMENT_LIST) {
      return Indent.getNoneIndent();
    } else if ((blockType == RubyElementTypes.ASSOC_LIST
                || blockType == RubyStubElementTypes.CALL
                || blockType == RubyElementTypes.LIST_OF_EXPRESSIONS
                || blockType == RubyElementTypes.ARRAY)
               && (newChildIndex > 0 && newChildIndex <= subBlocks.size())) {
      // The range check guarantees a preceding block: for index 3 with 3 sub-blocks this reads
      // sub-block 2, while index 0 has none and skips this rule.
      Block currentBlock = subBlocks.get(newChildIndex - 1);
      PsiElement lastBlock = RubyBlock.getLastSignificantLeaf(currentBlock);
      // A continuation indent applies when the preceding element ends in a continuation token.
      if (lastBlock != null && TokenBNF.tCONTINUATION_INDENT.contains(lastBlock.getNode().getElementType())) {
        return Indent.getContinuationIndent();
      }
    }

    if (psiParent instanceof RTernaryExpression) {
      return Indent.getContinuationWithoutFirstIndent(useRelativeIndents);
    }

    // If we are adding this new element after last one, need to check that previous
    // thing doesn't affect the indent. Note that the rules for "end" are in getChildIndent();
    // here we need to add manually those rules
    if (newChildIndex == subBlocks.size()) {

      // all methods, even short ones should be treated this way
      if (blockType == RubyStubElementTypes.METHOD) {
        // Methods stop here before the trailing-token check below, so a method's last token never
        // causes a continuation indent.
        return Indent.getNoneIndent();
      }

      PsiElement lastChild = RubyBlock.getLastSignificantLeaf(mainBlock);
      // Same trailing-token check as above, but applied to the whole block, because the new child
      // comes after every existing one.
      if (lastChild != null && TokenBNF.tCONTINUATION_INDENT.contains(lastChild.getNode().getElementType())) {
        return Indent.getContinuationIndent();
      }
    }

    if (psiParent instanceof RFile) {                     // Top-level elements with no indent between them
      return Indent.getNoneIndent();
    } else if (psiParent instanceof RBodyStatement) {
      // Body statements always get a non-relative normal indent, whatever the settings or
      // alignment.
      return getNormalIndent(psiParent, false);
    } else if ((newChildIndex == 2)
               && (psiParent instanceof RCaseStatement)
               && (!myRubySettings.INDENT_WHEN_CASES)) {
      // With INDENT_WHEN_CASES off, the child at index 2 of a case statement stays unindented.
      return Indent.getNoneIndent();
    } else if (psiParent instanceof RIndentCOMPSTMT || psiParent instanceof RContainer) {
      if (psiParent instanceof RCodeBlock || psiParent instanceof RMethodImpl) {
        return getNormalIndent(psiParent);
      } else {
        return getNormalIndent(psiParent, useRelativeIndents);
      }
    } else if (newChildIndex > 0 && newChildIndex - 1 < subBlocks.size()) {
      // Reached only when no earlier rule matched; the guard keeps the index inside the sub-block
      // list.
      Block previousBlock = subBlocks.get(newChildIndex - 1);
      PsiElement previousBlockPsiElement = ASTBlock.getPsiElement(previousBlock);

      if (isIndentAffectedVisibilityModifier(previousBlockPsiElement)) {
        // A visibility modifier enabled in the settings indents whatever is inserted after it by
        // one level.
        return Indent.getNormalIndent();
      }
    }

    // Fallback for everything unmatched, including index 0 and indexes past the end.
    return Indent.getNoneIndent();
  }

  @Contract("null -> false")
  public boolean isIndentAffectedVisibilityModifier(@Nullable PsiElement element) {
    if (element == null) {
      return false;
    }

    // Because && binds tighter than ||, each modifier pattern counts only when its own setting is
    // on; for example, a private modifier with INDENT_PRIVATE_METHODS off returns false.
    return myRubySettings.INDENT_PRIVATE_METHODS && RubyElementPatterns.PRIVATE_MODIFIER_PATTERN.accepts(element) ||
           myRubySettings.INDENT_PROTECTED_METHODS && RubyElementPatterns.PROTECTED_MODIFIER_PATTERN.accepts(element) ||
           myRubySettings.INDENT_PUBLIC_METHODS && RubyElementPatterns.PUBLIC_MODIFIER_PATTERN.accepts(element);
  }

  private static boolean isParamsList(final PsiElement psiParent, final PsiElement psiChild) {
    // Only a list of expressions directly under a call or an array counts, so the check is made
    // for both the child and the parent's own parent.
    return psiChild instanceof RListOfExpressions && (psiParent instanceof RCall || psiParent instanceof RArray);
  }
}
