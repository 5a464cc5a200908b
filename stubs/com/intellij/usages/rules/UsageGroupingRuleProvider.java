// Stand-in for the host platform's com.intellij.usages.rules.UsageGroupingRuleProvider.
package com.intellij.usages.rules;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.usages.UsageView;
import com.intellij.usages.UsageViewSettings;

/** Gives the usage view its grouping rules. */
public interface UsageGroupingRuleProvider {
  ExtensionPointName<UsageGroupingRuleProvider> EP_NAME = ExtensionPointName.create("com.intellij.usageGroupingRuleProvider");

  UsageGroupingRule[] getActiveRules(Project project);

  default UsageGroupingRule[] getActiveRules(Project project, UsageViewSettings usageViewSettings) {
    return getActiveRules(project);
  }

  AnAction[] createGroupingActions(UsageView view);
}
