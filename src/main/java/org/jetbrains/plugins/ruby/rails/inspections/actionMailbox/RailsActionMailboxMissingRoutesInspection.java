/*
 * Reports Rails mailbox classes that no `routing` call refers to. Each visited class first passes
 * through `RailsMailbox.isMailbox`, and only then are references to it searched. A reference
 * counts as a route only when it resolves to a `MailboxRefParam` variant and sits somewhere inside
 * a call named `routing`. The problem is registered on the class name when there is one, otherwise
 * on the whole class.
 */
package org.jetbrains.plugins.ruby.rails.inspections.actionMailbox;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs.MailboxRefParam;
import org.jetbrains.plugins.ruby.rails.model.RailsMailbox;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefReference;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public final class RailsActionMailboxMissingRoutesInspection extends RubyInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new MyVisitor(holder);
  }

  private static final class MyVisitor extends RubyElementVisitor {
    private final @NotNull ProblemsHolder myHolder;

    private MyVisitor(@NotNull ProblemsHolder holder) {
      myHolder = holder;
    }

    @Override
    public void visitRClass(@NotNull RClass rClass) {
      // The cheap mailbox check runs first, so the reference search runs only for mailbox classes.
      if (RailsMailbox.isMailbox(rClass) && !hasRoutes(rClass)) {
        // `coalesce` falls back to the class element itself when `getClassName()` returns null, so
        // the problem always has an anchor.
        PsiElement element = ObjectUtils.coalesce(rClass.getClassName(), rClass);
        myHolder.registerProblem(element, RBundle.message("inspection.rails.actionMailbox.missing.routes.message"));
      }
    }

    private static boolean hasRoutes(@NotNull RClass rClass) {
      return ReferencesSearch.search(rClass)
        .anyMatch(ref -> {
          // References that are not `ParamDefReference` give a null variant here, which then fails
          // the `instanceof` test below.
          ParamDef variant = ObjectUtils.doIfCast(ref, ParamDefReference.class, r -> r.findMatchingVariant());
          // This takes the nearest enclosing `RCall`, not only a direct parent, so a mailbox
          // argument nested deeper inside a `routing` call still counts.
          RCall call = PsiTreeUtil.getParentOfType(ref.getElement(), RCall.class);
          return variant instanceof MailboxRefParam && call != null && "routing".equals(call.getName());
        });
    }
  }
}
