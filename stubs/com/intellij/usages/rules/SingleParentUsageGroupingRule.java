// Stand-in for the host platform's com.intellij.usages.rules.SingleParentUsageGroupingRule.
package com.intellij.usages.rules;

import com.intellij.usages.Usage;
import com.intellij.usages.UsageGroup;
import com.intellij.usages.UsageTarget;

import java.util.Collections;
import java.util.List;

/** A grouping rule that gives each usage at most one group. */
public abstract class SingleParentUsageGroupingRule implements UsageGroupingRule {
  protected abstract UsageGroup getParentGroupFor(Usage usage, UsageTarget[] targets);

  @Override
  public final List<UsageGroup> getParentGroupsFor(Usage usage, UsageTarget[] targets) {
    UsageGroup group = getParentGroupFor(usage, targets);
    return group == null ? Collections.emptyList() : Collections.singletonList(group);
  }
}
