// Stand-in for the host platform's com.intellij.execution.TestStateStorage.
package com.intellij.execution;

import com.intellij.openapi.project.Project;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The last result of each test of a project, by the test's location URL (a project service). */
public class TestStateStorage {
  /** A test's last result: its state's magnitude, when it ran, and its failure's message and trace. */
  public static class Record {
    public final int magnitude;
    public final Date date;
    public final long configurationHash;
    public final int failedLine;
    public final String failedMethod;
    public final String errorMessage;
    public final String topStacktraceLine;

    public Record(int magnitude, Date date, long configurationHash, int failedLine, String failedMethod, String errorMessage,
                  String topStacktraceLine) {
      this.magnitude = magnitude;
      this.date = date;
      this.configurationHash = configurationHash;
      this.failedLine = failedLine;
      this.failedMethod = failedMethod;
      this.errorMessage = errorMessage;
      this.topStacktraceLine = topStacktraceLine;
    }
  }

  /**
   * Kept in memory only in this stub; the platform stores the records on disk across sessions.
   */
  private final Map<String, Record> myRecords = new ConcurrentHashMap<>();

  public TestStateStorage(Project project) {
  }

  public static TestStateStorage getInstance(Project project) {
    return project.getService(TestStateStorage.class);
  }

  public Record getState(String testUrl) {
    return testUrl == null ? null : myRecords.get(testUrl);
  }

  public void writeState(String testUrl, Record record) {
    myRecords.put(testUrl, record);
  }
}
