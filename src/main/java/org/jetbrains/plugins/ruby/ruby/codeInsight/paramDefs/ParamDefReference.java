/*
 * Resolves, inspects, renames and completes a string or symbol argument of a method call using one
 * or more ParamDef candidates, plus the reference the element would otherwise have, if any. Every
 * operation consults the candidates with the shared call context; resolution and completion also
 * use the original reference. collectSummary merges several inspection outcomes into one result
 * with a fixed precedence.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.codeInsight.completion.CompletionData;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.PsiReferenceWithCompletion;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.StringOrSymbolReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class ParamDefReference extends StringOrSymbolReference {

  /**
   * Order matters: the first candidate that resolves wins, and the first one is the default in
   * findMatchingVariant, which reads index 0 and so fails on an empty list.
   */
  private final @NotNull List<? extends ParamDef> myVariants;
  private final @NotNull RubyCallArgumentContext myContext;

  /**
   * Fallback for resolution and an extra source of completion variants.
   */
  private final @Nullable PsiReference myOriginalRef;

  public ParamDefReference(@NotNull final RPsiElement element,
                           @NotNull final List<? extends ParamDef> variants,
                           @NotNull final RubyCallArgumentContext context,
                           @Nullable final PsiReference originalRef) {
    super(element, element);
    myVariants = variants;
    myContext = context;
    myOriginalRef = originalRef;
  }

  @Override
  public @NotNull ResolveResult[] multiResolveInner(boolean incompleteCode) {
    // The first candidate yielding any targets wins; later candidates are not consulted.
    for (ParamDef def : myVariants) {
      final List<PsiElement> results = def.multiResolve(myContext);
      if (!results.isEmpty()) {
        return PsiElementResolveResult.createResults(results);
      }
    }
    // Reached only when no candidate resolves.
    if (myOriginalRef != null) {
      final PsiElement referencedElement = myOriginalRef.resolve();
      return referencedElement != null
             ? PsiElementResolveResult.createResults(new PsiElement[] {referencedElement})
             : ResolveResult.EMPTY_ARRAY;
    } else {
      return ResolveResult.EMPTY_ARRAY;
    }
  }

  public @NotNull InspectionResult inspect() {
    final List<InspectionResult> problems = new ArrayList<>();
    for (ParamDef def : myVariants) {
      final InspectionResult result = def.inspectReference(myContext);
      // A single candidate's result is returned whatever it is; with several, the first OK result
      // is returned at once and non-OK ones are collected. For example, candidates giving PROBLEM
      // then OK return the OK result, while PROBLEM then NOT_APPLICABLE become one warning.
      if (result.getType() != InspectionResult.Type.OK && myVariants.size() != 1) {
        problems.add(result);
      } else {
        return result;
      }
    }
    // With no candidates the list is empty and collectSummary throws IllegalArgumentException.
    return collectSummary(myContext, problems);
  }

  @Override
  public @NotNull String getCanonicalText() {
    // The slice of the element's text covered by the reference range.
    return getRangeInElement().substring(getElement().getText());
  }

  @Override
  public @Nullable PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    //find matching for element name def variant
    final ParamDef def = findMatchingVariant();
    // The chosen candidate computes the new text; a null or empty result leaves the element
    // unchanged and returns null.
    final String result = def.handleRename(myContext, newElementName);
    if (!StringUtil.isEmpty(result)) {
      return rename(getStringOrSymbol(), result);
    } else {
      return null;
    }
  }

  /**
   * Picks the first candidate that inspects OK, else the last one highlighted LIKE_UNKNOWN_SYMBOL
   * (each such match overwrites the earlier), else the first; with a single candidate no
   * inspection is run.
   */
  public @NotNull ParamDef findMatchingVariant() {
    if (myVariants.size() > 1) {
      ParamDef warning = null;
      for (ParamDef def : myVariants) {
        final InspectionResult result = def.inspectReference(myContext);
        if (result.getType() == InspectionResult.Type.OK) {
          return def;
        } else if (result.getHighlightingType() == ProblemHighlightType.LIKE_UNKNOWN_SYMBOL) {
          warning = def;
        }
      }
      if (warning != null) {
        return warning;
      }
    }

    return myVariants.get(0);
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    final ParamDef def = findMatchingVariant();
    // Only null suppresses the rename here, so an empty string is still applied.
    final String result = def.handleBindToElement(myContext, element);
    if (result != null) {
      return rename(getStringOrSymbol(), result);
    } else {
      return null;
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // Superclass state must match as well as the candidates, context and original reference.
    if (!super.equals(o)) return false;
    ParamDefReference that = (ParamDefReference) o;
    return Objects.equals(myVariants, that.myVariants) &&
           Objects.equals(myContext, that.myContext) &&
           Objects.equals(myOriginalRef, that.myOriginalRef);
  }

  @Override
  public int hashCode() {
    //noinspection SuperClassHashcodeReferenced
    return Objects.hash(super.hashCode(), myVariants, myContext, myOriginalRef);
  }

  @Override
  public void addCompletions(@NotNull final CompletionParameters parameters,
                             final ProcessingContext context,
                             @NotNull final CompletionResultSet result) {

    // Every candidate adds its own variants, not just the matching one.
    for (ParamDef def : myVariants) {
      def.processVariants(myContext, result);
    }

    // An original reference that supports completion adds its entries itself; otherwise its plain
    // variants are converted to lookup items, skipping nulls.
    if (myOriginalRef instanceof PsiReferenceWithCompletion) {
      ((PsiReferenceWithCompletion)myOriginalRef).addCompletions(parameters, context, result);
    } else if (myOriginalRef != null) {
      final Object[] variants = myOriginalRef.getVariants();
      for (Object variant : variants) {
        if (variant != null) {
          result.addElement(CompletionData.objectToLookupItem(variant));
        }
      }
    }
  }

  @Override
  public boolean isSoft() {
    // Always hard regardless of candidates; optionality is reported separately through isOptional.
    return false;
  }

  public boolean isOptional() {
    // Optional as soon as any candidate is optional.
    for (ParamDef def : myVariants) {
      if (def.isOptional()) {
        return true;
      }
    }

    return false;
  }

    /**
     * Sorts results into buckets: every PROBLEM and NOT_APPLICABLE result is kept, but only the
     * first PROBABLY_OK and first IGNORED; OK results match no case and are dropped.
     */
    static InspectionResult collectSummary(final RubyCallArgumentContext context, final List<? extends InspectionResult> allResults) {
        final List<InspectionResult> problems = new ArrayList<>();
        final List<InspectionResult.NotApplicableInspectionResult> n_a = new ArrayList<>();
        InspectionResult probably_ok = null;
        InspectionResult ignored = null;
        for (InspectionResult result : allResults) {
            switch (result.getType()) {
                case PROBABLY_OK:
                    if (probably_ok == null) {
                        probably_ok = result;
                    }
                    break;
                case PROBLEM:
                    problems.add(result);
                    break;
                case NOT_APPLICABLE:
                    // The cast relies on NOT_APPLICABLE results being
                    // NotApplicableInspectionResult instances.
                    n_a.add((InspectionResult.NotApplicableInspectionResult)result);
                    break;
                case IGNORED:
                    if (ignored == null) {
                        ignored = result;
                    }
                    break;
            }
        }
        return collectSummary(context, problems, n_a, probably_ok, ignored);
    }

    public static InspectionResult collectSummary(final RubyCallArgumentContext context,
                                                   final List<? extends InspectionResult> problems,
                                                   final List<? extends InspectionResult.NotApplicableInspectionResult> n_a,
                                                   final InspectionResult probably_ok,
                                                   final InspectionResult ignored) {
        // Precedence is IGNORED, then PROBABLY_OK, then not-applicable-only, then a warning
        // combining the rest; for example one PROBLEM and two NOT_APPLICABLE give a warning of
        // three entries, problem first.
        if (ignored != null) {
            return ignored;
        }
        if (probably_ok != null) {
            return probably_ok;
        }
        if (n_a.size() > 0 && problems.size() == 0) {
            return InspectionResult.createResultByNotApplicables(n_a.toArray(new InspectionResult.NotApplicableInspectionResult[0]));
        } else if (problems.size() > 0 || n_a.size() > 0) {
            final List<InspectionResult> problemsAndNAs = new ArrayList<>();
            problemsAndNAs.addAll(problems);
            problemsAndNAs.addAll(n_a);
            return InspectionResult.createWarningResult(problemsAndNAs.toArray(new InspectionResult[0]));
        } else {
            // Nothing collected, for instance an empty input list, is treated as a malformed
            // definition for the call.
            throw new IllegalArgumentException("Invalid param def description for call :" + context.getCall().getName());
        }

    }
}
