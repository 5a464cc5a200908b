// Stand-in for the host platform's com.intellij.internal.statistic.beans.MetricEventFactoryKt.
package com.intellij.internal.statistic.beans;

public class MetricEventFactoryKt {
}
