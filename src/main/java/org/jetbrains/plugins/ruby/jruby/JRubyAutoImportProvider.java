/*
 * Supplies the Java auto-import action for an unresolved Ruby reference, but only in modules with
 * a JRuby facet that has a Ruby SDK. It searches for Java classes whose short name equals the
 * reference text. It returns null when the module, facet, SDK or a matching class is missing.
 */
package org.jetbrains.plugins.ruby.jruby;

import com.intellij.codeInspection.HintAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.PsiShortNamesCache;

import org.jetbrains.plugins.ruby.jruby.facet.JRubyFacet;
import org.jetbrains.plugins.ruby.ruby.inspections.resolve.RubyAutoImportProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class JRubyAutoImportProvider implements RubyAutoImportProvider {
  @Override
  public HintAction getAutoImportAction(final RPsiElement unresolvedReferenceElement) {
    final Module module = ModuleUtilCore.findModuleForPsiElement(unresolvedReferenceElement);
    if (module == null) return null;
    final JRubyFacet facet = JRubyFacet.getInstance(module);
    if (facet == null || facet.getRubySdk() == null) return null;
    final Project project = unresolvedReferenceElement.getProject();
    final String text = unresolvedReferenceElement.getText();
    // The false argument leaves test sources out of the search scope, while module dependencies
    // and libraries are included.
    GlobalSearchScope scope = module.getModuleWithDependenciesAndLibrariesScope(false);
    final PsiClass[] classes = PsiShortNamesCache.getInstance(project).getClassesByName(text, scope);
    // Returning an action only for a non-empty result keeps the action's first-element access
    // valid.
    if (classes.length > 0) {
      return new JRubyAutoImportAction(unresolvedReferenceElement, classes);
    }
    return null;
  }
}
