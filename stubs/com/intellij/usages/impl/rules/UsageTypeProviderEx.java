// Stand-in for the host platform's com.intellij.usages.impl.rules.UsageTypeProviderEx.
package com.intellij.usages.impl.rules;

public interface UsageTypeProviderEx {
}
