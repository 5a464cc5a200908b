// Stand-in for the host platform's com.intellij.usages.UsageGroup.
package com.intellij.usages;

public class UsageGroup {
}
