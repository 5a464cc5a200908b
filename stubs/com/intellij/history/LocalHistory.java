// Stand-in for the host platform's com.intellij.history.LocalHistory.
package com.intellij.history;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Records the names of the actions that change files, with their start and end times. */
public class LocalHistory {
  private static final LocalHistory ourInstance = new LocalHistory();
  private final List<String> myLabels = Collections.synchronizedList(new ArrayList<>());

  public static LocalHistory getInstance() {
    return ourInstance;
  }

  public LocalHistoryAction startAction(String name) {
    long start = System.currentTimeMillis();
    return () -> myLabels.add(name + " (" + (System.currentTimeMillis() - start) + " ms)");
  }
}
