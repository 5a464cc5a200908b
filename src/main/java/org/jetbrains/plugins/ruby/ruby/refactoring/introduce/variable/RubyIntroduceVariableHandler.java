package org.jetbrains.plugins.ruby.ruby.refactoring.introduce.variable;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeVariable;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.refactoring.RubyRefactoringUtil;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.IntroduceValidator;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.RubyIntroduceHandlerBase;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.RubyIntroduceSettings;

/**
 * Introduce Variable: the expression is assigned to a new local variable in a statement before
 * the first of the replaced occurrences, in the innermost statement list that holds all of them.
 */
public class RubyIntroduceVariableHandler extends RubyIntroduceHandlerBase {
  /**
   * The feature ID reuses this help ID, so usage statistics and help share one key.
   */
  public static final String HELP_ID = "refactoring.introduceVariable";

  /**
   * The statement list for a declaration used in both lists: the innermost one that holds both.
   */
  public static final BiFunction<RCompoundStatement, RCompoundStatement, RCompoundStatement> STANDARD_BODY_PRODUCER = (body1, body2) -> {
    for (PsiElement current = body1; current != null; current = current.getParent()) {
      if (current instanceof RCompoundStatement && PsiTreeUtil.isAncestor(current, body2, false)) {
        return (RCompoundStatement)current;
      }
    }
    // Reached only when no statement list above body1 holds body2; body1 is kept even though body2
    // lies outside it.
    return body1;
  };

  @Override
  protected String getHelpId() {
    return HELP_ID;
  }

  @Override
  protected String getTitle() {
    return RBundle.message("refactoring.introduce.variable.title");
  }

  @Override
  protected String getFeatureID() {
    return HELP_ID;
  }

  @Override
  protected IntroduceValidator createValidator(PsiElement element, List<PsiElement> occurrences) {
    return new MyValidator(element, occurrences);
  }

  /**
   * The occurrences are looked for in the scope of local variables that holds the expression.
   */
  @Override
  @Nullable
  protected RPsiElement getSearchScope(PsiElement element) {
    // Null when no scope holder encloses the element.
    return PsiTreeUtil.getParentOfType(element, ScopeHolder.class);
  }

  @Override
  protected PsiElement insertDeclaration(String name, PsiElement declaration, PsiElement expression,
                                         List<PsiElement> occurrences, boolean replaceAll) {
    return insertDeclaration(declaration, expression, occurrences, replaceAll, STANDARD_BODY_PRODUCER);
  }

  /**
   * Adds the declaration before the statement that holds the first occurrence; returns the added
   * declaration, or null when there is no statement list to put it in.
   */
  @Nullable
  public static PsiElement insertDeclaration(@NotNull PsiElement declaration,
                                             @NotNull PsiElement expression,
                                             @NotNull List<PsiElement> occurrences,
                                             boolean all,
                                             @NotNull BiFunction<? super RCompoundStatement, ? super RCompoundStatement, ? extends RCompoundStatement> bodyProducer) {
    Pair<RCompoundStatement, RPsiElement> place = getPlaceForDeclaration(expression, occurrences, all, bodyProducer);
    // Neither the expression nor any occurrence sits in a statement list, so nothing is inserted.
    if (place.first == null) return null;
    // With no anchor the declaration is appended at the end of the list.
    return place.second != null ? place.first.addBefore(declaration, place.second) : place.first.add(declaration);
  }

  /**
   * The statement list for the declaration and the statement of it that the declaration goes
   * before (null for the end of the list).
   */
  @NotNull
  public static Pair<RCompoundStatement, RPsiElement> getPlaceForDeclaration(@NotNull PsiElement expression,
                                                                             @NotNull List<PsiElement> occurrences,
                                                                             boolean all,
                                                                             @NotNull BiFunction<? super RCompoundStatement, ? super RCompoundStatement, ? extends RCompoundStatement> bodyProducer) {
    // The expression's own list is the starting point; occurrences widen it only when all of them
    // are replaced.
    RCompoundStatement body = PsiTreeUtil.getParentOfType(expression, RCompoundStatement.class);
    PsiElement first = expression;
    if (all) {
      for (PsiElement occurrence : occurrences) {
        RCompoundStatement occurrenceBody = PsiTreeUtil.getParentOfType(occurrence, RCompoundStatement.class);
        // The first occurrence that has a list supplies the body when the expression has none;
        // occurrences without a list never narrow it.
        if (body == null) {
          body = occurrenceBody;
        }
        else if (occurrenceBody != null) {
          body = bodyProducer.apply(body, occurrenceBody);
        }
        // The earliest occurrence wins, so the declaration comes before every replaced use.
        // Example: with the expression at offset 25 and occurrences at 40 and 12, first is the one
        // at 12.
        if (occurrence.getTextRange().getStartOffset() < first.getTextRange().getStartOffset()) {
          first = occurrence;
        }
      }
    }
    RPsiElement anchor = null;
    if (body != null) {
      // Climbs to the direct child of body that holds first. If first is not under body, the walk
      // ends at the root, no anchor is set and the declaration goes at the end.
      for (PsiElement current = first; current != null && current != body; current = current.getParent()) {
        // A direct child that is not an RPsiElement is not used as anchor; the walk then ends at
        // body with no anchor.
        if (current.getParent() == body && current instanceof RPsiElement) {
          anchor = (RPsiElement)current;
          break;
        }
      }
    }
    return Pair.create(body, anchor);
  }

  /**
   * A name is valid when it is a local variable name, not a keyword, and no variable of that name
   * is visible at the expression.
   */
  public static class MyValidator extends IntroduceValidator {
    @Nullable
    private Set<String> myVisibleNames;

    public MyValidator(PsiElement element, List<PsiElement> occurrences) {
      super(element, occurrences);
    }

    @Override
    @Nullable
    public String check(RubyIntroduceSettings settings) {
      // Reports only a clash with a visible variable; the keyword and identifier rules are in
      // isNameValid.
      return checkPossibleName(settings.getName());
    }

    @Override
    protected boolean isNameValid(String name) {
      // Identifier-shaped keywords are still refused.
      return name != null && !RubyRefactoringUtil.KEYWORDS.contains(name) && TextUtil.isIdentifier(name);
    }

    @Override
    @Nullable
    public String checkPossibleName(String name) {
      // The visible names are gathered on the first check and reused afterwards, so variables
      // added later are not seen by this validator.
      if (myVisibleNames == null) {
        Set<String> names = new HashSet<>();
        for (ScopeVariable variable : ScopeUtil.collectScopeVariables(myElement)) {
          names.add(variable.getName());
        }
        myVisibleNames = names;
      }
      // Null means the name is free.
      return myVisibleNames.contains(name) ? RBundle.message("refactoring.introduce.variable.exists", name) : null;
    }
  }
}
