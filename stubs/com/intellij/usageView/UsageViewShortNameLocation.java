// Stand-in for the host platform's com.intellij.usageView.UsageViewShortNameLocation.
package com.intellij.usageView;

public class UsageViewShortNameLocation {
}
