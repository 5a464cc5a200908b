// Stand-in for the host platform's com.intellij.openapi.diagnostic.Attachment.
package com.intellij.openapi.diagnostic;

/** A named text sent with an error report. */
public class Attachment {
  private final String myPath;
  private final String myText;

  public Attachment(String path, String text) {
    myPath = path;
    myText = text;
  }

  public Attachment(String name, Throwable throwable) {
    // Only toString, not the platform's stack trace.
    this(name + ".trace", String.valueOf(throwable));
  }

  public String getPath() {
    return myPath;
  }

  public String getDisplayText() {
    return myText;
  }
}
