// Stand-in for the host platform's com.intellij.usages.UsageView.
package com.intellij.usages;

public class UsageView {
}
