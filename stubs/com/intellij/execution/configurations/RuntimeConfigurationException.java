// Stand-in for the host platform's com.intellij.execution.configurations.RuntimeConfigurationException.
package com.intellij.execution.configurations;

/** A run configuration whose settings are not right. */
public class RuntimeConfigurationException extends Exception {
  private final String myTitle;

  public RuntimeConfigurationException(String message) {
    this(message, "Run configuration error");
  }

  public RuntimeConfigurationException(String message, String title) {
    super(message);
    myTitle = title;
  }

  public String getTitle() {
    return myTitle;
  }
}
