// Stand-in for the host platform's com.intellij.internal.statistic.beans.MetricEvent.
package com.intellij.internal.statistic.beans;

public class MetricEvent {
}
