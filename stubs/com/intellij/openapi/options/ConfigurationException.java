// Stand-in for the host platform's com.intellij.openapi.options.ConfigurationException.
package com.intellij.openapi.options;

/** Settings that cannot be applied, with a message for the user. */
public class ConfigurationException extends Exception {
  public static final String DEFAULT_TITLE = "Cannot Save Settings";

  private final String myTitle;

  public ConfigurationException(String message) {
    this(message, DEFAULT_TITLE);
  }

  public ConfigurationException(String message, String title) {
    super(message);
    myTitle = title;
  }

  public ConfigurationException(String message, Throwable cause, String title) {
    super(message, cause);
    myTitle = title;
  }

  public String getTitle() {
    return myTitle;
  }
}
