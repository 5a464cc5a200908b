/*
 * Supplies a usage-view grouping rule that gathers usages made by the introduce-parameter
 * refactoring under the method they refer to. Any other usage gets no parent group from this rule.
 * Both getActiveRules overloads return a new one-element array holding a fresh rule. No grouping
 * actions are offered.
 */
package org.jetbrains.plugins.ruby.ruby.lang.findUsages;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.usageView.UsageInfo;
import com.intellij.usages.Usage;
import com.intellij.usages.UsageGroup;
import com.intellij.usages.UsageInfo2UsageAdapter;
import com.intellij.usages.UsageTarget;
import com.intellij.usages.UsageView;
import com.intellij.usages.UsageViewSettings;
import com.intellij.usages.rules.SingleParentUsageGroupingRule;
import com.intellij.usages.rules.UsageGroupingRule;
import com.intellij.usages.rules.UsageGroupingRuleProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.parameter.RubyIntroduceParameterProcessor;

/**
 * Groups introducing RParameter usages by RMethod
 */
public class RubyMethodDefinitionGroupingRuleProvider implements UsageGroupingRuleProvider {
  @NotNull
  public UsageGroupingRule[] getActiveRules(@NotNull Project project) {
    return new UsageGroupingRule[]{
        new RubyMethodDefinitionGroupingRule()
    };
  }

  private static class RubyMethodDefinitionGroupingRule extends SingleParentUsageGroupingRule {

    public int getRank() {
      return 0;
    }

    @Nullable
    protected UsageGroup getParentGroupFor(@NotNull Usage usage, @NotNull UsageTarget[] targets) {
      // Returning null means this rule adds no parent group, so usages without an underlying
      // UsageInfo stay where they are.
      if (!(usage instanceof UsageInfo2UsageAdapter)) {
        return null;
      }
      UsageInfo ui = ((UsageInfo2UsageAdapter) usage).getUsageInfo();

      // Only usages that carry a method reference from the introduce-parameter processor are
      // grouped.
      if (!(ui instanceof RubyIntroduceParameterProcessor.UsageInfoWithMethodReference)) {
        return null;
      }

      final RubyIntroduceParameterProcessor.UsageInfoWithMethodReference usageInfoWithMethodReference
          = (RubyIntroduceParameterProcessor.UsageInfoWithMethodReference) ui;

      // The group is keyed on the referenced method, but its label is replaced by "Usages of "
      // followed by the method's nested fully qualified name.
      return new RubyContainerUsageGroup(usageInfoWithMethodReference.getMethod()) {
        @Override
        @NotNull
        public String getText(UsageView usageView) {
          return "Usages of " + usageInfoWithMethodReference.getMethod().getFQNWithNesting();
        }
      };
    }

  }

  @NotNull
  @Override
  public UsageGroupingRule[] getActiveRules(@NotNull final Project project, @NotNull final UsageViewSettings usageViewSettings) {
    // Delegates to the project-only overload, so both entry points yield the same rule set.
    return getActiveRules(project);
  }

  @NotNull
  public AnAction[] createGroupingActions(final @NotNull UsageView view) {
    return AnAction.EMPTY_ARRAY;
  }
}
