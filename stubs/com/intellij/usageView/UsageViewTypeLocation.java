// Stand-in for the host platform's com.intellij.usageView.UsageViewTypeLocation.
package com.intellij.usageView;

public class UsageViewTypeLocation {
}
