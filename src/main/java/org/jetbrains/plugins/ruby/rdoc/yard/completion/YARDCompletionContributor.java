/*
 * Offers YARD completion inside Ruby line comments. It lexes the comment under the caret with
 * YARDUtil.getLexerInfo, suggests "Boolean" when the caret is in an open type bracket, and offers
 * tag names only within the first few tokens. Which tags appear depends on what the comment
 * documents: a method or an earlier directive gets all non-deprecated tags, an attribute call only
 * the return tag, and an assignment or block argument list only the type tag. Directives are added
 * when the comment's enclosing construct is a constant holder.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ProcessingContext;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.RDocTokenTypes;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyLookupElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RBlockArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RConstantHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyAttrCallType;
import org.jetbrains.plugins.ruby.ruby.presentation.SymbolLookupUtil;

public class YARDCompletionContributor extends CompletionContributor implements RDocTokenTypes {
  /**
   * These values are passed to PrioritizedLookupElement.withGrouping, where a higher grouping
   * ranks earlier, so tags (10) come ahead of directives (0).
   */
  private static final int YARD_TAG_GROUPING = 10;
  private static final int YARD_DIRECTIVE_GROUPING = 0;

  public YARDCompletionContributor() {
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement(RubyTokenTypes.TLINE_COMMENT)
                           .withLanguage(RubyLanguage.INSTANCE),
           new CompletionProvider<CompletionParameters>() {
             @Override
             protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                           @NotNull CompletionResultSet result) {
               PsiElement element = parameters.getOriginalPosition();
               if (element == null) return;
               // The caret offset is made relative to the comment start because the lexer ranges
               // start at 0 for the comment text.
               int offset = parameters.getOffset() - element.getTextOffset();
               String text = element.getText();

               List<Pair<IElementType, TextRange>> lexerInfo = YARDUtil.getLexerInfo(text);

               int tokenIndexBeforeCaret = YARDUtil.findTokenIndexBeforeCaret(lexerInfo, offset);

               // caret is inside a single unclosed type bracket
               if (lexerInfo.stream()
                   .limit(tokenIndexBeforeCaret + 1)
                   .filter(it -> it.first == RDocTokenTypes.LBRACKET)
                   .count() == 1 && lexerInfo.stream()
                                             .limit(tokenIndexBeforeCaret + 1)
                                             .noneMatch(it -> it.first == RDocTokenTypes.RBRACKET)) {
                 // Example: in "# @param [Boo" the tokens up to the caret hold one LBRACKET and no
                 // RBRACKET, so Boolean is offered; once "]" has been typed, nothing is added
                 // here.
                 result.addElement(new RubyLookupElement("Boolean", null, null,
                                                         true, SymbolLookupUtil.getLookupItemIcon(Type.CLASS, null),
                                                         null));
               }

               // tags are only completed near the start of the comment
               if (tokenIndexBeforeCaret > 3 ||
                   (tokenIndexBeforeCaret == 3 && lexerInfo.get(tokenIndexBeforeCaret).first == RDocTokenTypes.WHITESPACE)) {
                 // The caret may be within the fourth token (index 3) unless that token is
                 // whitespace, which means the caret has moved past the tag word; the Boolean item
                 // above has already been added in either case.
                 return;
               }

               String originalPrefix = result.getPrefixMatcher().getPrefix();
               // prefixOffset treats the typed prefix as ending at the end of the comment text.
               int prefixOffset = text.length() - originalPrefix.length();

               // For "# @par" with prefix "par", the character before is '@', so the prefix
               // becomes "@par". For "# @!met", that character is '!', so the second branch makes
               // it "@!met".
               if (StringUtil.isChar(text, prefixOffset - 1, '@')) {
                 result = result.withPrefixMatcher(result.getPrefixMatcher().cloneWithPrefix("@" + originalPrefix));
               }
               else if (prefixOffset - 2 >= 0 && "@!".equals(text.substring(prefixOffset - 2, prefixOffset))) {
                 result = result.withPrefixMatcher(result.getPrefixMatcher().cloneWithPrefix("@!" + originalPrefix));
               }

               // The container is looked up before choosing the tag set, and only one branch
               // applies; a comment documenting something else gets no tags.
               RPsiElement containerForComment = YARDUtil.getContainerByYARDComment(element);
               if (containerForComment instanceof RMethod
                   || YARDUtil.getDocContainerByYARDComment(element) != null) {
                 addAllElements(result, RDocTokenTypes.YARD_NOT_DEPRECATED_TAGS, YARD_TAG_GROUPING);
               }
               else if (containerForComment instanceof RCall
                        && ((RCall)containerForComment).getCallType() instanceof RubyAttrCallType) {
                 result.addElement(createLookupElement(RDocTokenTypes.RETURN, YARD_TAG_GROUPING));
               }
               else if (containerForComment instanceof RAssignmentExpression
                        || containerForComment instanceof RBlockArgumentList) {
                 result.addElement(createLookupElement(RDocTokenTypes.TYPE_TAG, YARD_TAG_GROUPING));
               }

               // Directives are offered only when the comment's enclosing element, after skipping
               // compound and body wrappers, is a constant holder.
               PsiElement parent = getParentSkippingCompoundAndBody(element);
               if (parent instanceof RConstantHolder) {
                 addAllElements(result, RDocTokenTypes.YARD_DIRECTIVES, YARD_DIRECTIVE_GROUPING);
               }
             }
           }
    );
  }

  /**
   * Climbs while the parent is a compound or body statement; reaching the root returns null.
   */
  @Nullable
  private static PsiElement getParentSkippingCompoundAndBody(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    if (parent instanceof RCompoundStatement) {
      return getParentSkippingCompoundAndBody(parent);
    }
    if (parent instanceof RBodyStatement) {
      return getParentSkippingCompoundAndBody(parent);
    }
    return parent;
  }

  /**
   * Adds one lookup per token type in the set, all with the same grouping; the lookup string is
   * each type's toString.
   */
  private static void addAllElements(@NotNull CompletionResultSet result, @NotNull TokenSet elements, int grouping) {
    result.addAllElements(Stream.of(elements.getTypes())
                                .map(tag -> createLookupElement(tag, grouping))
                                .collect(Collectors.toList()));
  }

  @NotNull
  private static LookupElement createLookupElement(@NotNull IElementType tag, int grouping) {
    return PrioritizedLookupElement.withGrouping(LookupElementBuilder.create(tag.toString()), grouping);
  }

  /**
   * Returns true for any comment token in TokenBNF.tCOMMENTS whatever character was typed, so the
   * completion popup may open on every keystroke inside a comment.
   */
  @Override
  public boolean invokeAutoPopup(@NotNull PsiElement position, char typeChar) {
    ASTNode node = position.getNode();
    return TokenBNF.tCOMMENTS.contains(node.getElementType());
  }
}
