/*
 * Renames a route helper reference ending in "_path" or "_url" when the route it resolves to is
 * renamed. The resolved call in a routes file gives the old route name through its first symbol
 * argument. The inflector then replaces the plural and then the singular forms of the old name
 * with those of the new one inside the helper name.
 */
package org.jetbrains.plugins.ruby.rails.refactoring.rename;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.usageView.UsageViewUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.InflectorService;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RNamedReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.rename.RubyNamedElementRenamer;

public class RailsNamedRoutesRenamer implements RubyNamedElementRenamer {

  @Override
  @Nullable
  public PsiElement rename(final RNamedReference rNamedReference, final PsiNamedElement element, @NotNull String newElementName) {
    final String oldName = element.getName();
    // Other names, and a null name, fall through to a null result with nothing renamed.
    if (oldName != null && (oldName.endsWith("_path") || oldName.endsWith("_url"))) {
      final RailsApp app = RailsApp.fromPsiElement(element);
      final InflectorService inflector = app != null ? InflectorService.getInstance(app.getModule()) : null;
      // A missing app or inflector, or an inflector that is not available, yields null.
      if (inflector == null) return null;

      if (!inflector.isInflectorAvailable()) return null;

      PsiElement target = rNamedReference.resolve();
      // The reference must resolve to a call inside one of the app's routes files.
      if (target instanceof RCall && app.getRoutesFiles().contains(target.getContainingFile().getVirtualFile())) {
        final RCall call = (RCall)target;
        final List<RPsiElement> args = call.getArguments();
        if (args.size() > 0 && args.get(0) instanceof RSymbol) {
          String oldRouteName = UsageViewUtil.getShortName(args.get(0));
          if (oldRouteName != null) {
            // The new name takes the old route name's capitalization.
            newElementName = StringUtil.isCapitalized(oldRouteName) ? StringUtil.capitalize(newElementName) : StringUtil.decapitalize(newElementName);
            // With old route "post", new "article" and helper "posts_path", replacing "posts" with
            // "articles" gives "articles_path". The singular pass then finds no "post" left; for
            // "post_path" only the singular pass applies.
            String newName = oldName.replace(inflector.pluralize(oldRouteName), inflector.pluralize(newElementName));
            newName = newName.replace(inflector.singularize(oldRouteName), inflector.singularize(newElementName));

            return element.setName(newName);
          }
        }
      }
    }

    return null;
  }
}
