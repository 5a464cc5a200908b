/*
 * Builds a usage grouping rule that puts each PSI usage under its nearest enclosing class. When
 * includeModules is set at construction, it uses the nearest enclosing class or module instead.
 * Usages with no such ancestor, and usages that are not PSI element usages, get no parent group.
 */
package org.jetbrains.plugins.ruby.ruby.lang.findUsages;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.usages.Usage;
import com.intellij.usages.UsageGroup;
import com.intellij.usages.UsageTarget;
import com.intellij.usages.impl.FileStructureGroupRuleProvider;
import com.intellij.usages.rules.PsiElementUsage;
import com.intellij.usages.rules.SingleParentUsageGroupingRule;
import com.intellij.usages.rules.UsageGroupingRule;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * Groups usages by the class they are in; with modules included, by the class or module.
 */
public class RubyClassGroupingRuleProvider implements FileStructureGroupRuleProvider {
  private final boolean myIncludeModules;

  public RubyClassGroupingRuleProvider(final boolean includeModules) {
    myIncludeModules = includeModules;
  }

  @Override
  public UsageGroupingRule getUsageGroupingRule(@NotNull final Project project) {
    // A new rule is made on each call; its grouping depends only on the flag, not on the project.
    return new SingleParentUsageGroupingRule() {
      @Override
      @Nullable
      protected UsageGroup getParentGroupFor(@NotNull final Usage usage, @NotNull final UsageTarget[] targets) {
        if (!(usage instanceof PsiElementUsage)) {
          return null;
        }
        final PsiElement element = ((PsiElementUsage)usage).getElement();
        // With two classes given, getParentOfType returns the closest ancestor of either kind, so
        // a usage in a module nested inside a class groups under the module.
        final RContainer container = myIncludeModules
                                     ? (RContainer)PsiTreeUtil.getParentOfType(element, RClass.class, RModule.class)
                                     : PsiTreeUtil.getParentOfType(element, RClass.class);
        // Groups compare equal by their container, so all usages in one class or module collect in
        // one group.
        return container != null ? new RubyContainerUsageGroup(container) : null;
      }
    };
  }
}
