// Stand-in for the host platform's com.intellij.usages.UsageTarget.
package com.intellij.usages;

/** What usages are searched for. */
public interface UsageTarget {
  UsageTarget[] EMPTY_ARRAY = new UsageTarget[0];

  boolean isValid();

  String getName();
}
