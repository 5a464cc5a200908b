/*
 * Quick fix that rewrites a gem call's arguments. The first argument is replaced by the new gem
 * name in quotes and all following arguments are dropped. If a version requirement is given, it is
 * appended after a comma. The label tells apart three cases: a name change only, a version change
 * only (same name), or both.
 */
package org.jetbrains.plugins.ruby.gem.inspection.quickfixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class ReplaceGemDependencyQuickFix implements LocalQuickFix {
  /**
   * Used only in getName, to detect that the fix keeps the name and changes just the version.
   */
  private final String myDeprecatedGemName;
  private final String myNewGemName;
  @Nullable
  private final String myNewGemVersionRequirement;

  public ReplaceGemDependencyQuickFix(@NotNull String deprecatedGemName, @NotNull String newGemName, @Nullable String newGemVersionRequirement) {
    myDeprecatedGemName = deprecatedGemName;
    myNewGemName = newGemName;
    myNewGemVersionRequirement = newGemVersionRequirement;
  }

  @NotNull
  @Override
  public String getName() {
    if (myNewGemVersionRequirement == null) {
      return RBundle.message("gems.inspection.deprecated.gem.quick.fix.replace.name", myNewGemName);
    }
    // Example: deprecated "foo", new "foo", requirement ">= 2" gives the version-only message;
    // with new name "bar" it gives the name-and-version message.
    if (myDeprecatedGemName.equals(myNewGemName)) {
      return RBundle.message("gems.inspection.deprecated.gem.quick.fix.replace.version", myNewGemVersionRequirement);
    }
    return RBundle.message("gems.inspection.deprecated.gem.quick.fix.replace.name.and.version", myNewGemName, myNewGemVersionRequirement);
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return RBundle.message("gems.gems");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    final RCall element = (RCall)descriptor.getPsiElement();

    // If the quoted name fails to parse, the fix returns before any edit, leaving the call
    // untouched.
    final RPsiElement newGemNameElement = RubyElementFactory.createElementFromText(element, "'" + myNewGemName + "'");

    if (newGemNameElement == null) {
      return;
    }
    RListOfExpressions callArguments = element.getCallArguments();
    RPsiElement gemNameElement = callArguments.getFirstElement();
    // A call with no arguments has nothing to replace, so it is left as is.
    if (gemNameElement == null) {
      return;
    }
    // Trailing siblings, meaning separators and later arguments, are gathered first and then
    // removed together; the removal is skipped when the name is the only argument.
    PsiElement curr = gemNameElement.getNextSibling();
    List<PsiElement> toDelete = new ArrayList<>();
    while (curr != null) {
      toDelete.add(curr);
      curr = curr.getNextSibling();
    }
    if (!toDelete.isEmpty()) {
      RubyPsiUtil.removeElements(PsiUtilCore.toPsiElementArray(toDelete));
    }

    // The old first argument is swapped in place for the new quoted name, leaving for example gem
    // 'bar'.
    RubyPsiUtil.replaceInParent(gemNameElement, newGemNameElement);

    if (myNewGemVersionRequirement != null) {
      // If the requirement text fails to parse, the call keeps the new name only, because the
      // earlier edits are already applied.
      final RPsiElement newGemVersionRequirement = RubyElementFactory.createElementFromText(element, "'" + myNewGemVersionRequirement + "'");
      if (newGemVersionRequirement == null) {
        return;
      }
      // The comma and then the requirement are appended to the argument list, giving for example
      // gem 'bar', '>= 2'.
      RubyPsiUtil.addToEnd(callArguments, RubyElementFactory.createComma(element));
      RubyPsiUtil.addToEnd(callArguments, newGemVersionRequirement);
    }
  }
}
