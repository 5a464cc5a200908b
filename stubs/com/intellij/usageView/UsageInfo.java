// Stand-in for the host platform's com.intellij.usageView.UsageInfo.
package com.intellij.usageView;

public class UsageInfo {
}
