// Stand-in for the host platform's usage statistics: com.intellij.internal.statistic.eventLog.FeatureUsageData.
package com.intellij.internal.statistic.eventLog;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The named values that go with a usage event. */
public class FeatureUsageData {
  private static final Pattern VERSION = Pattern.compile("(\\d+)(?:\\.(\\d+))?");

  private final Map<String, Object> myData = new LinkedHashMap<>();

  public FeatureUsageData addData(String key, String value) {
    myData.put(key, value);
    return this;
  }

  public FeatureUsageData addData(String key, int value) {
    myData.put(key, value);
    return this;
  }

  public FeatureUsageData addData(String key, long value) {
    myData.put(key, value);
    return this;
  }

  public FeatureUsageData addData(String key, float value) {
    myData.put(key, value);
    return this;
  }

  public FeatureUsageData addData(String key, double value) {
    myData.put(key, value);
    return this;
  }

  public FeatureUsageData addData(String key, boolean value) {
    myData.put(key, value);
    return this;
  }

  /** Adds "version" as "major.minor" read from the text, or "unknown" when it holds no version. */
  public FeatureUsageData addVersionByString(String version) {
    Matcher matcher = version == null ? null : VERSION.matcher(version);
    if (matcher == null || !matcher.find()) {
      myData.put("version", "unknown");
    }
    else {
      myData.put("version", matcher.group(1) + "." + (matcher.group(2) == null ? "0" : matcher.group(2)));
    }
    return this;
  }

  public Map<String, Object> build() {
    return Collections.unmodifiableMap(myData);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof FeatureUsageData && myData.equals(((FeatureUsageData)o).myData);
  }

  @Override
  public int hashCode() {
    return myData.hashCode();
  }

  @Override
  public String toString() {
    return myData.toString();
  }
}
