// Stand-in for the host platform's com.intellij.usages.rules.SingleParentUsageGroupingRule.
package com.intellij.usages.rules;

public class SingleParentUsageGroupingRule {
}
