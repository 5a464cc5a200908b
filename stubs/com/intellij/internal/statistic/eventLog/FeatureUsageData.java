// Stand-in for the host platform's com.intellij.internal.statistic.eventLog.FeatureUsageData.
package com.intellij.internal.statistic.eventLog;

public class FeatureUsageData {
}
