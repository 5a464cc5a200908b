/*
 * Decides the spaces and line breaks that the Ruby formatter puts between two adjacent blocks.
 * getSpacing first asks a SpacingBuilder holding a few hash-key and pattern rules, then takes the
 * AST nodes of both blocks and walks an ordered chain of token-type tests where the first match
 * wins. Each match returns either a Spacing built from code-style settings or null, which leaves
 * the decision to the formatting framework. Helper predicates recognise the insides of literals,
 * empty hashes, nodes followed by an end of line, and bare visibility calls. The settings objects
 * held by the superclass supply every blank-line and space option.
 */
package org.jetbrains.plugins.ruby.ruby.lang.formatter.processors;

import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Block;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.SpacingBuilder;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.TokenType;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;

import java.util.regex.Pattern;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.RubyBlock;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.RubyCompositeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.Ruby19ElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks.RCompoundStatementNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyVisibilityCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class RubySpacingProcessor extends RubyFormattingProcessor implements TokenBNF, RubyTokenTypes, Ruby19TokenTypes {
  /**
   * Before these tokens getSpacing's chain allows no space and no blank line, but a builder rule
   * or an earlier branch such as the comma rule still wins.
   */
  public static final TokenSet NO_SPACING_BEFORE = TokenSet.create(tSEMICOLON, tCOMMA, tCOLON2, tDOT, tDOTQ);
  /**
   * Matches the whole text of a node that is a backslash, a newline, then only spaces; such
   * explicit line continuations are left as typed.
   */
  private static final Pattern LINE_CONTINUATION = Pattern.compile("\\\\\\n[ ]*");
  /**
   * Only these tokens are skipped when looking left from the right node for an end-of-line token.
   */
  private static final TokenSet RUBY_WHITE_SPACE = TokenSet.create(tWHITE_SPACE);
  /**
   * Built once per processor and consulted before all hand-written rules in getSpacing.
   */
  private final SpacingBuilder mySpacingBuilder;

  public RubySpacingProcessor(CommonCodeStyleSettings mySettings) {
    super(mySettings);
    // Created after super so the builder can read mySettings.
    mySpacingBuilder = createSpacingBuilder();
  }

  @NotNull
  private SpacingBuilder createSpacingBuilder() {
    // No space before the colon of a hash key, after a constant inside array and hash patterns, or
    // after tXOR inside a P_VAR_REF node.
    SpacingBuilder spacing =  new SpacingBuilder(mySettings)
      .beforeInside(tCOLON, Ruby19ElementTypes.ASSOC_KEY).spaces(0)
      .afterInside(RubyStubElementTypes.CONSTANT, RubyElementTypes.P_ARRAY_PATTERN).spaces(0)
      .afterInside(RubyStubElementTypes.CONSTANT, RubyElementTypes.P_HASH_PATTERN).spaces(0)
      .afterInside(tXOR, RubyElementTypes.P_VAR_REF).spaces(0)
      ;

    return spacing;
  }

  @Nullable
  public Spacing getSpacing(@NotNull Block parentBlock, @Nullable Block leftBlock, @NotNull Block rightBlock) {
    // A null result only means no builder rule matched, so the hand-written chain runs next.
    Spacing sp = mySpacingBuilder.getSpacing(parentBlock, leftBlock, rightBlock);
    if (sp != null) {
      return sp;
    }

    ASTNode leftChild = extractNode(leftBlock);
    ASTNode rightChild = extractNode(rightBlock);
    // Blocks that are neither ASTBlock nor RubyCompositeBlock yield no node and get no spacing
    // opinion.
    if (leftChild == null || rightChild == null) {
      return null;
    }
    final IElementType leftType = leftChild.getElementType();
    final IElementType rightType = rightChild.getElementType();
    // The parent is taken from the left node only, on the assumption that both nodes are siblings.
    final IElementType parentType = leftChild.getTreeParent().getElementType();

    // tokens inside a numeric literal
    if (tNUMBERS.contains(leftType) && rightType == tIDENTIFIER && (parentType == RubyElementTypes.INTEGER ||
                  parentType == RubyElementTypes.FLOAT
    )) {
      return null;
    }

    //noinspection deprecation
    boolean keepLineBreaks = mySettings.KEEP_LINE_BREAKS;
    // With KEEP_LINE_BREAKS off, a break is still kept when the nearest non-whitespace leaf before
    // the right node is an end-of-line token, so line-separated statements stay apart in every
    // branch that passes keepLineBreaks.
    if (!keepLineBreaks) {
      PsiElement testedLeft = RubyPsiUtil.getSignificantLeafToTheLeft(PsiTreeUtil.prevLeaf(rightChild.getPsi()), RUBY_WHITE_SPACE);
      if (PsiUtilCore.getElementType(testedLeft) == tEOL) {
        keepLineBreaks = true;
      }
    }
    int keepBlankLinesInDeclarations = mySettings.KEEP_BLANK_LINES_IN_DECLARATIONS;

    //Method handling first
    if (leftType == RubyStubElementTypes.METHOD || leftType == RubyStubElementTypes.SINGLETON_METHOD) {
      //A modifier keyword after a method falls through to the general rules
      if (!kMOD_KEYWORDS.contains(rightChild.getElementType())) {
        // Line feeds are blank lines plus one: with BLANK_LINES_AROUND_METHOD set to 1 this gives
        // 2 line feeds, one empty line after the method.
        int count = mySettings.BLANK_LINES_AROUND_METHOD + 1;
        return Spacing.createSpacing(0, 0, count, keepLineBreaks, keepBlankLinesInDeclarations);
      }
    }
    // A method right after a comment is not pushed away from it; with forcing off, a method after
    // a bare visibility call also falls through.
    if ((rightType == RubyStubElementTypes.METHOD || rightType == RubyStubElementTypes.SINGLETON_METHOD) && !(leftChild instanceof PsiComment)
        && !(!myRubySettings.FORCE_NEWLINES_AROUND_VISIBILITY_MODS && isVisibilityCall(leftBlock))) {
      int count = mySettings.BLANK_LINES_AROUND_METHOD + 1;
      return Spacing.createSpacing(0, 0, count, keepLineBreaks, keepBlankLinesInDeclarations);
    }
    if (myRubySettings.FORCE_NEWLINES_AROUND_VISIBILITY_MODS &&
        ((leftType == RubyElementTypes.IDENTIFIER && isVisibilityCall(leftBlock)) || rightType == RubyElementTypes.IDENTIFIER && isVisibilityCall(rightBlock))) {
      // At least 2 line feeds, so even with BLANK_LINES_AROUND_METHOD at 0 a forced visibility
      // modifier still gets one blank line around it.
      int count = Math.max(2, mySettings.BLANK_LINES_AROUND_METHOD + 1);
      return Spacing.createSpacing(0, 0, count, keepLineBreaks, keepBlankLinesInDeclarations);
    }

    int keepBlankLines = mySettings.KEEP_BLANK_LINES_IN_CODE;

    //then commas
    if (leftType == tCOMMA) {
      // Exactly one space after a comma, with kept line breaks allowed.
      return Spacing.createSpacing(1, 1, 0, keepLineBreaks, keepBlankLines);
    }
    else if (NO_SPACING_BEFORE.contains(rightType)) {
      // Here keepBlankLines is 0, so an existing break may stay but no empty lines.
      return Spacing.createSpacing(0, 0, 0, keepLineBreaks, 0);
    }
    //Then conditions in if/while/until ....
    else if (rightChild.getPsi() instanceof RCondition) {
      if (leftType == TLINE_COMMENT) {
        return null;
      }
      // One space between the keyword and its condition, and line breaks are dropped; only after a
      // line comment is the break left alone.
      return Spacing.createSpacing(1, 1, 0, false, 0);
    } else if (isInString(leftChild, rightChild)) {
      // These literal checks run before the brace and paren rules, so the contents of strings,
      // heredocs, regexps, word and symbol lists and interpolations are never respaced.
      return null;
    } else if (isInHeredoc(leftType, rightType)) {
      return null;
    } else if (isInRegexp(leftType, rightType)) {
      return null;
    } else if (isInWords(leftType, rightType)) {
      return null;
    } else if (isInSymbols(leftType, rightType)) {
      return null;
    } else if (tEXPR_SUBT_TOKENS.contains(leftType) || leftType == RubyElementTypes.EXPR_SUBTITUTION ||
               tEXPR_SUBT_TOKENS.contains(rightType) || rightType == RubyElementTypes.EXPR_SUBTITUTION) {
      return null;
    }
    //named argument: identifier followed by a colon
    if (rightType == tCOLON && leftType == RubyElementTypes.IDENTIFIER && leftChild.getTreeParent().getElementType() == RubyElementTypes.NAMED_ARGUMENT) {
      // A label such as an identifier followed by its colon in a named argument keeps whatever
      // spacing it already has.
      return null;
    }

    //then left braces
    else if ((tLBRACES.contains(leftType) && (RubyElementTypes.COMPOUND_STATEMENT == rightType || tPIPES.contains(rightType))) ||
             (tRBRACE == rightType && RubyElementTypes.COMPOUND_STATEMENT == leftType)) {
      // Braces next to a block body or its pipes use the array-initializer setting, not
      // SPACE_WITHIN_BRACES.
      int eq = mySettings.SPACE_WITHIN_ARRAY_INITIALIZER_BRACES ? 1 : 0;
      return Spacing.createSpacing(eq, eq, 0, keepLineBreaks, keepBlankLines);
    }
    //left parens
    else if (tLBRACKS.contains(leftType) || tRBRACK == rightType || tLPARENS.contains(leftType) || tRPAREN == rightType) {
      // Brackets and parentheses hug their contents on both inner sides.
      return Spacing.createSpacing(0, 0, 0, keepLineBreaks, keepBlankLines);
    }
    else if (parentType == RubyStubElementTypes.BRACE_CODE_BLOCK && (tLBRACES.contains(leftType) || tRBRACE == rightType)) {
      // Reached for other brace pairs of a brace block; an empty pair gets no inner space.
      int eq = mySettings.SPACE_WITHIN_ARRAY_INITIALIZER_BRACES && !isEmptyHash(leftType, rightType) ? 1 : 0;
      return Spacing.createSpacing(eq, eq, 0, keepLineBreaks, mySettings.KEEP_BLANK_LINES_IN_CODE);
    }
    //Braces
    else if (tLBRACES.contains(leftType) || tRBRACE == rightType) {
      // Other braces use SPACE_WITHIN_BRACES, except that an empty hash stays tight.
      int eq = mySettings.SPACE_WITHIN_BRACES && !isEmptyHash(leftType, rightType) ? 1 : 0;
      return Spacing.createSpacing(eq, eq, 0, keepLineBreaks, keepBlankLines);
    }
    //Pipes
    else if ((tPIPE == leftType && RubyElementTypes.BLOCK_ARGUMENT_LIST == rightType) ||
             (tPIPE == rightType && RubyElementTypes.BLOCK_ARGUMENT_LIST == leftType)) {
      return Spacing.createSpacing(0, 0, 0, keepLineBreaks, keepBlankLines);
    }
    //Parenthesis
    else if (tLBRACES.contains(rightType) || tLBRACKS.contains(rightType) || tLPARENS.contains(rightType)) {
      // Zero or one space before an opening bracket, so both foo(x) and foo (x) are kept as
      // written.
      return Spacing.createSpacing(0, 1, 0, keepLineBreaks, keepBlankLines);
    }
    else if (leftType == tCOLON3) {
      return null;
    }
    else if (tDOT_OR_COLON.contains(leftType)) {
      // No space after a dot or scope-resolution token.
      return Spacing.createSpacing(0, 0, 0, keepLineBreaks, keepBlankLines);
    }
    else if (tRANGE_TOKENS.contains(leftType) || tRANGE_TOKENS.contains(rightType)) {
      // The operator branches below are tried in order, so a pair touching two operator sets gets
      // the setting of the first one listed.
      int space = myRubySettings.SPACE_AROUND_RANGE_OPERATORS ? 1 : 0;
      return Spacing.createSpacing(space, space, 0, keepLineBreaks, keepBlankLines);
    }
    else if (tMATCH_OPS.contains(leftType) || tMATCH_OPS.contains(rightType)) {
      int space = mySettings.SPACE_AROUND_RELATIONAL_OPERATORS ? 1 : 0;
      return Spacing.createSpacing(space, space, 0, keepLineBreaks, keepBlankLines);
    }
    else if (OTHER_BINARY_OPERATORS.contains(leftType) || OTHER_BINARY_OPERATORS.contains(rightType)) {
      int space = myRubySettings.SPACE_AROUND_OTHER_OPERATORS ? 1 : 0;
      return Spacing.createSpacing(space, space, 0, keepLineBreaks, keepBlankLines);
    }
    else if (leftType == tASSOC || rightType == tASSOC) {

      int space = myRubySettings.SPACE_AROUND_HASHROCKET ? 1 : 0;
      return Spacing.createSpacing(space, space, 0, keepLineBreaks, keepBlankLines);
    }
    else if (tASSGNS.contains(leftType) || tASSGNS.contains(rightType)) {
      int space = mySettings.SPACE_AROUND_ASSIGNMENT_OPERATORS ? 1 : 0;
      return Spacing.createSpacing(space, space, 0, keepLineBreaks, keepBlankLines);
    }
    // unary operators
    else if (tUNARY_OPS.contains(leftType) && leftType != kNOT) {
      return Spacing.createSpacing(0, 0, 0, keepLineBreaks, keepBlankLines);
    }
    //Special case of method args
    else if (leftType == tSYMBEG || leftType == tSTAR || leftType == tAMPER || leftType == tDOUBLE_STAR || (leftType == Ruby19ElementTypes.ASSOC_KEY && rightType == tCOLON)) {
      // Symbol starts, splats, block passes and a hash key before its colon are left as typed.
      return null;
    }

    //automatical line continuation
    else if (LINE_CONTINUATION.matcher(leftChild.getText()).matches() || LINE_CONTINUATION.matcher(rightChild.getText()).matches()) {
      // Tested on the full text of either node, so only a node consisting solely of the
      // continuation matches.
      return null;
    }
    else if (leftType == tSEMICOLON) {
      return Spacing.createSpacing(1, 1, 0, keepLineBreaks, keepBlankLines);
    }
    else if (isEolFollowing(leftChild) || leftType == TLINE_COMMENT || rightType == tHEREDOC_END || rightType == tHEREDOC_INDENTED_END) {
      // After a node followed by an end of line, after a line comment, or before a heredoc end, at
      // least one line feed is required.
      return Spacing.createSpacing(1, 1, 1, keepLineBreaks, keepBlankLines);
    }
    else if (leftType != tRPAREN && rightType == RubyElementTypes.BODY_STATEMENT) {
      // A body starts on a new line unless it follows a closing parenthesis.
      return Spacing.createSpacing(1, 1, 1, keepLineBreaks, keepBlankLines);
    }
    else if ((leftType == RubyElementTypes.NAME) && rightType == kEND) {
      return Spacing.createSpacing(1, 1, 1, keepLineBreaks, keepBlankLines);
    }

    // All other cases goes here
    return Spacing.createSpacing(1, 1, 0, keepLineBreaks, keepBlankLines);
  }

  @Contract("null -> null")
  @Nullable
  public static ASTNode extractNode(@Nullable Block block) {
    // A composite block is represented by its first node, so type tests see that node's type.
    if (block instanceof ASTBlock) {
      return ((ASTBlock)block).getNode();
    }
    else if (block instanceof RubyCompositeBlock) {
      return ((RubyCompositeBlock)block).getFirstNode();
    }
    return null;
  }

  private static boolean isInSymbols(IElementType leftType, IElementType rightType) {
    // True only when both sides belong to the symbol-list tokens or are interpolations; the other
    // literal predicates follow the same shape.
    if ((tSYMBOLS_TOKENS.contains(leftType) || leftType == RubyElementTypes.EXPR_SUBTITUTION) &&
        (tSYMBOLS_TOKENS.contains(rightType) || rightType == RubyElementTypes.EXPR_SUBTITUTION)) {
      return true;
    } else {
      return false;
    }
  }

  private static boolean isInWords(IElementType leftType, IElementType rightType) {
    if ((tWORDS_TOKENS.contains(leftType) || leftType == RubyElementTypes.EXPR_SUBTITUTION) &&
        (tWORDS_TOKENS.contains(rightType) || rightType == RubyElementTypes.EXPR_SUBTITUTION )) {
      return true;
    } else {
      return false;
    }
  }

  private static boolean isInRegexp(IElementType leftType, IElementType rightType) {
    if ((tREGEXP_TOKENS.contains(leftType) || leftType == RubyElementTypes.EXPR_SUBTITUTION) &&
        (tREGEXP_TOKENS.contains(rightType) || rightType == RubyElementTypes.EXPR_SUBTITUTION )) {
      return true;
    }
    else {
      return false;
    }
  }

  private static boolean isInHeredoc(IElementType leftType, IElementType rightType) {
    // Uses string tokens plus heredoc content, so a string token next to heredoc content also
    // counts.
    if ((tSTRING_TOKENS.contains(leftType) || leftType == tHEREDOC_CONTENT) &&
        (tSTRING_TOKENS.contains(rightType) || rightType == tHEREDOC_CONTENT )) {
      return true;
    }
    else {
      return false;
    }
  }

  private static boolean isInString(@NotNull ASTNode leftChild, @NotNull ASTNode rightChild) {
    final IElementType leftType = leftChild.getElementType();
    final IElementType rightType = rightChild.getElementType();

    // Node-based but only element types are compared, matching the other literal checks.
    if ((tSTRING_TOKENS.contains(leftType) || leftType == RubyElementTypes.EXPR_SUBTITUTION) &&
        (tSTRING_TOKENS.contains(rightType) || rightType == RubyElementTypes.EXPR_SUBTITUTION )) {
      return true;
    }
    else {
      return false;
    }
  }

  private static boolean isEmptyHash(@Nullable IElementType leftType, @Nullable IElementType rightType) {
    // Only tLBRACE directly followed by tRBRACE counts, so {} never gets inner spaces in the brace
    // rules.
    return leftType == tLBRACE && rightType == tRBRACE;
  }


  private static boolean isEolFollowing(ASTNode node) {
    // Skips sibling TokenType.WHITE_SPACE nodes; the first other sibling decides, and no sibling
    // at all gives false.
    while (node != null) {
      final ASTNode next = node.getTreeNext();
      if (next == null) {
        return false;
      }
      else {
        node = next;
        final IElementType rightType = next.getElementType();
        if (rightType != TokenType.WHITE_SPACE) {
          return rightType == tEOL;
        }
      }
    }
    return false;
  }

  private static boolean isVisibilityCall(@NotNull Block leftBlock) {
    ASTNode leftChild;
    if (leftBlock instanceof RubyBlock) {
      leftChild = ((RubyBlock)leftBlock).getNode();
    }
    else if (leftBlock instanceof RubyCompositeBlock) {
      // For a composite block the parent of its first node is the candidate call.
      leftChild = ((RubyCompositeBlock)leftBlock).getFirstNode().getTreeParent();
    }
    else return false;

    assert leftChild != null;
    // A call with more on the same line, such as arguments, is not a bare visibility modifier.
    if (leftChild.getTreeNext() != null && !isEolFollowing(leftChild)) return false;

    PsiElement leftPsi = leftChild.getPsi();
    // Only a standalone identifier statement counts, and its call type decides.
    if (leftPsi instanceof RIdentifier && RCompoundStatementNavigator.isStatement(leftPsi)) {
      return ((RPossibleCall)leftPsi).getCallType() instanceof RubyVisibilityCallType;
    }
    return false;
  }
}
