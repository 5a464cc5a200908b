// Stand-in for the host platform's com.intellij.usages.UsageTargetProvider.
package com.intellij.usages;

public interface UsageTargetProvider {
}
