// Stand-in for the host platform's com.intellij.usages.rules.UsageGroupingRule.
package com.intellij.usages.rules;

public class UsageGroupingRule {
}
