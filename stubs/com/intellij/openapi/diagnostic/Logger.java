// Stand-in for the host platform's com.intellij.openapi.diagnostic.Logger.
package com.intellij.openapi.diagnostic;

import java.io.PrintStream;
import java.util.Arrays;

/**
 * Prints to standard error: warnings and errors always, info unless "standin.log.quiet" is set, debug when
 * "standin.log.debug" names "all" or a prefix of the logger's category.
 */
public class Logger {
  private final String myCategory;

  protected Logger(String category) {
    myCategory = category;
  }

  public static Logger getInstance(String category) {
    return new Logger(category);
  }

  public static Logger getInstance(Class<?> type) {
    return new Logger("#" + type.getName());
  }

  public boolean isDebugEnabled() {
    String debug = System.getProperty("standin.log.debug");
    if (debug == null) return false;
    if (debug.equals("all")) return true;
    for (String prefix : debug.split(",")) {
      if (!prefix.isEmpty() && myCategory.startsWith(prefix)) return true;
    }
    return false;
  }

  /**
   * Trace goes to debug here; the platform has its own trace level below debug.
   */
  public void trace(String message) {
    debug(message);
  }

  public void debug(String message) {
    if (isDebugEnabled()) print("DEBUG", message, null);
  }

  public void debug(Throwable t) {
    if (isDebugEnabled()) print("DEBUG", null, t);
  }

  public void debug(String message, Throwable t) {
    if (isDebugEnabled()) print("DEBUG", message, t);
  }

  public void debug(String message, Object... details) {
    if (!isDebugEnabled()) return;
    StringBuilder text = new StringBuilder(message);
    for (Object detail : details) text.append(detail);
    print("DEBUG", text.toString(), null);
  }

  public void info(String message) {
    if (!Boolean.getBoolean("standin.log.quiet")) print("INFO", message, null);
  }

  public void info(Throwable t) {
    info(t.getMessage(), t);
  }

  public void info(String message, Throwable t) {
    if (!Boolean.getBoolean("standin.log.quiet")) print("INFO", message, t);
  }

  public void warn(String message) {
    print("WARN", message, null);
  }

  public void warn(Throwable t) {
    print("WARN", null, t);
  }

  public void warn(String message, Throwable t) {
    print("WARN", message, t);
  }

  public void error(String message) {
    print("ERROR", message, null);
  }

  public void error(Throwable t) {
    print("ERROR", null, t);
  }

  public void error(String message, Throwable t) {
    print("ERROR", message, t);
  }

  public void error(String message, Attachment... attachments) {
    print("ERROR", message + attachmentText(attachments), null);
  }

  public void error(String message, Throwable t, Attachment... attachments) {
    print("ERROR", message + attachmentText(attachments), t);
  }

  public void error(String message, String... details) {
    print("ERROR", message + (details.length == 0 ? "" : " " + Arrays.toString(details)), null);
  }

  public boolean assertTrue(boolean value) {
    return assertTrue(value, "Assertion failed");
  }

  public boolean assertTrue(boolean value, Object message) {
    if (!value) print("ERROR", String.valueOf(message), new AssertionError(message));
    return value;
  }

  private static String attachmentText(Attachment[] attachments) {
    StringBuilder text = new StringBuilder();
    for (Attachment attachment : attachments) {
      text.append("\n--- ").append(attachment.getPath()).append(" ---\n").append(attachment.getDisplayText());
    }
    return text.toString();
  }

  private void print(String level, String message, Throwable t) {
    PrintStream out = System.err;
    synchronized (out) {
      out.println("[" + level + "] " + myCategory + " - " + (message != null ? message : t != null ? String.valueOf(t) : ""));
      // Info entries drop the stack trace here; the platform's log keeps it at every level.
      if (t != null && !level.equals("INFO")) t.printStackTrace(out);
    }
  }
}
