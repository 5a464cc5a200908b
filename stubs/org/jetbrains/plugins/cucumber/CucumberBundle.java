// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.CucumberBundle.
package org.jetbrains.plugins.cucumber;

import java.text.MessageFormat;
import java.util.Map;

/** The Gherkin plug-in's messages that the Ruby plug-in shows. */
public class CucumberBundle {
  private static final Map<String, String> MESSAGES = Map.of(
    "cucumber.quick.fix.create.step.folder.chooser.title", "Choose Step Definition Folder"
  );

  private CucumberBundle() {
  }

  public static String message(String key, Object... params) {
    String pattern = MESSAGES.get(key);
    return pattern == null ? key : MessageFormat.format(pattern, params);
  }
}
