/*
 * Reports Ruby argument values that a parameter-definition reference judges wrong: symbols,
 * strings, hash lists, arrays and interpolated strings. Each visit method funnels into
 * inspectElement. It looks up a ParamDefReference on the element and asks it to inspect itself. A
 * PROBLEM or NOT_APPLICABLE result becomes a problem registered on the element the result names.
 * Three public static predicates sort elements into primitive, probably acceptable and composite
 * groups.
 */
package org.jetbrains.plugins.ruby.rails.inspections.paramdefs;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefReference;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RFloatConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RIntegerConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementWithParamDefPseudoReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;

public class ParamDefResolveVisitor extends RubyInspectionVisitor {
  public ParamDefResolveVisitor(@NotNull ProblemsHolder holder) {super(holder);}

  @Override
  protected void registerProblem(PsiElement element, String message) {
    // Reports made through this two-argument form are highlighted like unresolved symbols.
    super.registerProblem(element, message, ProblemHighlightType.LIKE_UNKNOWN_SYMBOL);
  }

  @Override
  public void visitRSymbol(RSymbol rSymbol) {
    inspectElement(rSymbol, false);
  }

  @Override
  public void visitRStringLiteral(@NotNull RStringLiteral rStringLiteral) {
    inspectElement(rStringLiteral, false);
  }

  @Override
  public void visitRAssocList(RAssocList rAssocList) {
    inspectElement(rAssocList, false);
  }

  @Override
  public void visitRArray(RArray array) {
    inspectElement(array, false);
  }


  @Override
  public void visitRDStringLiteral(@NotNull RStringLiteral rDStringLiteral) {
    // Passes true only when the string contains #{...} substitutions, whose text is known only at
    // runtime.
    inspectElement(rDStringLiteral, rDStringLiteral.hasExpressionSubstitutions());
  }

  private void inspectElement(PsiElement psiElement,
                              boolean isDynamicallyGeneratedValue) // useful for checking interpolated strings
  {
    final ParamDefReference paramDefReference = findParamDefReference(psiElement);
    if (paramDefReference == null) return;
    // The reference lookup, with its cancellation check, still runs for dynamic values, but such
    // values are never inspected or reported.
    if (isDynamicallyGeneratedValue) return;

    final InspectionResult inspectionResult = paramDefReference.inspect();
    final InspectionResult.Type resultType = inspectionResult.getType();
    // Only these two result types produce a report; any other type leaves the element unmarked.
    if (resultType == InspectionResult.Type.PROBLEM || resultType == InspectionResult.Type.NOT_APPLICABLE) {
      final String description = inspectionResult.getProblemDescription();
      final LocalQuickFix[] quickFixes = inspectionResult.getQuickFixes();
      final ProblemHighlightType highlightType = inspectionResult.getHighlightingType();
      // The problem is registered on the element the result names, which need not be the visited
      // one.
      final PsiElement affectedPsiElement = inspectionResult.getAffectedPsiElement();

      // A null description falls back to the generic unexpected-value bundle message; capitalizing
      // then turns, for example, "unknown option" into "Unknown option".
      final String msg = StringUtil.notNullize(description, RBundle.message("inspection.paramdef.unexpected.param.value"));
      final String capitalizedMsg = StringUtil.capitalize(msg);

      // Without quick fixes, the result's own highlight type is used, or GENERIC_ERROR_OR_WARNING
      // when it is null; with fixes, the overload taking fixes is called and the result's
      // highlight type is not passed.
      if (quickFixes.length == 0) {
        registerProblem(affectedPsiElement,
                        capitalizedMsg,
                        highlightType != null ? highlightType : ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
      }
      else {
        registerProblem(affectedPsiElement, capitalizedMsg, quickFixes);
      }
    }
  }

  /**
   * True for values fully written in the source: symbols, strings without interpolation, integers
   * and floats.
   */
  public static boolean isPrimitiveElement(PsiElement element) {
    return (element instanceof RSymbol) ||
           (element instanceof RStringLiteral && !((RStringLiteral)element).hasExpressionSubstitutions()) ||
           (element instanceof RIntegerConstant) ||
           (element instanceof RFloatConstant);
  }

  /**
   * True for values decided at runtime: constants, interpolated strings, possible calls and
   * fields.
   */
  public static boolean isProbablyAcceptable(PsiElement element) {
    return (element instanceof RConstant) ||
           (element instanceof RStringLiteral && ((RStringLiteral)element).hasExpressionSubstitutions()) ||
           (element instanceof RPossibleCall) ||
           (element instanceof RField);
  }

  /**
   * Hash pairs and arrays, which hold further values inside them.
   */
  public static boolean isCompositeElement(PsiElement element) {
    return (element instanceof RAssoc) ||
           (element instanceof RArray);
  }

  @Nullable
  private static ParamDefReference findParamDefReference(final PsiElement psiElement) {
    // Lets the IDE abort a long inspection pass before any reference work starts.
    ProgressManager.checkCanceled();

    // Real references are tried first, in order; the first ParamDefReference found is returned.
    final PsiReference[] references = psiElement.getReferences();
    for (PsiReference reference : references) {
      if (reference instanceof ParamDefReference) {
        return (ParamDefReference)reference;
      }
    }
    // Pseudo references come from getReferenceEx(false) and are cached on the element with the
    // element as dependency, so the cache is dropped when it changes; a result that is not a
    // ParamDefReference is cached as null.
    if (psiElement instanceof RPsiElementWithParamDefPseudoReference) {
      return CachedValuesManager.getCachedValue(psiElement, () -> {
        final PsiReference reference = ((RPsiElementWithParamDefPseudoReference)psiElement).getReferenceEx(false);
        return CachedValueProvider.Result.create(reference instanceof ParamDefReference ? (ParamDefReference)reference : null, psiElement);
      });
    }
    return null;
  }

}
