// Stand-in for the host platform's com.intellij.usages.rules.UsageGroupingRule.
package com.intellij.usages.rules;

import com.intellij.usages.Usage;
import com.intellij.usages.UsageGroup;
import com.intellij.usages.UsageTarget;

import java.util.List;

/** Puts usages into groups. */
public interface UsageGroupingRule {
  UsageGroupingRule[] EMPTY_ARRAY = new UsageGroupingRule[0];

  List<UsageGroup> getParentGroupsFor(Usage usage, UsageTarget[] targets);

  default int getRank() {
    return Integer.MAX_VALUE;
  }
}
