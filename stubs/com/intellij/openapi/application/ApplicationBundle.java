// Stand-in for the host platform's com.intellij.openapi.application.ApplicationBundle.
package com.intellij.openapi.application;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** The host's own messages, read from messages/ApplicationBundle.properties where present. */
public class ApplicationBundle {
  public static String message(String key, Object... params) {
    try {
      String text = ResourceBundle.getBundle("messages.ApplicationBundle").getString(key);
      return params.length == 0 ? text : MessageFormat.format(text, params);
    }
    catch (MissingResourceException e) {
      return key;
    }
  }
}
