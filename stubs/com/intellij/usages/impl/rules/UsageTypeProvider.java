// Stand-in for the host platform's com.intellij.usages.impl.rules.UsageTypeProvider.
package com.intellij.usages.impl.rules;

public interface UsageTypeProvider {
}
