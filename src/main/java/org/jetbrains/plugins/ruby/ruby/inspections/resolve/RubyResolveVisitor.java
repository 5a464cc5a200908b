/*
 * Checks qualified references as the inspection visitor walks the tree. Each dot or colon
 * reference first goes to the base visitor. Then its target is resolved against the receiver's
 * type, and a problem is registered on the referenced name when no result fits. The
 * warnImplicitResults flag, fixed at construction, decides whether results that exist but are all
 * invalid also count as a problem.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.resolve;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RQualifiedReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;

/**
 * Reports a name after a receiver (obj.name, Mod::Name) that the receiver's known type does not
 * have; with warnImplicitResults, also names that resolve only to guesses (invalid results).
 * Receivers of unknown type are not judged.
 */
public class RubyResolveVisitor extends RubyInspectionVisitor {
  private final boolean myWarnImplicitResults;

  public RubyResolveVisitor(@NotNull ProblemsHolder holder, boolean warnImplicitResults) {
    super(holder);
    myWarnImplicitResults = warnImplicitResults;
  }

  @Override
  public void visitRDotReference(RDotReference reference) {
    // The base visit runs first, so the resolve check is added after its handling instead of
    // replacing it.
    super.visitRDotReference(reference);
    checkReference(reference);
  }

  @Override
  public void visitRColonReference(RColonReference reference) {
    super.visitRColonReference(reference);
    checkReference(reference);
  }

  private void checkReference(@NotNull RReference element) {
    PsiReference psiReference = element.getReference();
    // Only qualified references have a receiver type to ask, so any other reference is skipped.
    if (!(psiReference instanceof RQualifiedReference)) return;
    RQualifiedReference reference = (RQualifiedReference)psiReference;
    RType type = reference.getRefObjectType();
    if (!type.isTyped()) return;

    ResolveResult[] results = reference.multiResolve(false);
    // The flag turns true once any single result is valid, and |= keeps it true after that. For
    // example, results [invalid, valid] give true, so no weak warning is shown.
    boolean anyValid = false;
    for (ResolveResult result : results) {
      anyValid |= result.isValidResult();
    }
    String name = reference.getCanonicalText();
    // The message uses the presentable name and falls back to the plain type name when that is
    // null.
    String typeName = type.getPresentableName() != null ? type.getPresentableName() : type.getName();
    // Having no result at all is always reported at the normal level, whatever the flag. Results
    // that exist but are all invalid only give a weak warning, and only when the flag is on.
    if (results.length == 0) {
      myHolder.registerProblem(reference.getRefValue(), RBundle.message("inspection.resolve.cannot.find.in.type", name, typeName),
                               ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
    }
    else if (!anyValid && myWarnImplicitResults) {
      myHolder.registerProblem(reference.getRefValue(), RBundle.message("inspection.resolve.cannot.find.in.type", name, typeName),
                               ProblemHighlightType.WEAK_WARNING);
    }
  }
}
