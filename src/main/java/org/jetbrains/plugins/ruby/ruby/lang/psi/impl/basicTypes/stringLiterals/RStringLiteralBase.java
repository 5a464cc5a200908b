/*
 * Shared base for Ruby literals with delimiters. The first and last children are classified by
 * token type as opener and closer, and the content, its text and the escaper's range are all
 * computed from those two lookups, so a missing or unrecognised delimiter just widens the content.
 * References come from the argument rules first and from registered providers after. As an
 * injection host the literal is always valid, and edits replace the whole element with a newly
 * parsed one.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.LiteralTextEscaper;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefMatcher;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RExpressionSubstitution;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

/**
 * Base of the string-like literals (strings, regexps, words, heredoc bodies): the opening and
 * closing delimiters, the content between them and its substitutions (#{...}). The content can
 * host injected code.
 */
public abstract class RStringLiteralBase extends RPsiElementBaseImpl implements RStringLiteral, PsiLanguageInjectionHost {
  /**
   * Token types that may open a literal; only the first child is tested against them.
   */
  private static final TokenSet BEGINNINGS = TokenSet.orSet(TokenBNF.tSTRINGS_BEGINNINGS, TokenBNF.tREGEXP_BEGINNINGS,
                                                            TokenBNF.tWORDS_BEGINNINGS, TokenBNF.tSYMBOLS_BEGINNINGS);
  /**
   * Token types that may close a literal, heredoc ends included; only the last child is tested
   * against them.
   */
  private static final TokenSet ENDINGS = TokenSet.orSet(TokenBNF.tHEREDOC_ENDS, TokenSet.create(
    RubyTokenTypes.tSTRING_END, RubyTokenTypes.tREGEXP_END, RubyTokenTypes.tWORDS_END, Ruby19TokenTypes.tSYMBOLS_END));

  public RStringLiteralBase(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public PsiElement getStringBeginning() {
    final PsiElement first = getFirstChild();
    // When the first child is not an opening token the result is null, and content then starts at
    // the first child.
    return first != null && BEGINNINGS.contains(first.getNode().getElementType()) ? first : null;
  }

  @Override
  @Nullable
  public PsiElement getStringEnding() {
    final PsiElement last = getLastChild();
    // The check against the beginning keeps a literal with a single child from reporting that
    // token as both opener and closer.
    return last != null && last != getStringBeginning() && ENDINGS.contains(last.getNode().getElementType()) ? last : null;
  }

  /**
   * The children between the delimiters: content tokens and substitutions.
   */
  @Override
  @NotNull
  public List<PsiElement> getPsiContent() {
    final List<PsiElement> result = new ArrayList<>();
    final PsiElement beginning = getStringBeginning();
    final PsiElement ending = getStringEnding();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // Comparison is by identity, so every other child, whatever its kind, is kept in sibling
      // order.
      if (child != beginning && child != ending) {
        result.add(child);
      }
    }
    return result;
  }

  /**
   * The text between the delimiters, as written.
   */
  @Override
  public String getContent() {
    // Raw text of the content children is joined, so escapes and substitutions stay unprocessed:
    // for "a#{b}c" the result is a#{b}c.
    final StringBuilder builder = new StringBuilder();
    for (PsiElement element : getPsiContent()) {
      builder.append(element.getText());
    }
    return builder.toString();
  }

  @Override
  public boolean hasExpressionSubstitutions() {
    return !getExpressionSubstitutions().isEmpty();
  }

  @Override
  @NotNull
  public List<RExpressionSubstitution> getExpressionSubstitutions() {
    // Only direct children are found, so a substitution deeper in the tree is not counted here or
    // by hasExpressionSubstitutions.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, RExpressionSubstitution.class);
  }

  /**
   * What the argument rules of the call around the string make of it: a reference for each part of a
   * composite value ("users#show": the controller and its action), else one for the content; then the
   * references that contributors give it.
   */
  @Override
  @NotNull
  public PsiReference[] getReferences() {
    // Composite references come first; a single reference for the whole content is tried only when
    // there are none.
    PsiReference[] references = ParamDefMatcher.createComplexStringParamDefReferences(this);
    if (references.length == 0) {
      // A null result leaves the array empty.
      PsiReference reference = ParamDefMatcher.createParamDefReference(this, null);
      if (reference != null) references = new PsiReference[]{reference};
    }
    // Provider references are appended after the argument-rule ones, so both kinds are returned
    // together.
    return ArrayUtil.mergeArrays(references, ReferenceProvidersRegistry.getReferencesFromProviders(this));
  }

  @Override
  @NotNull
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @Override
  public boolean isValidHost() {
    // Every literal of this kind accepts injected text, whatever its delimiters or content.
    return true;
  }

  /**
   * Replaces the literal with one parsed from the text.
   */
  @Override
  public PsiLanguageInjectionHost updateText(@NotNull final String text) {
    // The text must parse to an injection host; anything else throws before the tree is changed.
    final RPsiElement element = RubyElementFactory.createElementFromText(this, text);
    if (!(element instanceof PsiLanguageInjectionHost)) {
      throw new IncorrectOperationException("Not a string literal: " + text);
    }
    // The returned element, not this one, is the host from then on.
    return (PsiLanguageInjectionHost)replace(element);
  }

  /**
   * The content is taken as written, one character for one; the delimiters are left out.
   */
  @Override
  @NotNull
  public LiteralTextEscaper<? extends PsiLanguageInjectionHost> createLiteralTextEscaper() {
    return new LiteralTextEscaper<>(this) {
      @Override
      public boolean decode(@NotNull final TextRange rangeInsideHost, @NotNull final StringBuilder outChars) {
        // Decoding copies the range verbatim, so decoded offsets map one to one onto the host and
        // decoding never fails.
        outChars.append(rangeInsideHost.substring(myHost.getText()));
        return true;
      }

      @Override
      public int getOffsetInHost(final int offsetInDecoded, @NotNull final TextRange rangeInsideHost) {
        // For range (1,6) and decoded offset 2 the host offset is 3; offsets past the range end
        // give -1.
        final int offset = rangeInsideHost.getStartOffset() + offsetInDecoded;
        return offset <= rangeInsideHost.getEndOffset() ? offset : -1;
      }

      @Override
      @NotNull
      public TextRange getRelevantTextRange() {
        final PsiElement beginning = getStringBeginning();
        final PsiElement ending = getStringEnding();
        // For "abc" with one-character quotes, length 5, the range is (1,4); Math.max keeps a lone
        // opening quote of length 1 at the empty range (1,1) instead of a reversed one.
        final int start = beginning != null ? beginning.getTextLength() : 0;
        final int end = getTextLength() - (ending != null ? ending.getTextLength() : 0);
        return new TextRange(start, Math.max(start, end));
      }

      @Override
      public boolean isOneLine() {
        // Content may span lines, so injected code is not treated as a single line.
        return false;
      }
    };
  }
}
