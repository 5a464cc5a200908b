/*
 * Registers ActionCableReferenceProvider for quoted JavaScript literals in files that RailsUtil
 * treats as assets or view files of the project. The pattern combines a JSLiteralExpression type
 * match with a filter on quoting and file location, so the provider only receives literals that
 * pass both checks.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight;

import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.filters.ElementFilter;
import com.intellij.psi.filters.position.FilterPattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.codeInsight.actionCable.ActionCableReferenceProvider;

public class RailsReferenceContributor extends PsiReferenceContributor {
  /**
   * Built once in a static field and shared by every registration.
   */
  private static final PsiElementPattern.Capture<JSLiteralExpression> JS_LITERAL_PATTERN =
    PlatformPatterns.psiElement(JSLiteralExpression.class)
            .and(new FilterPattern(new ElementFilter() {
              @Override
              public boolean isAcceptable(Object element, @Nullable PsiElement context) {
                // The filter receives a plain Object, so the type is checked again before casting.
                if (element instanceof JSLiteralExpression) {
                  final JSLiteralExpression jsLiteral = (JSLiteralExpression) element;
                  // Unquoted literals are rejected.
                  if (jsLiteral.isQuotedLiteral()) {
                    // A literal with no containing file, or whose file has no virtual file, is
                    // rejected.
                    final VirtualFile file = jsLiteral.getContainingFile() != null ? jsLiteral.getContainingFile().getVirtualFile() : null;
                    if (file != null && RailsUtil.isAssetsOrViewFile(file, jsLiteral.getProject())) {
                      return true;
                    }
                  }
                }
                return false;
              }

              @Override
              public boolean isClassAcceptable(Class hintClass) {
                // No class-level prefiltering; the type is already constrained by psiElement and
                // the real test is in isAcceptable.
                return true;
              }
            }));

  @Override
  public void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar) {
    registrar.registerReferenceProvider(JS_LITERAL_PATTERN,
                                        new ActionCableReferenceProvider());
  }
}
