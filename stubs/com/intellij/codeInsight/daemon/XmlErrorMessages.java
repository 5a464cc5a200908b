// Stand-in for the host platform's com.intellij.codeInsight.daemon.XmlErrorMessages.
package com.intellij.codeInsight.daemon;

import java.text.MessageFormat;
import java.util.Map;

/** The XML parser's error messages, by key. */
public class XmlErrorMessages {
  /**
   * Only this key has a text here, and any other key comes back unchanged; the platform's bundle
   * holds messages for many keys.
   */
  private static final Map<String, String> MESSAGES = Map.of(
    "xml.parsing.unterminated.processing.instruction", "Unterminated processing instruction");

  public static String message(String key, Object... params) {
    String pattern = MESSAGES.get(key);
    return pattern == null ? key : MessageFormat.format(pattern, params);
  }
}
