/*
 * Supplies the Ruby-specific rules that CommonDuplicateScope applies when it walks lighter ASTs to
 * find duplicated code. Lazily built token sets sort nodes into groups: noise to drop, nodes never
 * reported as duplicates, statements and expressions that carry weight, and tokens whose text may
 * be anonymized according to indexConfiguration. isAnonymized depends on isCallIdentifier, which
 * in turn calls isNoise, so changes to the noise set also change how identifiers are classified.
 * Test files are excluded from analysis.
 */
package com.jetbrains.clones.languagescope

import com.intellij.lang.LighterAST
import com.intellij.lang.LighterASTNode
import com.intellij.lang.LighterASTTokenNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.impl.source.tree.LightTreeUtil
import com.intellij.psi.tree.TokenSet
import com.jetbrains.clones.languagescope.common.CommonDuplicateScope
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes
import org.jetbrains.plugins.ruby.testing.actions.RubyTestFinder

class RubyDuplicateScope : CommonDuplicateScope() {
  override val languageName: String = "Ruby"

  /**
   * Node types that weightOf scores as 2.
   */
  private val statements by lazy {
    TokenSet.create(RubyElementTypes.IF_STATEMENT,
                    RubyElementTypes.IF_MOD_STATEMENT,
                    RubyElementTypes.UNLESS_STATEMENT,
                    RubyElementTypes.UNLESS_MOD_STATEMENT,
                    RubyElementTypes.CASE_STATEMENT,
                    RubyElementTypes.WHILE_STATEMENT,
                    RubyElementTypes.WHILE_MOD_STATEMENT,
                    RubyElementTypes.UNTIL_STATEMENT,
                    RubyElementTypes.UNTIL_MOD_STATEMENT,
                    RubyElementTypes.DEFINED_STATEMENT,
                    RubyElementTypes.FOR_STATEMENT,
                    RubyElementTypes.YIELD_STATEMENT,
                    RubyElementTypes.YIELD_CALL,
                    RubyElementTypes.RETURN_STATEMENT,
                    RubyElementTypes.RETRY_STATEMENT,
                    RubyElementTypes.BREAK_STATEMENT,
                    RubyElementTypes.NEXT_STATEMENT,
                    RubyElementTypes.UNDEF_STATEMENT,
                    RubyElementTypes.REDO_STATEMENT,
                    RubyElementTypes.RESCUE_MOD_STATEMENT)
  }
  /**
   * Node types that weightOf scores as 1, unless the node's parent is a compound statement, in
   * which case it scores 2.
   */
  private val expressions by lazy {
    TokenSet.create(RubyElementTypes.GROUPED_EXPRESSION,
                    RubyElementTypes.UNARY_EXPRESSION,
                    RubyElementTypes.MATH_BINARY_EXPRESSION,
                    RubyElementTypes.NEGATIVE_EXPRESSION,
                    RubyElementTypes.BOOL_BINARY_EXPRESSION,
                    RubyElementTypes.BOOL_NEGATIVE_EXPRESSION,
                    RubyElementTypes.BOOL_MATCHING_EXPRESSION,
                    RubyElementTypes.SHIFT_EXPRESSION,
                    RubyElementTypes.BIT_EXPRESSION,
                    RubyElementTypes.RANGE_EXPRESSION,
                    RubyElementTypes.TERNARY_EXPRESSION,
                    RubyElementTypes.SELF_ASSIGNMENT_EXPRESSION,
                    RubyElementTypes.MULTI_ASSIGNMENT_EXPRESSION,
                    RubyElementTypes.STRING,
                    RubyElementTypes.X_STRING,
                    RubyElementTypes.NI_STRING,
                    RubyElementTypes.WORDS,
                    RubyElementTypes.NI_WORDS,
                    RubyElementTypes.REGEXP,
                    RubyElementTypes.STRINGS,
                    RubyElementTypes.INTEGER,
                    RubyElementTypes.FLOAT,
                    RubyElementTypes.ARRAY,
                    RubyElementTypes.IDENTIFIER,
                    RubyElementTypes.FID,
                    RubyElementTypes.SYMBOL,
                    RubyElementTypes.PSEUDO_CONSTANT,
                    RubyElementTypes.HEREDOC_VALUE)
  }
  /**
   * Literal tokens, whose anonymization is controlled by anonymizeLiterals.
   */
  private val literals by lazy {
    TokenSet.create(RubyTokenTypes.tSTRING_CONTENT,
                    RubyTokenTypes.tESCAPE_SEQUENCE,
                    RubyTokenTypes.tINVALID_ESCAPE_SEQUENCE,
                    RubyTokenTypes.tREGEXP_CONTENT,
                    RubyTokenTypes.tWORDS_CONTENT,
                    RubyTokenTypes.tSTRING_DVAR,
                    RubyTokenTypes.tINTEGER,
                    RubyTokenTypes.tFLOAT,
                    RubyTokenTypes.tHEREDOC_CONTENT)
  }
  /**
   * Tokens whose anonymization is controlled by anonymizeIdentifiers.
   */
  private val identifiers by lazy {
    TokenSet.create(RubyTokenTypes.tCONSTANT,
                    RubyTokenTypes.tIVAR,
                    RubyTokenTypes.tNUMPARAM,
                    RubyTokenTypes.tGVAR,
                    RubyTokenTypes.tCVAR)
  }
  /**
   * CASE_STATEMENT and GROUPED_EXPRESSION also appear in statements and expressions. They still
   * add weight to the enclosing code, but they are never reported as duplicates themselves.
   */
  private val ignored by lazy {
    TokenSet.create(RubyElementTypes.LIST_OF_EXPRESSIONS,
                    RubyElementTypes.CASE_STATEMENT,
                    RubyElementTypes.ELSE_BLOCK,
                    RubyElementTypes.GROUPED_EXPRESSION,
                    RubyElementTypes.FUNCTION_ARGUMENT_LIST,
                    RubyElementTypes.BLOCK_ARGUMENT_LIST,
                    RubyElementTypes.COMPOUND_STATEMENT,
                    RubyElementTypes.BODY_STATEMENT)
  }
  /**
   * A parent of one of these types marks an IDENTIFIER node as a call in isCallIdentifier.
   */
  private val calls by lazy {
    TokenSet.create(
      RubyElementTypes.FUNCTION_CALL,
      RubyStubElementTypes.CALL)
  }
  /**
   * Combines the Ruby comment, whitespace and line-end tokens with the platform's generic
   * whitespace set, using the private plus operator defined at the end of the class.
   */
  private val noise by lazy {
    (TokenSet.create(
      RubyTokenTypes.TLINE_COMMENT,
      RubyTokenTypes.tBLOCK_COMMENT,
      RubyTokenTypes.tEND_MARKER,
      RubyTokenTypes.tWHITE_SPACE,
      RubyTokenTypes.tLINE_CONTINUATION,
      RubyTokenTypes.tEOL,
      RubyTokenTypes.tEOF) +
    TokenSet.WHITE_SPACE)
  }

  /**
   * Files that RubyTestFinder recognizes as tests are skipped entirely.
   */
  override fun acceptsFile(project: Project, file: VirtualFile): Boolean {
    return !RubyTestFinder.isTestFile(file)
  }

  /**
   * Returns false when a METHOD node has no NAME child. The null filter keeps the name's full text
   * for the comparison.
   */
  private fun isConstructor(ast: LighterAST, node: LighterASTNode) : Boolean {
    if (node.tokenType != RubyStubElementTypes.METHOD) return false
    val nameElement = ast.getChildren(node).find { it.tokenType == RubyElementTypes.NAME } ?: return false
    val name = LightTreeUtil.toFilteredString(ast, nameElement, null)
    return name == "initialize"
  }

  /**
   * Because constructors count as noise, a whole initialize method is dropped the same way a
   * comment is.
   */
  override fun isNoise(ast: LighterAST, node: LighterASTNode): Boolean {
    return node.tokenType in noise || isConstructor(ast, node)
  }

  /**
   * The first matching branch wins, so the order of branches matters. Any token under
   * PSEUDO_CONSTANT is never anonymized, even when it is a literal. A token that matches no branch
   * is always anonymized.
   */
  override fun isAnonymized(ast: LighterAST, node: LighterASTTokenNode): Boolean {
    val parent = ast.getParent(node)
    val parentTokenType = parent?.tokenType
    return when {
      parentTokenType == RubyElementTypes.PSEUDO_CONSTANT -> false
      node.tokenType in literals -> indexConfiguration.anonymizeLiterals
      parentTokenType == RubyElementTypes.FNAME -> indexConfiguration.anonymizeFunctions
      node.tokenType in identifiers -> indexConfiguration.anonymizeIdentifiers
      node.tokenType == RubyTokenTypes.tFID -> indexConfiguration.anonymizeFunctions
      // parent is non-null here because its token type matched IDENTIFIER. The result depends on
      // whether the identifier is used as a call or as a plain name.
      node.tokenType == RubyTokenTypes.tIDENTIFIER && parentTokenType == RubyElementTypes.IDENTIFIER -> {
        if (isCallIdentifier(ast, parent!!)) indexConfiguration.anonymizeFunctions else indexConfiguration.anonymizeIdentifiers
      }
      else -> true
    }
  }

  /**
   * Checks the identifier's parent node. For a DOT_REFERENCE, the part that starts at the
   * reference's own start offset is the receiver, so it is not a call. For example, in a.b, a is
   * not a call and b is.
   */
  private fun isCallIdentifier(ast: LighterAST, identifier: LighterASTNode) : Boolean {
    return when (ast.getParent(identifier)?.tokenType) {
      in calls -> true
      RubyStubElementTypes.DOT_REFERENCE -> {
        val ref = ast.getParent(identifier)
        ref == null || ref.startOffset != identifier.startOffset
      }
      // Inside a compound statement, every identifier except the last non-noise child counts as a
      // call. The last one is treated as a plain value.
      RubyElementTypes.COMPOUND_STATEMENT -> {
        val stmt = ast.getParent(identifier)
        return ast.getChildren(stmt!!).findLast { !isNoise(ast, it) } != identifier
      }
      else -> false
    }
  }

  override val indexVersion: Int get() = 2

  /**
   * Only the children of compound statements are compared as runs, so sequences of consecutive
   * statements can match across files.
   */
  override fun shouldAnalyzeChildSubsequences(ast: LighterAST, parent: LighterASTNode): Boolean {
    return parent.tokenType == RubyElementTypes.COMPOUND_STATEMENT
  }

  override fun isIgnoredAsDuplicate(ast: LighterAST, node: LighterASTNode): Boolean {
    return node.tokenType in ignored
  }

  /**
   * Worked cases: a RETURN_STATEMENT scores 2. A MATH_BINARY_EXPRESSION inside an argument list
   * scores 1. The same expression placed directly in a compound statement scores 2, because the
   * first branch is checked first. Every other node scores 0.
   */
  override fun weightOf(ast: LighterAST, node: LighterASTNode): Int {
    return when {
      node.tokenType in statements || ast.getParent(node)?.tokenType == RubyElementTypes.COMPOUND_STATEMENT -> 2
      node.tokenType in expressions -> 1
      else -> 0
    }
  }

  /**
   * Union of two token sets through TokenSet.orSet. It is used only when building noise.
   */
  private operator fun TokenSet.plus(other: TokenSet): TokenSet = TokenSet.orSet(this, other)
}
