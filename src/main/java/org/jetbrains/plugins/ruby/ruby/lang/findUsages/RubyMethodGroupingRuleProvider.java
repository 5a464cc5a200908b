/*
 * Groups usages in the file-structure view under the Ruby method that contains them. Usages that
 * are not PSI-based, or that have no such method, get no group.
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
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public class RubyMethodGroupingRuleProvider implements FileStructureGroupRuleProvider {

  public UsageGroupingRule getUsageGroupingRule(@NotNull Project project) {
    return new RubyMethodGroupingRule();
  }

  private static class RubyMethodGroupingRule extends SingleParentUsageGroupingRule {

    @Nullable
    protected UsageGroup getParentGroupFor(@NotNull Usage usage, @NotNull UsageTarget[] usageTargets) {
      // Only PSI-backed usages have an element to walk up from.
      if (!(usage instanceof PsiElementUsage)) {
        return null;
      }

      final PsiElement element = ((PsiElementUsage) usage).getElement();
      // The search is not strict, so a usage that is itself an RMethod is grouped under itself. It
      // stops at an RClass, so a usage inside a class nested in a method, or in a class body
      // outside any method, gets no method group.
      RMethod def = PsiTreeUtil.getParentOfType(element, RMethod.class, false, RClass.class);
      if (def != null) {
        return new RubyContainerUsageGroup(def);
      }

      return null;
    }
  }
}
