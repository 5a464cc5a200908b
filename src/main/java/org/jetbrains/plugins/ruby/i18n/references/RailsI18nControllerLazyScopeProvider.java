/*
 * Supplies lazy translation-key scopes for code in a Rails controller file. getValues returns the
 * action scope "controller.action" when the element sits in a method that maps to an action, then
 * always the controller scope. Callers must check isAvailable first, because getValues asserts
 * that the file has a controller.
 */
package org.jetbrains.plugins.ruby.i18n.references;

import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsAction;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

final class RailsI18nControllerLazyScopeProvider implements RailsI18nLazyScopeProvider {
  @NotNull
  @Override
  public List<String> getValues(@NotNull PsiElement context) {
    List<String> values = new ArrayList<>();
    RailsAction action = getRailsActionFromContext(context);
    if (action != null) {
      // Example: controller qualified name "admin/users" and action "index" give
      // "admin.users.index".
      values.add(String.join(".", getControllerQualifiedName(action.getController()), action.getName()));
    }
    RailsController controller = RailsController.fromFile(context.getContainingFile());
    // Holds only after isAvailable returned true for the same context.
    assert controller != null;
    values.add(getControllerQualifiedName(controller));
    return values;
  }

  @Override
  public boolean isAvailable(@NotNull PsiElement context) {
    return RailsController.fromFile(context.getContainingFile()) != null;
  }

  @Nullable
  private static RailsAction getRailsActionFromContext(@NotNull PsiElement context) {
    RMethod parentMethod = RubyPsiUtil.getContainingRMethod(context);
    // Null when the element is outside any method, otherwise whatever RailsAction.fromMethod
    // yields.
    return ObjectUtils.doIfNotNull(parentMethod, RailsAction::fromMethod);
  }

  @NotNull
  private static String getControllerQualifiedName(@NotNull RailsController controller) {
    // Turns path-style names into dotted key segments, so "admin/users" becomes "admin.users".
    return controller.getQualifiedName().replaceAll("/", ".");
  }
}
