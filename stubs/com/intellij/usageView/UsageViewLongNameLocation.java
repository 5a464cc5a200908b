// Stand-in for the host platform's com.intellij.usageView.UsageViewLongNameLocation.
package com.intellij.usageView;

public class UsageViewLongNameLocation {
}
