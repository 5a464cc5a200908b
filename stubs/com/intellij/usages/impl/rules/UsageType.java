// Stand-in for the host platform's com.intellij.usages.impl.rules.UsageType.
package com.intellij.usages.impl.rules;

public class UsageType {
}
