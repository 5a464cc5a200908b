// Stand-in for the host platform's com.intellij.idea.ActionsBundle.
package com.intellij.idea;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** The texts of the host's actions, from the ActionsBundle properties beside this class. */
public final class ActionsBundle {
  private static final String BUNDLE = "com.intellij.idea.ActionsBundle";

  private ActionsBundle() {
  }

  /** The text for the key, with its {0}-like parameters filled in; the key itself when the bundle lacks it. */
  public static String message(String key, Object... params) {
    String text;
    try {
      text = ResourceBundle.getBundle(BUNDLE).getString(key);
    }
    catch (MissingResourceException e) {
      text = key;
    }
    return params.length == 0 ? text : MessageFormat.format(text, params);
  }
}
