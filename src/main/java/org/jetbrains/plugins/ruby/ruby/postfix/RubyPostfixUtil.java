/*
 * Builds the expression selectors the Ruby templates use to decide which expressions a postfix key
 * can wrap. Both kinds of selector gather, through getAllExpressionsAtOffset, the chain of
 * RExpression ancestors around the character before the caret, innermost first. One kind offers
 * the whole chain and the other only its outermost element. In unit test mode, an index stored on
 * the document with chooseExprCount narrows the full chain to a single expression.
 */
package org.jetbrains.plugins.ruby.ruby.postfix;

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateExpressionSelector;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateExpressionSelectorBase;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class RubyPostfixUtil {
  /**
   * The index is stored as user data on the Document, so it stays with that document until it is
   * set again.
   */
  private static final Key<Integer> CHOOSE_EXPR_COUNT = Key.create("CHOOSE_EXPR_COUNT");

  public static final String RUBY_POSTFIX_TEMPLATE_GROUP = "Ruby postfix templates";

  /**
   * In unit test mode, makes selectorAllExpressionsWithCurrentOffset() select only the expression
   * with the given index.
   */
  public static void chooseExprCount(int exprNumber, @NotNull Document document) {
    document.putUserData(CHOOSE_EXPR_COUNT, exprNumber);
  }

  @Nullable
  public static Integer getExprCount(@NotNull Document document) {
    return document.getUserData(CHOOSE_EXPR_COUNT);
  }

  @NotNull
  public static PostfixTemplateExpressionSelector selectorTopmost() {
    return selectorTopmost(Conditions.alwaysTrue());
  }

  @NotNull
  public static PostfixTemplateExpressionSelector selectorAllExpressionsWithCurrentOffset() {
    return selectorAllExpressionsWithCurrentOffset(Conditions.alwaysTrue());
  }

  @NotNull
  public static PostfixTemplateExpressionSelector selectorAllExpressionsWithCurrentOffset(@NotNull Condition<PsiElement> additionalFilter) {
    return new PostfixTemplateExpressionSelectorBase(additionalFilter) {
      @Override
      protected List<PsiElement> getNonFilteredExpressions(@NotNull PsiElement context,
                                                           @NotNull Document document,
                                                           int offset) {

        // Looks at the character just before the offset, so an expression that ends right at the
        // caret is still found.
        List<PsiElement> expressions = getAllExpressionsAtOffset(context.getContainingFile(), offset - 1);

        //allow only one expression to be chosen while running tests
        Integer exprCount = getExprCount(document);
        // The index is applied only when it is within range. For a chain [a, a.b, a.b.c], an index
        // of 1 yields just [a.b], while an index of 3 or more leaves the full list.
        if (ApplicationManager.getApplication().isUnitTestMode() && exprCount != null && expressions.size() > exprCount) {
          return ContainerUtil.immutableSingletonList(expressions.get(exprCount));
        }

        return expressions;
      }
    };
  }

  @NotNull
  public static PostfixTemplateExpressionSelector selectorTopmost(@NotNull Condition<PsiElement> expressionsFilter) {
    return new PostfixTemplateExpressionSelectorBase(expressionsFilter) {
      @Override
      protected List<PsiElement> getNonFilteredExpressions(@NotNull PsiElement context,
                                                           @NotNull Document document,
                                                           int offset) {
        List<PsiElement> expressionsInRange = getAllExpressionsAtOffset(context.getContainingFile(), offset - 1);
        // The chain runs from innermost to outermost, so the last item is the topmost expression.
        // An empty chain gives an empty list rather than a list holding null.
        return ContainerUtil.createMaybeSingletonList(ContainerUtil.getLastItem(expressionsInRange));
      }
    };
  }

  /**
   * Traverse PSI tree up and add all enclosing expressions into one list, stopping at the compound statement.
   */
  @NotNull
  public static List<PsiElement> getAllExpressionsAtOffset(PsiFile file, int offset) {
    List<PsiElement> expressions = new ArrayList<>();
    // The walk starts at the nearest RExpression strictly above the leaf at the offset. If there
    // is none, the loop below adds nothing and an empty list is returned.
    PsiElement element = PsiTreeUtil.getParentOfType(PsiUtilCore.getElementAtOffset(file, offset), RExpression.class);
    // Each step records the current expression and climbs to the next strictly enclosing
    // RExpression. It stops before an RCompoundStatement, which is never added, or when no
    // ancestor remains.
    while (!(element instanceof RCompoundStatement)) {

      if (element != null) {
        expressions.add(element);
      }

      element = PsiTreeUtil.getParentOfType(element, RExpression.class, true);
      if (element == null) {
        break;
      }
    }
    return expressions;
  }

  @NotNull
  public static PostfixTemplateExpressionSelector selectorIdentifier(){
    // Uses the same chain as above, filtered down to identifiers; selectorSymbol below does the
    // same for symbols.
    return selectorAllExpressionsWithCurrentOffset(element -> element instanceof RIdentifier);
  }

  @NotNull
  public static PostfixTemplateExpressionSelector selectorSymbol(){
    return selectorAllExpressionsWithCurrentOffset(element -> element instanceof RSymbol);
  }
}
