/*
 * Flags Ruby code that overrides or uses Java methods marked deprecated, and highlights it as
 * deprecated. A fresh visitor per problems holder takes two routes: Ruby method definitions are
 * checked against the super methods found for them, while dot references, colon references, calls
 * and identifiers are resolved to a symbol whose element must be a Java method. Both routes share
 * one deprecation test and report through the same holder.
 */
package org.jetbrains.plugins.ruby.jruby.inspections;

import com.intellij.codeInsight.daemon.impl.analysis.HighlightMessageUtil;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDocCommentOwner;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.impl.PsiImplUtil;

import java.util.Collection;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RReferenceNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.search.overriden.RubySuperMethodsSearch;

public class JRubyDeprecatedJavaMethodUsageInspection extends RubyInspection {
  /**
   * Stable identifier returned by getShortName, kept apart from the localized display name.
   */
  @NonNls
  private static final String SHORT_NAME = "JRubyDeprecatedJavaMethodUsageInspection";

  @Override
  @NotNull
  @Nls
  public String getGroupDisplayName() {
    return RBundle.message("inspection.group.jruby.name");
  }

  @NotNull
  @Nls
  public String getDisplayName() {
    return RBundle.message("inspection.jruby.deprecated.java.method.name");
  }

  @Override
  @NotNull
  @NonNls
  public String getShortName() {
    return SHORT_NAME;
  }

  public boolean isEnabledByDefault() {
    return true;
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new JRubyDeprecatedJavaMethodVisitor(holder);
  }

  private static class JRubyDeprecatedJavaMethodVisitor extends RubyInspectionVisitor {
    JRubyDeprecatedJavaMethodVisitor(ProblemsHolder holder) {
      super(holder);
    }

    @Override
    public void visitRMethod(RMethod rMethod) {
      // The search can return non-Java elements too, which is why each result is filtered to
      // PsiMethod below.
      final Collection<PsiElement> superMethods = RubySuperMethodsSearch.search(rMethod).findAll();
      RArgumentList arguments = rMethod.getArgumentList();
      // A method with no argument list takes no arguments, so its arity is zero.
      final int argumentsCount = arguments == null ? 0 : arguments.getArguments().size();
      for (PsiElement superMethod : superMethods) {
        if (!(superMethod instanceof PsiMethod)) continue;

        if (isDeprecated(superMethod)) {
          // only an override with the same arity as the deprecated Java method is reported
          int paramsCount = ((PsiMethod)superMethod).getParameterList().getParametersCount();
          PsiClass aClass = ((PsiMethod)superMethod).getContainingClass();
          // The containing class is required because the message names it. Example: a deprecated
          // Java foo(int, int) matched by a Ruby def foo(a, b) gives 2 == 2 and is reported, while
          // def foo(a) is not.
          if (argumentsCount == paramsCount && aClass != null) {
            registerProblem(rMethod.getMethodName(),
                            RBundle.message("inspection.jruby.deprecated.java.method.override", HighlightMessageUtil.getSymbolName(aClass, PsiSubstitutor.EMPTY)),
                            ProblemHighlightType.LIKE_DEPRECATED);
            // Stopping after the first match gives one warning per Ruby method even if several
            // deprecated super methods have the same arity.
            return;
          }
        }
      }
    }

    @Override
    public void visitRDotReference(RDotReference rDotReference) {
      // For receiver.name only the right-hand reference is resolved, and the warning is placed on
      // the value part of the reference.
      processReference(RReferenceNavigator.getRightPsiReference(rDotReference), rDotReference.getValue());
    }

    @Override
    public void visitRColonReference(RColonReference rColonReference) {
      processReference(RReferenceNavigator.getRightPsiReference(rColonReference), rColonReference.getValue());
    }

    @Override
    public void visitRCall(RCall rCall) {
      // The call's first child carries the callee reference, so its reference and the child itself
      // are what get checked.
      PsiElement el = rCall.getFirstChild();
      processReference(el.getReference(), el);
    }

    @Override
    public void visitRIdentifier(RIdentifier rIdentifier) {
      processReference(rIdentifier.getReference(), rIdentifier);
    }

    private void processReference(PsiReference reference, PsiElement problemElement) {
      final Symbol symbol = ResolveUtil.resolveToSymbolWithCaching(reference);
      // A symbol without an element yields null, which fails the PsiMethod test, so unresolved
      // references are never reported.
      final PsiElement resolved = symbol != null ? symbol.getPsiElement() : null;
      if (!(resolved instanceof PsiMethod)) return;

      if (isDeprecated(resolved)) {
        registerProblem(problemElement,
                        RBundle.message("inspection.jruby.deprecated.java.method.usage", HighlightMessageUtil.getSymbolName(resolved, PsiSubstitutor.EMPTY)),
                        ProblemHighlightType.LIKE_DEPRECATED);
      }

    }

    /**
     * Either deprecation marker is enough: a doc comment deprecation on a doc comment owner, or a
     * deprecation annotation on a modifier list owner.
     */
    private static boolean isDeprecated(@NotNull final PsiElement resolved) {
      return ((resolved instanceof PsiDocCommentOwner) && ((PsiDocCommentOwner)resolved).isDeprecated()) ||
                    ((resolved instanceof PsiModifierListOwner) && PsiImplUtil.isDeprecatedByAnnotation((PsiModifierListOwner)resolved));
    }
  }
}
