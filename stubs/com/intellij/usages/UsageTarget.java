// Stand-in for the host platform's com.intellij.usages.UsageTarget.
package com.intellij.usages;

public class UsageTarget {
}
