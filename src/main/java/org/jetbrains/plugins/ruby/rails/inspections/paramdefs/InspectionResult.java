/*
 * Holds the outcome of checking one param value against a ParamDef: the element to highlight, a
 * `Type`, an optional description and highlight type, and quick fixes. Static factories build
 * every instance, and each factory for a problem result fixes the highlight type to
 * `LIKE_UNKNOWN_SYMBOL`. `NotApplicableInspectionResult` keeps the expected alternatives and turns
 * them into an "X or Y expected" description. Several of these can be merged by
 * `createResultByNotApplicables`. `AggregatedInsResult` merges several results into one problem
 * anchored on the first result's element, joining their descriptions and concatenating their
 * fixes.
 */
package org.jetbrains.plugins.ruby.rails.inspections.paramdefs;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;

public class InspectionResult {

  public enum Type {
    OK,
    PROBABLY_OK,
    PROBLEM,
    NOT_APPLICABLE,
    IGNORED
  }

  /**
   * When a factory passes no fixes, the varargs constructor stores an empty array, so this field
   * is never null.
   */
  private final @NotNull LocalQuickFix[] myQuickFixes;
  private final @Nullable String myProblemDescription;
  private final @Nullable ProblemHighlightType myHighlightingType;
  private final @NotNull PsiElement myAffectedPsiElement;
  private final @NotNull Type myType;


  private InspectionResult(@NotNull PsiElement affectedPsiElement,
                           @Nullable ProblemHighlightType highlightingType,
                           @NotNull Type type,
                           @Nullable String problemDescription,
                           @NotNull LocalQuickFix... quickFixes) {
    myQuickFixes = quickFixes;
    myProblemDescription = problemDescription;
    myHighlightingType = highlightingType;
    myAffectedPsiElement = affectedPsiElement;
    myType = type;
  }

  /**
   * Despite the name, this gives a `PROBLEM` type but leaves both the description and the
   * highlight type null.
   */
  public static InspectionResult createEmptyResult(@NotNull PsiElement affectedElement) {
    return new InspectionResult(affectedElement, null, Type.PROBLEM, null);
  }

  public static InspectionResult createOkResult(@NotNull PsiElement affectedElement) {
    return new InspectionResult(affectedElement, null, Type.OK, null);
  }

  public static InspectionResult createIgnoredResult(@NotNull PsiElement affectedElement) {
    return new InspectionResult(affectedElement, null, Type.IGNORED, null);
  }

  public static InspectionResult createProbablyAcceptibleResult(@NotNull PsiElement affectedElement) {
    return new InspectionResult(affectedElement, null, Type.PROBABLY_OK, null);
  }

  public static InspectionResult createWarningResult(@NotNull PsiElement affectedElement, @NotNull String description) {
    // No fixes are passed, so the varargs parameter becomes an empty array.
    return createWarningResultWithFixes(affectedElement, description);
  }

  public static InspectionResult createNotApplicableResult(@NotNull PsiElement affectedElement,
                                                           @NotNull String... expectations) {
    return new NotApplicableInspectionResult(affectedElement, expectations);
  }

  public static InspectionResult createResultByNotApplicables(@NotNull NotApplicableInspectionResult... results) {
    List<String> expectations = new ArrayList<>();
    for (NotApplicableInspectionResult result : results) {
      expectations.addAll(result.getExpectations());
    }
    // At least one result is required because the element comes from `results[0]`. Expectations
    // are concatenated in argument order, and any duplicates are only dropped later when the
    // description is built.
    return new NotApplicableInspectionResult(results[0].getAffectedPsiElement(), ArrayUtilRt.toStringArray(expectations));
  }

  /**
   * Creates default warning result, complaining about param value not corresponding to stated ParamDef.
   *
   * @param affectedElement where the warning is shown
   * @return the InspectionResult with warning
   */
  public static InspectionResult createDefaultWarningResult(@NotNull PsiElement affectedElement) {
    return createWarningResultWithFixes(affectedElement, RBundle.message("inspection.paramdef.unexpected.param.value"));
  }

  public static InspectionResult createWarningResultWithFix(@NotNull PsiElement affectedElement,
                                                            @NotNull String description,
                                                            @Nullable LocalQuickFix quickFix) {
    // Passing a null fix straight into the varargs would store the array `{null}`. Branching here
    // keeps the fix array empty instead.
    if (quickFix == null) {
      return new InspectionResult(affectedElement, ProblemHighlightType.LIKE_UNKNOWN_SYMBOL, Type.PROBLEM, description);
    }
    return new InspectionResult(affectedElement, ProblemHighlightType.LIKE_UNKNOWN_SYMBOL, Type.PROBLEM, description, quickFix);
  }

  public static InspectionResult createWarningResultWithFixes(@NotNull PsiElement affectedElement,
                                                              @NotNull String description,
                                                              @NotNull LocalQuickFix... quickFixes) {
    return new InspectionResult(affectedElement, ProblemHighlightType.LIKE_UNKNOWN_SYMBOL, Type.PROBLEM, description, quickFixes);
  }

  public static InspectionResult createWarningResult(@NotNull InspectionResult... results) {
    // Merges the given results into one problem. It needs at least one result, because the merged
    // result takes its affected element from the first one.
    return new AggregatedInsResult(Type.PROBLEM, ProblemHighlightType.LIKE_UNKNOWN_SYMBOL, results);
  }

  public @NotNull LocalQuickFix[] getQuickFixes() {
    return myQuickFixes;
  }

  public @Nullable String getProblemDescription() {
    return myProblemDescription;
  }

  public @Nullable ProblemHighlightType getHighlightingType() {
    return myHighlightingType;
  }

  public @NotNull PsiElement getAffectedPsiElement() {
    return myAffectedPsiElement;
  }

  public @NotNull Type getType() {
    return myType;
  }

  @Override
  public String toString() {
    return "InspectionResult[type=" + myType + ", description=" + myProblemDescription + "]";
  }

  /**
   * The values are de-duplicated through a `HashSet`, so the output order follows set iteration,
   * not argument order. For example, `"a", "b", "a", "c"` leaves three values, joined like "a, b
   * or c" in some order. A single value comes back as is, and no values give "".
   */
  private static String collectAlternatives(String... expectations) {
    Set<String> descriptionsSet = new HashSet<>();
    ContainerUtil.addAll(descriptionsSet, expectations);

    String[] descs = ArrayUtilRt.toStringArray(descriptionsSet);
    StringBuilder buff = new StringBuilder();
    for (int i = 0; i < descs.length; i++) {
      // Only the last item of two or more gets " or "; every other item after the first gets ", ".
      if (i > 0 && i == descs.length - 1) {
        buff.append(" or ");
      }
      else if (i != 0) {
        buff.append(", ");
      }
      buff.append(descs[i]);
    }
    return buff.toString();
  }

  public static class NotApplicableInspectionResult extends InspectionResult {
    private final List<String> myExpectations;

    private NotApplicableInspectionResult(@NotNull PsiElement affectedPsiElement, @Nullable String... expectations) {
      // For example, expectations `"string", "symbol"` give "string or symbol expected", with the
      // two words in set order.
      super(affectedPsiElement, ProblemHighlightType.LIKE_UNKNOWN_SYMBOL, Type.NOT_APPLICABLE, collectAlternatives(expectations) + " expected");
      // Unlike the description, this list keeps duplicates and argument order, which
      // `createResultByNotApplicables` relies on when it merges results.
      myExpectations = Arrays.asList(expectations);
    }

    public List<String> getExpectations() {
      return myExpectations;
    }
  }

  private static class AggregatedInsResult extends InspectionResult {

    private AggregatedInsResult(@NotNull Type type, ProblemHighlightType highlightingType, InspectionResult... results) {
      // Description and fixes are computed from all results before the superclass constructor
      // runs, which is why both helpers are static.
      super(results[0].getAffectedPsiElement(), highlightingType, type, gatherDescription(results), gatherQuickFixes(results));
    }

    private static String gatherDescription(InspectionResult... results) {
      List<String> descriptions = new ArrayList<>();
      for (InspectionResult result : results) {
        descriptions.add(result.getProblemDescription());
      }
      // Descriptions are de-duplicated and joined the same way as expectations, e.g. two results
      // saying "x expected" and "y expected" become "x expected or y expected".
      return collectAlternatives(ArrayUtilRt.toStringArray(descriptions));
    }

    private static LocalQuickFix[] gatherQuickFixes(InspectionResult... results) {
      List<LocalQuickFix> fixes = new ArrayList<>();
      for (InspectionResult result : results) {
        ContainerUtil.addAll(fixes, result.getQuickFixes());
      }
      // Fixes are kept in result order, and duplicates are not removed.
      return fixes.toArray(LocalQuickFix.EMPTY_ARRAY);
    }
  }
}
