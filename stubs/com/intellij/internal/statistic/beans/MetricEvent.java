// Stand-in for the host platform's usage statistics: com.intellij.internal.statistic.beans.MetricEvent.
package com.intellij.internal.statistic.beans;

import com.intellij.internal.statistic.eventLog.FeatureUsageData;

import java.util.Objects;

/** One reported state: an event id and its data. */
public class MetricEvent {
  private final String myEventId;
  private final FeatureUsageData myData;

  public MetricEvent(String eventId, FeatureUsageData data) {
    myEventId = eventId;
    myData = data == null ? new FeatureUsageData() : data;
  }

  public FeatureUsageData getData() {
    return myData;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof MetricEvent && myEventId.equals(((MetricEvent)o).myEventId) && myData.equals(((MetricEvent)o).myData);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myEventId, myData);
  }

  @Override
  public String toString() {
    return myEventId + myData;
  }
}
