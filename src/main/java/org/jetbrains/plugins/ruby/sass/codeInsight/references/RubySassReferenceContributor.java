/*
 * Supplies file references for string paths inside Sass and SCSS import statements when the file
 * belongs to a Ruby module or to no module at all. The contributor registers one provider on the
 * shared Sass/SCSS element pattern. The provider filters the element, extracts the path text and
 * its range, and hands them to a Ruby-aware reference set. That set resolves the path against
 * Sass, SCSS and CSS files.
 */
package org.jetbrains.plugins.ruby.sass.codeInsight.references;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.css.CssFileType;
import com.intellij.psi.css.CssString;
import com.intellij.psi.css.impl.util.CssReferenceProvider;
import com.intellij.psi.css.resolve.CssReferenceProviderUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.xml.util.HtmlUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.SASSFileType;
import org.jetbrains.plugins.sass.extensions.SassRubyIntegrationHelper;
import org.jetbrains.plugins.scss.SCSSFileType;
import org.jetbrains.plugins.scss.references.SassScssReferenceContributor;

public class RubySassReferenceContributor extends PsiReferenceContributor {
  @Override
  public void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar) {
    // The provider is registered on the same element pattern as the Sass/SCSS contributor, with an
    // explicit priority of 101.0.
    registrar.registerReferenceProvider(SassScssReferenceContributor.PATTERN, new RubySassReferenceProvider(), 101.0);
  }

  static class RubySassReferenceProvider extends PsiReferenceProvider {
    @Override
    public PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
      // Only string literals inside an import qualify; any other element gets no references.
      if (element instanceof CssString && CssReferenceProvider.isInImport(element)) {
        final Module module = ModuleUtilCore.findModuleForPsiElement(element);
        // A null module also passes, so files outside any module are still handled here.
        if (module == null || SassRubyIntegrationHelper.getInstance().isRubyModule(module)) {
          final Pair<String, TextRange> pair = CssReferenceProviderUtil.getFileReferenceData(element);
          // Paths that HtmlUtil reports as having an HTML prefix are skipped, as is a null result
          // from the utility.
          if (pair != null && !HtmlUtil.hasHtmlPrefix(pair.first)) {
            // The three file types passed here are the candidates the reference set may resolve
            // to.
            final RubySassScssImportReferenceSet referenceSet = new RubySassScssImportReferenceSet(element, pair.first, pair.second, SASSFileType.SASS, SCSSFileType.SCSS, CssFileType.INSTANCE);
            return referenceSet.getAllReferences();
          }
        }
      }
      // This is reached whenever any filter above fails.
      return PsiReference.EMPTY_ARRAY;
    }
  }
}
