// Stand-in for the host platform's com.intellij.internal.statistic.utils.PluginInfoDetectorKt.
package com.intellij.internal.statistic.utils;

public class PluginInfoDetectorKt {
}
