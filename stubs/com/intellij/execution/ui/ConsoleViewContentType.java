// Stand-in for the host platform's com.intellij.execution.ui.ConsoleViewContentType.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessOutputType;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.Key;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The kind of a piece of console text: normal output, errors, the host's own messages, typed input. */
public class ConsoleViewContentType {
  private static final Map<Key, ConsoleViewContentType> ourRegisteredTypes = new ConcurrentHashMap<>();

  /**
   * The built-in types here carry a null text attributes key, unlike the platform, where each has
   * its own console color key.
   */
  public static final ConsoleViewContentType NORMAL_OUTPUT = new ConsoleViewContentType("NORMAL_OUTPUT", null);
  public static final ConsoleViewContentType ERROR_OUTPUT = new ConsoleViewContentType("ERROR_OUTPUT", null);
  public static final ConsoleViewContentType SYSTEM_OUTPUT = new ConsoleViewContentType("SYSTEM_OUTPUT", null);
  public static final ConsoleViewContentType USER_INPUT = new ConsoleViewContentType("USER_INPUT", null);
  public static final ConsoleViewContentType LOG_ERROR_OUTPUT = new ConsoleViewContentType("LOG_ERROR_OUTPUT", null);

  private final String myName;
  private final TextAttributesKey myTextAttributesKey;

  public ConsoleViewContentType(String name, TextAttributesKey textAttributesKey) {
    myName = name;
    myTextAttributesKey = textAttributesKey;
  }

  public static void registerNewConsoleViewType(Key key, TextAttributesKey attributesKey) {
    ourRegisteredTypes.put(key, new ConsoleViewContentType(key.toString(), attributesKey));
  }

  /** The content type for process output of the given type. */
  public static ConsoleViewContentType getConsoleViewType(Key outputType) {
    ConsoleViewContentType registered = ourRegisteredTypes.get(outputType);
    if (registered != null) return registered;
    if (outputType == ProcessOutputTypes.STDERR || ProcessOutputType.isStderr(outputType)) return ERROR_OUTPUT;
    if (outputType == ProcessOutputTypes.SYSTEM) return SYSTEM_OUTPUT;
    return NORMAL_OUTPUT;
  }

  @Override
  public String toString() {
    return myName;
  }
}
