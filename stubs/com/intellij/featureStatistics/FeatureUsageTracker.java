// Stand-in for the host platform's com.intellij.featureStatistics.FeatureUsageTracker.
package com.intellij.featureStatistics;

public class FeatureUsageTracker {
}
