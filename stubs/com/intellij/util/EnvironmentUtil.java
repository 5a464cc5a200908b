// Stand-in for the host platform's com.intellij.util.EnvironmentUtil.
package com.intellij.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The environment of the host's process. */
public class EnvironmentUtil {
  /**
   * Only this process's own variables are returned; the platform's version can add those a login
   * shell sets, as on macOS.
   */
  public static Map<String, String> getEnvironmentMap() {
    return Collections.unmodifiableMap(System.getenv());
  }

  public static String getValue(String name) {
    return System.getenv(name);
  }

  public static String[] getEnvironment() {
    List<String> result = new ArrayList<>();
    getEnvironmentMap().forEach((k, v) -> result.add(k + "=" + v));
    return result.toArray(new String[0]);
  }

  /** Reads "NAME=value" lines (as printed by env -0, split at the NULs). */
  public static Map<String, String> parseEnv(String[] lines) {
    Map<String, String> result = new LinkedHashMap<>();
    for (String line : lines) {
      int eq = line.indexOf('=');
      if (eq > 0) result.put(line.substring(0, eq).trim(), line.substring(eq + 1));
    }
    return result;
  }

  /** Replaces $NAME$ and $NAME in the values with the parent environment's value of NAME. */
  public static void inlineParentOccurrences(Map<String, String> envs, Map<String, String> parentEnv) {
    for (Map.Entry<String, String> entry : envs.entrySet()) {
      String value = entry.getValue();
      if (value == null) continue;
      String parentValue = parentEnv.get(entry.getKey());
      String replacement = parentValue == null ? "" : parentValue;
      value = value.replace("$" + entry.getKey() + "$", replacement);
      entry.setValue(value);
    }
  }

  /** The given shell with its flags, login and interactive as asked; the caller appends the command that follows -c. */
  public static List<String> buildShellProcessCommand(String shell, boolean isLogin, boolean isInteractive, boolean isCommand) {
    List<String> command = new ArrayList<>();
    command.add(shell);
    if (isLogin) command.add("-l");
    if (isInteractive) command.add("-i");
    if (isCommand) command.add("-c");
    return command;
  }
}
