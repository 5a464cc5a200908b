/*
 * Provides Ruby code completion: context-dependent keywords, method names after def, attribute
 * names, global variables, named arguments and a list of all indexed symbol names. Each provider
 * pairs a PSI pattern with a handler. Most keyword providers share one chain: a
 * keyword-availability filter, an exclusion of positions right after . or ::, and one specific
 * filter that walks the siblings or ancestors of the Ruby element covering the caret; they then
 * call addKeywords with a fixed token set. fillCompletionVariants first rejects positions where
 * nothing should be offered, lets references that support completion add their own variants, and
 * then runs the registered providers. beforeCompletion swaps the dummy identifier when the caret
 * sits just before identifier text.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import com.intellij.codeInsight.completion.AddSpaceInsertHandler;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionData;
import com.intellij.codeInsight.completion.CompletionInitializationContext;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.LegacyCompletionContributor;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.patterns.StandardPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.filters.ElementFilter;
import com.intellij.psi.filters.position.FilterPattern;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.TreeUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.PairConsumer;
import com.intellij.util.ProcessingContext;
import com.intellij.util.Processor;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.exception.ExceptionCompletionFilter;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.namedArguments.NamedArgumentCompletionFilter;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.namedArguments.NamedArgumentCompletionProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.PsiReferenceWithCompletion;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RGlobalVariableReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.UsageAnalyzer;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.BNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCaseStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RForStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RLoopStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUnlessStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUntilStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhenCase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhileStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBeginEndBlockStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RBlockArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RUntilModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RWhileModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RFieldHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RMethodHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RReferenceNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyAttrCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFName;

import static com.intellij.patterns.PlatformPatterns.psiElement;

/**
 * Holds only static, stateless filters and patterns. The constructor registers every provider
 * once, and the platform consults each provider independently for each completion request.
 */
@SuppressWarnings({"AbstractMethodOverridesAbstractMethod"})
public class RubyCompletionContributor extends CompletionContributor implements RubyTokenTypes {
  // Matches positions whose previous leaf is . or ::, as in obj.| or Foo::|. Keyword providers
  // exclude it so that keywords never appear among member or constant suggestions.
  private final static PsiElementPattern.Capture<PsiElement> AFTER_QUALIFIED_REFERENCE_PATTERN =
          psiElement().afterLeaf(psiElement().andOr(psiElement().withText("."), psiElement().withText("::")));

  // Keywords that can open a statement or expression. They are offered only where
  // CommonKeywordCompletionFilter sees the start of a statement.
  private final static TokenSet kCOMMON_KEYWORDS =
          TokenSet.create(kALIAS, kBEGIN, kCASE, kCLASS, kDEF, kDEFINED, kFOR,
                  kIF, klBEGIN, klEND, kMODULE, kNOT, kRETURN, kUNDEF, kUNLESS,
                  kUNTIL, kWHILE, kYIELD);
  // These keywords get no trailing space on insertion. The other keywords in addKeywords receive
  // AddSpaceInsertHandler, and do gets its own block handler.
  private final static TokenSet KEYWORDS_NOT_FOLLOWED_BY_SPACE =
          TokenSet.create(kBEGIN, kYIELD);

  // Statement modifiers (the set defined by TokenBNF.kMOD_KEYWORDS) plus and/or. All of them make
  // sense only after a complete expression.
  private final static TokenSet kMOD_KEYWORDS_AND_OR = TokenSet
          .orSet(TokenBNF.kMOD_KEYWORDS, TokenSet.create(kAND, kOR));

  // Loop-control keywords. They are only offered inside the body of a while/until loop or a code
  // block.
  private final static TokenSet kKEYWORDS_IN_CYCLE = TokenSet.create(kBREAK, kNEXT, kREDO);

  // A one-element set, built once and reused because the do provider runs on every matching
  // completion request.
  private final static TokenSet kDO_TOKEN_SET = TokenSet.create(kDO);

  // Base availability check used by most keyword providers. It rejects string contents and
  // comments and consults RubyCompletionProvider.
  private final static FilterPattern KEYWORD_AVAILABLE_FILTER_PATTERN = new FilterPattern(new KeywordAvailableCompletionFilter());
  // Same check, but the final decision comes from RubyCompletionProvider.isDoKeywordAllowed, so do
  // has its own rule for where reserved words are allowed.
  private final static FilterPattern DO_KEYWORD_AVAILABLE_FILTER_PATTERN = new FilterPattern(new DoKeywordAvailableCompletionFilter());

  // Detects positions that follow a finished expression. It is used positively for modifiers and
  // negated by the statement-start, ordered-keyword, loop and case providers, so those keyword
  // groups do not show up together.
  private final static FilterPattern MOD_KEYWORD_AND_OR_FILTER_PATTERN =
          new FilterPattern(new ModKeywordAndOrCompletionFilter());
  private final static FilterPattern COMMON_KEYWORD_FILTER_PATTERN = new FilterPattern(
          new CommonKeywordCompletionFilter());
  private final static FilterPattern KEYWORD_IN_CYCLE_FILTER_PATTERN = new FilterPattern(
          new KeywordInCycleCompletionFilter());
  private final static FilterPattern KEYWORDS_IN_CASE_FILTER_PATTERN = new FilterPattern(
          new KeywordsInCaseCompletionFilter());
  private final static FilterPattern ELSE_ELSIF_FILTER_PATTERN = new FilterPattern(
          new ElseElsifCompletionFilter());
  private final static FilterPattern FOR_IN_FILTER_PATTERN =
          new FilterPattern(new ForInCompletionFilter());
  private final static FilterPattern THEN_FILTER_PATTERN =
          new FilterPattern(new ThenCompletionFilter());
  private final static FilterPattern DO_FILTER_PATTERN =
          new FilterPattern(new DoCompletionFilter());
  private final static FilterPattern END_FILTER_PATTERN =
          new FilterPattern(new EndCompletionFilter());

  private final static FilterPattern RETRY_FILTER_PATTERN =
          new FilterPattern(new RetryCompletionFilter());

  // Gates NamedArgumentCompletionProvider. The filter's logic lives in the namedArguments package.
  private final static FilterPattern NAMED_ARGUMENT_FILTER_PATTERN =
          new FilterPattern(new NamedArgumentCompletionFilter());

  // Rejects caret tokens that are string-like contents or comments, so no keyword is suggested
  // inside "..." or after #. If no covering Ruby element exists, the position is accepted on the
  // token check alone.
  private static class KeywordAvailableCompletionFilter implements ElementFilter {
    public boolean isAcceptable(Object element, PsiElement context) {
      final ASTNode node = context.getNode();
      if (node == null) return false;
      final IElementType type = node.getElementType();
      // Both sets come from BNF. The check uses the caret leaf's own token type, not its parents.
      if (BNF.tSTRING_LIKE_CONTENTS.contains(type) || BNF.tCOMMENTS.contains(type)) return false;
      RPsiElement rContext = RubyPsiUtil.getCoveringRPsiElement(context);
      if (rContext != null) {
        // Subclasses override isAllowedByAllProviders to swap the final rule while keeping the
        // string and comment rejection above.
        if (!isAllowedByAllProviders(rContext)) return false;
      }
      return true;
    }

    /**
     * Receives a non-null element when called from isAcceptable, since that null case is skipped
     * before the call.
     */
    protected boolean isAllowedByAllProviders(@Nullable RPsiElement rContext) {
      return RubyCompletionProvider.areReswordsAvailable(rContext);
    }

    public boolean isClassAcceptable(Class hintClass) {
      return true;
    }
  }

  // Used only by addDoCompletion.
  private static class DoKeywordAvailableCompletionFilter extends KeywordAvailableCompletionFilter {
    protected boolean isAllowedByAllProviders(@Nullable RPsiElement rContext) {
      return RubyCompletionProvider.isDoKeywordAllowed(rContext);
    }
  }

  // Each call registers one extend(...) pair. A position can match several providers at once, for
  // example a modifier and else inside an if, and all of their results are merged.
  public RubyCompletionContributor() {
    addCommonKeywordCompletion();
    addPseudoConstantsCompletion();
    addModKeywordAndOrCompletion();
    addKeywordsInCyclesCompletion();
    addKeywordsInCaseCompletion();
    addElseElsifCompletion();
    addForInCompletion();
    addThenCompletion();
    addDoCompletion();
    addEndCompletion();
    addRetryCompletion();
    addAttrCompletion();
    addMethodNameCompletion();
    addSmallTalkCompletion();
    addOrderedKeywordCompletion();
    addGlobalVariablesCompletion();
    addNamedArgumentsCompletion();
  }

  // Shown only on the second and later invocations, where it offers every key of
  // RubySymbolNameIndex as a plain name, ranked by whether the name occurs in project files.
  private void addSmallTalkCompletion() {
    extend(CompletionType.BASIC,
        psiElement().withLanguage(RubyLanguage.INSTANCE),
        new CompletionProvider<CompletionParameters>() {
          protected void addCompletions(@NotNull CompletionParameters parameters,
                                        @NotNull ProcessingContext context,
                                        @NotNull CompletionResultSet result) {
            // On the first invocation (count 1) only the hint is added, and the full index scan is
            // skipped. Pressing the shortcut again gives count 2 and the list.
            if (parameters.getInvocationCount() < 2) {
              result.addLookupAdvertisement("Press again to see all declared names");
              return;
            }
            PsiElement element = parameters.getPosition();
            Project project = element.getProject();
            final GlobalSearchScope projectFilesScope = ProjectScope.getProjectScope(project);
            final Collection<String> symbols = RubySymbolNameIndex.getKeys(project);
            for (String symbol : symbols) {
              // Names that are empty or all whitespace, or one character long (for example "x"),
              // are skipped as noise.
              if (StringUtil.isEmptyOrSpaces(symbol)) continue;
              if (symbol.length() == 1) continue;
              final double priority;
              // The same name can exist both in the project and in libraries. It is grouped as a
              // project name as soon as the project scope contains it.
              if (RubySymbolNameIndex.checkIfSymbolInScope(symbol, projectFilesScope, project)) {
                priority = RubyCompletionGrouping.PROJECT_SYMBOL_NAMES.getValue();
              } else {
                priority = RubyCompletionGrouping.ALL_SYMBOL_NAMES.getValue();
              }
              result.addElement(PrioritizedLookupElement.withPriority(LookupElementBuilder.create(symbol), priority));
            }
          }
        });
  }

  // Runs before the completion copy of the file is built. Only Ruby files are affected.
  public void beforeCompletion(@NotNull CompletionInitializationContext context) {
    final PsiFile file = context.getFile();
    if (!(file instanceof RFile)) return;
    int offset = context.getStartOffset();
    final CharSequence text = context.getEditor().getDocument().getCharsSequence();
    // An offset equal to the text length means the caret is at the end of the document, with no
    // character to inspect.
    if (offset < text.length()) {
      char c = text.charAt(offset);
      if (Character.isLetterOrDigit(c) || c == '_') {
        // This dummy identifier has no trailing whitespace, so in the completion copy it runs
        // straight into the letter, digit or underscore after the caret. The parser then sees one
        // identifier instead of two tokens.
        context.setDummyIdentifier("IntellijIdeaRulezzz");
      }
    }
  }

  // Adds each token of the set as a bold lookup string with keyword priority. Every type in the
  // set must be a RubyElementType, because getRealText is reached through a cast.
  private static void addKeywords(@NotNull CompletionParameters parameters,
                                  @NotNull CompletionResultSet result,
                                  @NotNull TokenSet tokens) {
    // The prefix is recomputed from the caret leaf and offset and replaces the result set's own
    // matcher, so keywords match the typed word the same way in every provider.
    result = result.withPrefixMatcher(CompletionData.findPrefixStatic(parameters.getPosition(), parameters.getOffset()));
    for (final IElementType type : tokens.getTypes()) {
      LookupElementBuilder elementBuilder = LookupElementBuilder.create(((RubyElementType)type).getRealText());
      // do is completed with RubyDoBlockInsertHandler. begin and yield are inserted bare. Every
      // other keyword, for example if, becomes "if " after insertion.
      if (type == kDO) {
        elementBuilder = elementBuilder.withInsertHandler(RubyDoBlockInsertHandler.INSTANCE);
      }
      else if (!KEYWORDS_NOT_FOLLOWED_BY_SPACE.contains(type)) {
        elementBuilder = elementBuilder.withInsertHandler(AddSpaceInsertHandler.INSTANCE);
      }

      // All keywords share the RUBY_KEYWORDS grouping value, so their order among themselves is
      // left to the lookup.
      result.addElement(PrioritizedLookupElement.withPriority(
          elementBuilder.bold(), RubyCompletionGrouping.RUBY_KEYWORDS.getValue()));
    }
  }

  // Returns the nearest previous sibling that is not whitespace, or null when only whitespace, or
  // nothing, precedes the element. Comments and error elements are returned as they are.
  @Nullable
  private static PsiElement getPrevNotWhitespaceSibling(PsiElement context) {
    PsiElement e = context;
    do {
      e = e.getPrevSibling();
    }
    while (e instanceof PsiWhiteSpace);
    return e;
  }

  // Accepts the start of a statement or operand. Examples: nothing before the element, a possible
  // call or block parameters before it, a for parameter, a case statement, or a leaf after which
  // an expression begins, such as a binary operator or the case keyword.
  private static class CommonKeywordCompletionFilter implements ElementFilter {
    public boolean isAcceptable(Object element, PsiElement context) {
      RPsiElement rContext = RubyPsiUtil.getCoveringRPsiElement(context);
      // Without a covering Ruby element no sibling can be inspected, so statement-start keywords
      // are not offered.
      if (rContext == null) return false;
      PsiElement e = getPrevNotWhitespaceSibling(rContext);
      // Partial code often leaves one error element between the caret word and the real previous
      // sibling. Exactly one such element is skipped.
      if (e instanceof PsiErrorElement) {
        e = getPrevNotWhitespaceSibling(e);
      }
      if (e == null || e instanceof RPossibleCall || e instanceof RBlockArgumentList ||
          e instanceof RPsiElement && UsageAnalyzer.isForParameter((RPsiElement) e) ||
          e instanceof RCaseStatement) {
        return true;
      }
      // A composite element that matches none of the kinds above, such as a finished expression,
      // is rejected. That case is left to the modifier filter.
      if (e instanceof LeafPsiElement) {
        final ASTNode node = e.getNode();
        if (node == null) return false;
        IElementType elementType = node.getElementType();
        return BNF.tEXPR_BEG_AFTER_TOKENS.contains(elementType) ||
            BNF.tBINARY_OPS.contains(elementType) ||
            kCASE == elementType;
      }
      else {
        return false;
      }
    }

    public boolean isClassAcceptable(Class hintClass) {
      return true;
    }
  }

  // Accepts positions right after a complete expression. Example: in foo bar i, the word i is
  // parsed as an argument of a call, or sits after an expression sibling, so if, unless, while,
  // until, rescue, and and or are offered.
  private static class ModKeywordAndOrCompletionFilter implements ElementFilter {
    public boolean isAcceptable(Object element, PsiElement context) {
      RPsiElement rContext = RubyPsiUtil.getCoveringRPsiElement(context);
      if (rContext == null) return false;
      // A word parsed as the first argument of a call, as in puts x i, counts as following the
      // call expression.
      if (RCallNavigator.getByFirstRArgument(rContext) != null) return true;
      PsiElement e = getPrevNotWhitespaceSibling(rContext);
      if (e instanceof PsiErrorElement) {
        e = getPrevNotWhitespaceSibling(e);
      }
      return e instanceof RExpression;
    }

    public boolean isClassAcceptable(Class hintClass) {
      return true;
    }
  }

  // Statement-start keywords. MOD_KEYWORD_AND_OR is negated so that a position accepted by
  // ModKeywordAndOrCompletionFilter gets modifiers instead of these.
  private void addCommonKeywordCompletion() {
    extend(CompletionType.BASIC,
        psiElement().withLanguage(RubyLanguage.INSTANCE).and(KEYWORD_AVAILABLE_FILTER_PATTERN)
            .andNot(AFTER_QUALIFIED_REFERENCE_PATTERN)
            .andNot(MOD_KEYWORD_AND_OR_FILTER_PATTERN)
            .and(COMMON_KEYWORD_FILTER_PATTERN),
        new CompletionProvider<CompletionParameters>() {
          protected void addCompletions(@NotNull CompletionParameters parameters,
                                        @NotNull ProcessingContext context,
                                        @NotNull CompletionResultSet result) {
            addKeywords(parameters, result, kCOMMON_KEYWORDS);
          }
        }
    );
  }

  // Pseudo constants (BNF.kPSEUDO_CONSTANTS) use the statement-start filter but do not exclude the
  // modifier pattern, because such values can also appear where other keywords would not.
  private void addPseudoConstantsCompletion() {
    extend(CompletionType.BASIC,
        psiElement().withLanguage(RubyLanguage.INSTANCE).and(KEYWORD_AVAILABLE_FILTER_PATTERN)
            .andNot(AFTER_QUALIFIED_REFERENCE_PATTERN)
            .and(COMMON_KEYWORD_FILTER_PATTERN),
        new CompletionProvider<CompletionParameters>() {
          protected void addCompletions(@NotNull CompletionParameters parameters,
                                        @NotNull ProcessingContext context,
                                        @NotNull CompletionResultSet result) {
            addKeywords(parameters, result, BNF.kPSEUDO_CONSTANTS);
          }
        }
    );
  }

  // Modifier keywords plus and/or, offered only where MOD_KEYWORD_AND_OR_FILTER_PATTERN accepts,
  // which the common keyword provider excludes.
  private void addModKeywordAndOrCompletion() {
    extend(CompletionType.BASIC,
        psiElement().withLanguage(RubyLanguage.INSTANCE).and(KEYWORD_AVAILABLE_FILTER_PATTERN)
            .andNot(AFTER_QUALIFIED_REFERENCE_PATTERN)
            .and(MOD_KEYWORD_AND_OR_FILTER_PATTERN),
        new CompletionProvider<CompletionParameters>() {
          protected void addCompletions(@NotNull CompletionParameters parameters,
                                        @NotNull ProcessingContext context,
                                        @NotNull CompletionResultSet result) {
            addKeywords(parameters, result, kMOD_KEYWORDS_AND_OR);
          }
        }
    );
  }

  // Registers rescue, else and ensure for begin/end blocks. The first set passed to
  // addOrderedKeywordsCompletion rejects a clause that follows the caret's clause, and the second
  // set rejects a clause at or before it. The sets thus encode Ruby's order: rescue*, else?,
  // ensure?.
  private void addOrderedKeywordCompletion() {
    TokenSet before = TokenSet.create();
    TokenSet after = TokenSet.create(kELSE, kENSURE);

    // rescue: rejected when an else or ensure clause is at or before the caret's clause. It may
    // also be the first clause of the block.
    addOrderedKeywordsCompletion(RBeginEndBlockStatement.class, kRESCUE, RubyElementTypes.RESCUE_CONTAINERS,
        before, after, true);

    before = TokenSet.create(kRESCUE, kELSE);
    after = TokenSet.create(kELSE, kENSURE);

    // else: rejected when an else or ensure clause is at or before the caret's clause, or a rescue
    // or else clause follows. It is never offered as the first clause, because else in begin needs
    // a rescue.
    addOrderedKeywordsCompletion(RBeginEndBlockStatement.class, kELSE, RubyElementTypes.RESCUE_CONTAINERS,
        before, after, false);

    before = TokenSet.create(kRESCUE, kELSE, kENSURE);
    after = TokenSet.create(kENSURE);

    // ensure: rejected when an ensure clause is at or before the caret's clause, or any rescue,
    // else or ensure clause follows. It may be the first clause.
    addOrderedKeywordsCompletion(RBeginEndBlockStatement.class, kENSURE, RubyElementTypes.RESCUE_CONTAINERS,
        before, after, true);
  }

  // Argument order matters: the fourth argument (forbiddenAfterKeywords) is checked against
  // clauses after the caret's clause, and the fifth (forbiddenBeforeKeywords) against that clause
  // and earlier ones.
  private void addOrderedKeywordsCompletion(final Class markerContainerClass,
                                            final IElementType toComplete, final TokenSet elementsToCheckOrder,
                                            final TokenSet forbiddenAfterKeywords, final TokenSet forbiddenBeforeKeywords,
                                            final boolean couldBeFirst) {
    ElementFilter filter = new OrderedKeywordCompletionFilter(markerContainerClass,
        elementsToCheckOrder, forbiddenAfterKeywords, forbiddenBeforeKeywords, couldBeFirst);
    extend(CompletionType.BASIC,
        psiElement().withLanguage(RubyLanguage.INSTANCE).and(KEYWORD_AVAILABLE_FILTER_PATTERN)
            .andNot(AFTER_QUALIFIED_REFERENCE_PATTERN)
            .andNot(MOD_KEYWORD_AND_OR_FILTER_PATTERN)
            .and(new FilterPattern(filter)),
        new CompletionProvider<CompletionParameters>() {
          protected void addCompletions(@NotNull CompletionParameters parameters,
                                        @NotNull ProcessingContext context,
                                        @NotNull CompletionResultSet result) {
            addKeywords(parameters, result, TokenSet.create(toComplete));
          }
        }
    );
  }

  // Accepts only when the nearest enclosing begin/end block, container, loop or file is a
  // begin/end block. A def or class inside the block, or a loop around the caret, closes it off.
  private static class KeywordInBeginEndBlockCompletionFilter implements ElementFilter {
    public boolean isAcceptable(Object element, PsiElement context) {
      PsiElement parent = PsiTreeUtil.getParentOfType(context,
          RBeginEndBlockStatement.class, RContainer.class, RLoopStatement.class, PsiFile.class);
      return parent instanceof RBeginEndBlockStatement;
    }

    public boolean isClassAcceptable(Class hintClass) {
      return true;
    }
  }

  // Adds clause-order checks on top of the begin/end test. A clause is a node whose type is in
  // mySiblingsToCheck, and its kind is read from its first child token.
  private static class OrderedKeywordCompletionFilter extends KeywordInBeginEndBlockCompletionFilter {
    private final Class myMarkerContainerClass;
    private final TokenSet mySiblingsToCheck;
    private final TokenSet myForbiddenAfterKeywords;
    private final TokenSet myForbiddenBeforeKeywords;
    private final boolean myCouldBeFirst;

    OrderedKeywordCompletionFilter(Class markerContainerClass, TokenSet elementsToCheckOrder,
                                   TokenSet forbiddenAfterKeywords, TokenSet forbiddenBeforeKeywords,
                                   boolean couldBeFirst) {
      myMarkerContainerClass = markerContainerClass;
      mySiblingsToCheck = elementsToCheckOrder;
      myForbiddenAfterKeywords = forbiddenAfterKeywords;
      myForbiddenBeforeKeywords = forbiddenBeforeKeywords;
      myCouldBeFirst = couldBeFirst;
    }

    public boolean isAcceptable(Object element, PsiElement context) {
      if (!super.isAcceptable(element, context)) return false;
      final ASTNode node = context.getNode();
      if (node == null) return false;
      // Same lookup as in the superclass, repeated to get the container. The container must also
      // be of the marker class.
      PsiElement container = PsiTreeUtil.getParentOfType(context,
          RBeginEndBlockStatement.class, RContainer.class, RLoopStatement.class, PsiFile.class);
      if (container == null || !myMarkerContainerClass.isAssignableFrom(container.getClass())) return false;
      // Nearest ancestor of the caret that is a clause of the checked kinds. It only counts if it
      // lies strictly inside the container found above, not outside it.
      ASTNode parent = TreeUtil.findParent(node, mySiblingsToCheck);
      if (parent == null || !PsiTreeUtil.isAncestor(container, parent.getPsi(), true)) {
        // no clause of the checked kinds yet
        return myCouldBeFirst;
      }
      // the keyword must not follow or precede clauses that forbid it
      for (ASTNode prev = parent; prev != null; prev = prev.getTreePrev()) {
        final ASTNode firstChild = prev.getFirstChildNode();
        if (firstChild != null && myForbiddenBeforeKeywords.contains(firstChild.getElementType())) return false;
      }
      // Starts after the caret's clause. Example: with a rescue clause after the caret's clause,
      // the else provider returns false, because else must come after every rescue.
      for (ASTNode next = parent.getTreeNext(); next != null; next = next.getTreeNext()) {
        final ASTNode firstChild = next.getFirstChildNode();
        if (firstChild != null && myForbiddenAfterKeywords.contains(firstChild.getElementType())) return false;
      }
      return true;
    }
  }

  // Loop-control keywords (break, next, redo). The modifier pattern is excluded so that they are
  // only offered at statement positions.
  private void addKeywordsInCyclesCompletion() {
    extend(CompletionType.BASIC,
        psiElement().withLanguage(RubyLanguage.INSTANCE).and(KEYWORD_AVAILABLE_FILTER_PATTERN)
            .andNot(AFTER_QUALIFIED_REFERENCE_PATTERN)
            .andNot(MOD_KEYWORD_AND_OR_FILTER_PATTERN)
            .and(KEYWORD_IN_CYCLE_FILTER_PATTERN),
        new CompletionProvider<CompletionParameters>() {
          protected void addCompletions(@NotNull CompletionParameters parameters,
                                        @NotNull ProcessingContext context,
                                        @NotNull CompletionResultSet result) {
            addKeywords(parameters, result, kKEYWORDS_IN_CYCLE);
          }
        }
    );
  }

  // Walks up from the caret leaf. A method/class container or the file ends the search with false.
  // A while/until loop (either form) or a code block ends it with true only if a compound
  // statement was passed on the way.
  private static class KeywordInCycleCompletionFilter implements ElementFilter {
    public boolean isAcceptable(Object element, PsiElement context) {
      PsiElement parent = context;
      boolean compStatementSeen = false;
      for (;;) {
        parent = parent.getParent();
        if (parent instanceof RContainer) {
          return false;
        }
        // Requiring a compound statement keeps the keywords out of a loop's condition. Example: in
        // while x| the caret is not inside the loop body, so break is not offered.
        if (parent instanceof RCompoundStatement) {
          compStatementSeen = true;
        }
        if (parent instanceof RUntilStatement || parent instanceof RUntilModStatement ||
            parent instanceof RWhileStatement || parent instanceof RWhileModStatement ||
            parent instanceof RCodeBlock) {
          return compStatementSeen;
        }
        if (parent == null || parent instanceof PsiFile) {
          return  false;
        }
      }
    }

    public boolean isClassAcceptable(Class hintClass) {
      return true;
    }
  }

  // Accepts right after a case statement sibling, or anywhere below a case statement within the
  // same method/class container. Its provider then offers when and else.
  private static class KeywordsInCaseCompletionFilter implements ElementFilter {
    public boolean isAcceptable(Object element, PsiElement context) {
      RPsiElement rContext = RubyPsiUtil.getCoveringRPsiElement(context);
      if (rContext == null) return false;
      PsiElement e = getPrevNotWhitespaceSibling(rContext);
      // Covers the caret following a case statement that the parser already closed off as a
      // sibling.
      if (e instanceof RCaseStatement) return true;
      PsiElement parent = context;
      for (;;) {
        parent = parent.getParent();
        if (parent instanceof RContainer) {
          return false;
        }
        if (parent instanceof RCaseStatement) {
          return true;
        }
        if (parent == null || parent instanceof PsiFile) {
          return false;
        }
      }
    }

    public boolean isClassAcceptable(Class hintClass) {
      return true;
    }
  }

  // when and else inside case. Positions after a full expression are excluded, so case x| offers
  // modifiers instead.
  private void addKeywordsInCaseCompletion() {
    extend(CompletionType.BASIC,
        psiElement().withLanguage(RubyLanguage.INSTANCE).and(KEYWORD_AVAILABLE_FILTER_PATTERN)
            .andNot(AFTER_QUALIFIED_REFERENCE_PATTERN)
            .andNot(MOD_KEYWORD_AND_OR_FILTER_PATTERN)
            .and(KEYWORDS_IN_CASE_FILTER_PATTERN),
        new CompletionProvider<CompletionParameters>() {
          protected void addCompletions(@NotNull CompletionParameters parameters,
                                        @NotNull ProcessingContext context,
                                        @NotNull CompletionResultSet result) {
            addKeywords(parameters, result, TokenSet.create(kWHEN, kELSE));
          }
        }
    );
  }

  // else and elsif inside an if/unless statement. The modifier pattern is not excluded, so these
  // may appear together with modifiers.
  private void addElseElsifCompletion() {
    extend(CompletionType.BASIC,
        psiElement().withLanguage(RubyLanguage.INSTANCE).and(KEYWORD_AVAILABLE_FILTER_PATTERN)
            .andNot(AFTER_QUALIFIED_REFERENCE_PATTERN)
            .and(ELSE_ELSIF_FILTER_PATTERN),
        new CompletionProvider<CompletionParameters>() {
          protected void addCompletions(@NotNull CompletionParameters parameters,
                                        @NotNull ProcessingContext context,
                                        @NotNull CompletionResultSet result) {
            addKeywords(parameters, result, TokenSet.create(kELSE, kELSIF));
          }
        }
    );
  }

  // Accepts only when an if or unless statement encloses the covering element before any
  // method/class container or the file is reached. Loops and blocks in between do not stop the
  // search.
  private static class ElseElsifCompletionFilter implements ElementFilter {
    public boolean isAcceptable(Object element, PsiElement context) {
      RPsiElement rContext = RubyPsiUtil.getCoveringRPsiElement(context);
      if (rContext == null) return false;
      PsiElement parent = rContext;
      for (;;) {
        parent = parent.getParent();
        if (parent instanceof RContainer) {
          return false;
        }
        if (parent instanceof RIfStatement || parent instanceof RUnlessStatement) {
          return true;
        }
        if (parent == null || parent instanceof PsiFile) {
          return false;
        }
      }
    }

    public boolean isClassAcceptable(Class hintClass) {
      return true;
    }
  }

  // Accepts in for x | ..., where the element's previous sibling (skipping one error element) is
  // the for statement's parameter, so in is offered.
  private static class ForInCompletionFilter implements ElementFilter {
    public boolean isAcceptable(Object element, PsiElement context) {
      RPsiElement rContext = RubyPsiUtil.getCoveringRPsiElement(context);
      if (rContext == null) return false;
      PsiElement parent = rContext;
      for (;;) {
        parent = parent.getParent();
        if (parent instanceof RContainer) {
          return false;
        }
        if (parent instanceof RForStatement) {
          PsiElement e = getPrevNotWhitespaceSibling(rContext);
          if (e instanceof PsiErrorElement) {
            e = getPrevNotWhitespaceSibling(e);
          }
          // The answer is decided at the first for statement found. An outer for is never
          // consulted.
          return e instanceof RPsiElement && UsageAnalyzer.isForParameter((RPsiElement) e);
        }
        if (parent == null || parent instanceof PsiFile) {
          return false;
        }
      }
    }

    public boolean isClassAcceptable(Class hintClass) {
      return true;
    }
  }

  // Registers in after a for loop variable. It does not exclude the modifier pattern, because for
  // i| looks like a finished expression too.
  private void addForInCompletion() {
    extend(CompletionType.BASIC,
        psiElement().withLanguage(RubyLanguage.INSTANCE).and(KEYWORD_AVAILABLE_FILTER_PATTERN)
            .andNot(AFTER_QUALIFIED_REFERENCE_PATTERN)
            .and(FOR_IN_FILTER_PATTERN),
        new CompletionProvider<CompletionParameters>() {
          protected void addCompletions(@NotNull CompletionParameters parameters,
                                        @NotNull ProcessingContext context,
                                        @NotNull CompletionResultSet result) {
            addKeywords(parameters, result, TokenSet.create(kIN));
          }
        }
    );
  }

  // Accepts only when the nearest compound statement above the element is the body of a rescue
  // block. A retry inside a nested if within that body is therefore not offered.
  private static class RetryCompletionFilter implements ElementFilter {
    public boolean isAcceptable(Object element, PsiElement context) {
      RPsiElement rContext = RubyPsiUtil.getCoveringRPsiElement(context);
      if (rContext == null) return false;
      RCompoundStatement parent = PsiTreeUtil.getParentOfType(rContext, RCompoundStatement.class);
      if (parent == null) return false;
      return parent.getParent() instanceof RRescueBlock;
    }

    public boolean isClassAcceptable(Class hintClass) {
      return true;
    }
  }

  private void addRetryCompletion() {
    extend(CompletionType.BASIC,
        psiElement().withLanguage(RubyLanguage.INSTANCE).and(KEYWORD_AVAILABLE_FILTER_PATTERN)
            .andNot(AFTER_QUALIFIED_REFERENCE_PATTERN)
            .and(RETRY_FILTER_PATTERN),
        new CompletionProvider<CompletionParameters>() {
          protected void addCompletions(@NotNull CompletionParameters parameters,
                                        @NotNull ProcessingContext context,
                                        @NotNull CompletionResultSet result) {
            addKeywords(parameters, result, TokenSet.create(kRETRY));
          }
        }
    );
  }

  // Offers then at three places: right after the condition of if/unless, after the values of a
  // when clause, and after the exception list of a rescue clause. The caret must be the last leaf
  // of that part or the first leaf of the following compound statement.
  private static class ThenCompletionFilter implements ElementFilter {
    public boolean isAcceptable(Object element, PsiElement context) {
      RPsiElement rContext = RubyPsiUtil.getCoveringRPsiElement(context);
      if (rContext == null) return false;
      PsiElement parent = rContext;
      for (;;) {
        parent = parent.getParent();
        if (parent instanceof RContainer) {
          return false;
        }
        // These values depend only on rContext, not on the current ancestor. The compound and its
        // previous non-whitespace sibling (skipping one error element) are the same on every
        // iteration.
        RCompoundStatement compound = PsiTreeUtil.getParentOfType(rContext, RCompoundStatement.class);
        if (compound == null) return false;
        PsiElement sibling = getPrevNotWhitespaceSibling(compound);
        if (sibling instanceof PsiErrorElement) {
          sibling = getPrevNotWhitespaceSibling(sibling);
        }

        if (parent instanceof RIfStatement || parent instanceof RUnlessStatement) {
          RCondition condition = PsiTreeUtil.getParentOfType(rContext, RCondition.class);
          // Inside the condition itself: then is offered only if the caret is its last leaf. The
          // condition's first child is excluded, so if th| alone does not produce then.
          if (condition != null && condition.getFirstChild() != rContext) {
            if (PsiTreeUtil.getDeepestLast(condition) == context) return true;
          }
          // The parser may have moved the word into the body. Example: for if x th the word is the
          // first leaf of the body compound and follows the RCondition sibling.
          return sibling instanceof RCondition &&
              PsiTreeUtil.getDeepestFirst(compound) == context;
        }

        if (parent instanceof RWhenCase) {
          return (sibling instanceof RExpression || sibling instanceof RListOfExpressions) &&
              PsiTreeUtil.getDeepestFirst(compound) == context;
        }
        // A caret word parsed as an argument of a call in a when list, as in when foo th. Here
        // then is offered when the caret is the last leaf of the ancestor currently examined.
        final RCall call = RCallNavigator.getByRArgument(rContext);
        if (call != null) {
          final PsiElement callParent = call.getParent();
          if (callParent instanceof RListOfExpressions && callParent.getParent() instanceof RWhenCase) {
            return PsiTreeUtil.getDeepestLast(parent) == context;
          }
        }

        // For rescue Err th or rescue Err => e th the previous sibling is the exception expression
        // or the variable list.
        if (parent instanceof RRescueBlock) {
          return (sibling instanceof RExpression || sibling instanceof RBlockArgumentList) &&
              PsiTreeUtil.getDeepestFirst(compound) == context;
        }
        if (parent == null || parent instanceof PsiFile) {
          return false;
        }
      }
    }

    public boolean isClassAcceptable(Class hintClass) {
      return true;
    }
  }

  // Registers then for if/unless, when and rescue clauses.
  private void addThenCompletion() {
    extend(CompletionType.BASIC,
        psiElement().withLanguage(RubyLanguage.INSTANCE).and(KEYWORD_AVAILABLE_FILTER_PATTERN)
            .andNot(AFTER_QUALIFIED_REFERENCE_PATTERN)
            .and(THEN_FILTER_PATTERN),
        new CompletionProvider<CompletionParameters>() {
          protected void addCompletions(@NotNull CompletionParameters parameters,
                                        @NotNull ProcessingContext context,
                                        @NotNull CompletionResultSet result) {
            addKeywords(parameters, result, TokenSet.create(kTHEN));
          }
        }
    );
  }

  // Offers do after a call, for while/until conditions, and for the collection in a for loop. It
  // also allows do where the parser took the partial word as a call's first argument.
  private static class DoCompletionFilter implements ElementFilter {
    /**
     * True when the element is the direct parent of the first leaf of the first argument of a
     * call's argument list. Example: in each d the word d is parsed as the first argument of each.
     */
    private static boolean isDoAfterCallWithNoArgs(@NotNull PsiElement element) {
      RListOfExpressions params = PsiTreeUtil.getParentOfType(element, RListOfExpressions.class);
      if (params == null) return false;
      final RPsiElement argument = params.getElements().get(0);
      if (!PsiTreeUtil.isAncestor(argument, element, false)) return false;
      PsiElement deepestFirst = PsiTreeUtil.getDeepestFirst(argument);
      if (deepestFirst.getParent() == element) {
        // An argument list that begins with a parenthesised expression, as in foo (d, is not
        // treated as a bare call.
        if (PsiTreeUtil.getDeepestFirst(params).getParent() instanceof RGroupedExpression) return false;
        RCall call = RCallNavigator.getByRListOfExpressions(params);
        if (call != null) {
          return true; // we are inside args list of the call
        }
      }
      return false;
    }

    public boolean isAcceptable(Object element, @Nullable PsiElement context) {
      RPsiElement rContext = RubyPsiUtil.getCoveringRPsiElement(context);
      if (rContext == null) return false;
      final RPsiElement parentStatement = RubyPsiUtil.getStatement(context);
      // Handles a statement that starts on its own line right after a call statement. The caret
      // must be the first leaf of the statement, which cannot already be a do-block call.
      if (parentStatement != null && !(parentStatement instanceof RDoBlockCall)) {
        PsiElement deepestFirstChild = PsiTreeUtil.getDeepestFirst(parentStatement);
        if (deepestFirstChild == context) {
          // separate line with call
          PsiElement prevSibling = RubyPsiUtil.getPrevSignificantSibling(parentStatement);
          if (prevSibling instanceof RPossibleCall) {
            return true;
          }
        }
      }
      PsiElement prevSibling = RubyPsiUtil.getPrevSignificantSibling(rContext);
      // Also covers the word that follows a possible call within the same statement.
      if (prevSibling instanceof RPossibleCall) return true; // cases: return result\nstuff
      if (isDoAfterCallWithNoArgs(rContext)) return true;
      PsiElement parent = rContext;
      for (;;) {
        parent = parent.getParent();
        if (parent instanceof RContainer) {
          return false;
        }
        // As in ThenCompletionFilter, these depend only on rContext and are the same on every
        // iteration.
        RCompoundStatement compound = PsiTreeUtil.getParentOfType(rContext, RCompoundStatement.class);
        if (compound == null) return false;
        PsiElement sibling = getPrevNotWhitespaceSibling(compound);
        if (sibling instanceof PsiErrorElement) {
          sibling = getPrevNotWhitespaceSibling(sibling);
        }

        if (parent instanceof RWhileStatement || parent instanceof RUntilStatement) {
          RCondition condition = PsiTreeUtil.getParentOfType(rContext, RCondition.class);
          // In while cond d the caret must be the last leaf of the condition. A word that is the
          // condition's first child is not a do position.
          if (condition != null && condition.getFirstChild() != rContext) {
            if (PsiTreeUtil.getDeepestLast(condition) == context) return true;
          }
          // The parser may put the word into the loop body. It is accepted when it is the body's
          // first leaf right after the condition.
          return sibling instanceof RCondition &&
              PsiTreeUtil.getDeepestFirst(compound) == context;
        }

        // accept in for expression(for i in arr.())
        if (parent instanceof RForStatement) {
          // A for statement without a parsed collection expression rejects do.
          RPsiElement expression = ((RForStatement) parent).getExpression();
          if (expression == null) return false;
          // Case(for i in list){}
          if (PsiTreeUtil.getDeepestLast(expression) == context) return true;
          // Case(for i in 
          // list){}
          return sibling instanceof RExpression && PsiTreeUtil.getDeepestFirst(compound) == context;            
        }

        if (parent == null || parent instanceof PsiFile) {
          return false;
        }
      }
    }

    public boolean isClassAcceptable(Class hintClass) {
      return true;
    }
  }

  // Uses the do-specific availability check instead of the general keyword one. It does not
  // exclude the modifier pattern, since do usually follows a finished expression.
  private void addDoCompletion() {
    extend(CompletionType.BASIC,
        psiElement().withLanguage(RubyLanguage.INSTANCE).and(DO_KEYWORD_AVAILABLE_FILTER_PATTERN)
            .andNot(AFTER_QUALIFIED_REFERENCE_PATTERN)
            .and(DO_FILTER_PATTERN),
        new CompletionProvider<CompletionParameters>() {
          protected void addCompletions(@NotNull CompletionParameters parameters,
                                        @NotNull ProcessingContext context,
                                        @NotNull CompletionResultSet result) {
            addKeywords(parameters, result, kDO_TOKEN_SET);
          }
        }
    );
  }

  // Accepts inside a def, class or module, or inside a loop, a conditional or a begin/end block.
  // Example: typing at top level of a file, with no such ancestor, offers no end.
  private static class EndCompletionFilter implements ElementFilter {
    public boolean isAcceptable(Object element, PsiElement context) {
      final RPsiElement rContext = RubyPsiUtil.getCoveringRPsiElement(context);
      if (rContext == null) return false;
      // The nearest of these ancestor kinds decides; all of them are Ruby PSI elements.
      RPsiElement parent = PsiTreeUtil
          .getParentOfType(rContext, RContainer.class, RLoopStatement.class, RConditionalStatement.class, RBeginEndBlockStatement.class);
      return (parent instanceof RMethod || parent instanceof RClass ||
          parent instanceof RModule || (parent != null && !(parent instanceof RContainer)));
    }

    public boolean isClassAcceptable(Class hintClass) {
      return true;
    }
  }

  private void addEndCompletion() {
    extend(CompletionType.BASIC,
        psiElement().withLanguage(RubyLanguage.INSTANCE).and(KEYWORD_AVAILABLE_FILTER_PATTERN)
            .andNot(AFTER_QUALIFIED_REFERENCE_PATTERN)
            .and(END_FILTER_PATTERN),
        new CompletionProvider<CompletionParameters>() {
          protected void addCompletions(@NotNull CompletionParameters parameters,
                                        @NotNull ProcessingContext context,
                                        @NotNull CompletionResultSet result) {
            addKeywords(parameters, result, TokenSet.create(kEND));
          }
        }
    );
  }

  // Symbols defined in a file named routes.rb are excluded from method name suggestions.
  private static boolean isRailsRouteRegistration(final Symbol candidate) {
    final PsiElement psiElement = candidate.getPsiElement();
    final PsiFile psiFile = psiElement == null ? null : psiElement.getContainingFile();
    return psiFile != null && psiFile.getName().equals("routes.rb");
  }

  // SMART completion right after def, or inside a method name that is not part of a symbol
  // literal. It suggests names of method-like members visible in the enclosing scope that the same
  // holder does not yet define.
  private void addMethodNameCompletion() {
    extend(CompletionType.SMART,
           StandardPatterns.or(psiElement().withLanguage(RubyLanguage.INSTANCE).afterLeaf("def"),
                               psiElement().withLanguage(RubyLanguage.INSTANCE).
                                 inside(RFName.class).andNot(psiElement().inside(RSymbol.class))),
                              new CompletionProvider<CompletionParameters>() {
      protected void addCompletions(@NotNull CompletionParameters parameters,
                                    @NotNull ProcessingContext context,
                                    @NotNull CompletionResultSet result) {
        PsiFile file = parameters.getOriginalFile();
        if (!(file instanceof RFile)) return;
        // The original file is searched at the same offset, so the method found is the real one
        // and not its completion copy. This lets the identity comparisons below work.
        final RMethod method = PsiTreeUtil.
          getParentOfType(file.findElementAt(parameters.getOffset()), RMethod.class);
        if (method == null) return;
        final RMethodHolder holder = PsiTreeUtil.getParentOfType(method, RMethodHolder.class);
        if (holder == null) return;
        final Symbol contextSymbol = SymbolUtil.getScopeContextWithCaching(method);
        if (contextSymbol == null) return;
        SymbolUtil.processMembers(contextSymbol, Symbol.Filter.byTypes(Types.METHODS_LIKE), method,
                            new Processor<Symbol>() {
            public boolean process(Symbol symbol) {
              String name = symbol.getName();
              final RMethod existingMethod = holder.findMethodByName(name);
              // A name is kept if the holder has no method of that name, or if the only one is the
              // method being edited. That way its current name still shows up.
              if (name != null && (existingMethod == null || existingMethod == method) && !isRailsRouteRegistration(symbol)) {
                final LookupElement element =
                    new RubyLookupElement(name, null, null, true, AllIcons.Nodes.Method, null);
                result.addElement(PrioritizedLookupElement.withPriority(element, RubyCompletionGrouping.BOLDED.getValue()));
              }
              return true;
            }
        });
        // initialize is always considered, even if no visible member has that name, unless a
        // different method of the holder already defines it.
        final RMethod initializeMethod = holder.findMethodByName("initialize");
        if (initializeMethod == null || initializeMethod == method) {
          final LookupElement initializeElement = new RubyLookupElement("initialize", null, null, true, AllIcons.Nodes.Method, null);
          result.addElement(PrioritizedLookupElement.withPriority(initializeElement, RubyCompletionGrouping.BOLDED.getValue()));
        }
      }
    });
  }

  // Inside a field holder and within a string literal or after a colon, as in attr_reader :na or
  // attr_reader "na". Arguments of attribute calls get names from ReferenceCompletionUtil.
  private void addAttrCompletion() {
    extend(CompletionType.BASIC,
        psiElement().withLanguage(RubyLanguage.INSTANCE).inside(RFieldHolder.class)
            .andOr(psiElement().inside(RStringLiteral.class),
                psiElement().afterLeaf(":")),
        new CompletionProvider<CompletionParameters>() {
          protected void addCompletions(@NotNull CompletionParameters parameters,
                                        @NotNull ProcessingContext context,
                                        @NotNull CompletionResultSet result) {
            PsiElement element = parameters.getPosition();
            RExpression expression = PsiTreeUtil.getParentOfType(element, RExpression.class);
            // The pattern ensures the position is inside a field holder, and the code assumes an
            // enclosing expression exists there.
            assert expression != null;
            RCall parent = RCallNavigator.getByRArgument(expression);
            // Only calls whose call type is a RubyAttrCallType qualify. Other calls with symbol or
            // string arguments get nothing here.
            if (parent == null || !(parent.getCallType() instanceof RubyAttrCallType)) return;
            ReferenceCompletionUtil.collectCompletionForAttrArgs(element, result);
          }
        }
    );
  }

  // Offers global variables only on the second and later invocations, and never for the right part
  // of a qualified reference such as obj.na.
  private void addGlobalVariablesCompletion() {
    extend(CompletionType.BASIC,
           psiElement().withLanguage(RubyLanguage.INSTANCE).inside(RExpression.class),
           new CompletionProvider<CompletionParameters>() {
             protected void addCompletions(@NotNull CompletionParameters parameters,
                                           @NotNull ProcessingContext context,
                                           @NotNull CompletionResultSet result) {
               if (parameters.getInvocationCount() < 2) return;
               final PsiElement position = parameters.getPosition();
               // Non-strict, so the caret leaf itself counts when it is a Ruby element.
               final RPsiElement parent = PsiTreeUtil.getNonStrictParentOfType(position, RPsiElement.class);
               if (parent != null && RReferenceNavigator.getReferenceByRightPart(parent) == null) {
                 RGlobalVariableReference.addGlobalVariableCompletions(parent.getProject(), result);
               }
             }
           });
  }

  private void addNamedArgumentsCompletion() {
    extend(CompletionType.BASIC,
        psiElement().withLanguage(RubyLanguage.INSTANCE).and(NAMED_ARGUMENT_FILTER_PATTERN),
        new NamedArgumentCompletionProvider()
    );
  }


  // Typing $, @ or : opens the popup at once, for global variables, instance/class variables and
  // symbols or ::. Any other character follows the default rules.
  public boolean invokeAutoPopup(@NotNull PsiElement position, char typeChar) {
    if (StringUtil.containsChar("$@:", typeChar)) return true;
    return super.invokeAutoPopup(position, typeChar);
  }

  // Runs before the registered providers. Each early return suppresses all Ruby completion at that
  // position, including reference variants.
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet originalResult) {
    final PsiElement element = parameters.getPosition();
    // Positions right after a number literal are skipped.
    if (RubyPsiUtil.isPsiAfterNumberLiteral(element)) return;
    if (RubyPsiUtil.isInArgumentDeclaration(element)) return;
    // Inside a rescue clause, only the body allows completion here; the exception list part yields
    // nothing from this contributor.
    if (ExceptionCompletionFilter.isInRescue(element) && !ExceptionCompletionFilter.isInRescueBody(element)) return;
    // Each reference at the caret is visited with its own result set. Only references that
    // implement PsiReferenceWithCompletion contribute, each with a fresh ProcessingContext.
    LegacyCompletionContributor.processReferences(parameters, originalResult, new PairConsumer<PsiReference, CompletionResultSet>() {
      @Override
      public void consume(PsiReference reference, final CompletionResultSet result) {
        if (reference instanceof PsiReferenceWithCompletion) {
          ((PsiReferenceWithCompletion)reference).addCompletions(parameters, new ProcessingContext(), result);
        }
      }
    });
    // Runs the providers registered in the constructor after the reference variants, and adds to
    // the same original result.
    super.fillCompletionVariants(parameters, originalResult);
  }

}
