// Stand-in for the host platform's com.intellij.usages.UsageViewSettings.
package com.intellij.usages;

public class UsageViewSettings {
}
