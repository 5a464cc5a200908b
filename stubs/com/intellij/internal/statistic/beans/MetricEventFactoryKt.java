// Stand-in for the host platform's usage statistics: com.intellij.internal.statistic.beans.MetricEventFactoryKt.
package com.intellij.internal.statistic.beans;

import com.intellij.internal.statistic.eventLog.FeatureUsageData;

import java.util.Collection;

/** Makes metric events. */
public final class MetricEventFactoryKt {
  private MetricEventFactoryKt() {
  }

  public static MetricEvent newMetric(String eventId, FeatureUsageData data) {
    return new MetricEvent(eventId, data);
  }

  /** An event whose "value" is the given text. */
  public static MetricEvent newMetric(String eventId, String value) {
    return new MetricEvent(eventId, new FeatureUsageData().addData("value", value));
  }

  /** An event whose "count" is the given number. */
  public static MetricEvent newCounterMetric(String eventId, int count) {
    return new MetricEvent(eventId, new FeatureUsageData().addData("count", count));
  }

  /** An event whose "count" is the number of the given items. */
  public static MetricEvent newCounterMetric(String eventId, Collection<?> items) {
    return newCounterMetric(eventId, items.size());
  }
}
