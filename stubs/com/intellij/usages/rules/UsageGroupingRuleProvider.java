// Stand-in for the host platform's com.intellij.usages.rules.UsageGroupingRuleProvider.
package com.intellij.usages.rules;

public interface UsageGroupingRuleProvider {
}
