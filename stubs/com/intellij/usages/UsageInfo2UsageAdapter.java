// Stand-in for the host platform's com.intellij.usages.UsageInfo2UsageAdapter.
package com.intellij.usages;

public class UsageInfo2UsageAdapter {
}
