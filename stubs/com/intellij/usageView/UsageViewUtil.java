// Stand-in for the host platform's com.intellij.usageView.UsageViewUtil.
package com.intellij.usageView;

public class UsageViewUtil {
}
