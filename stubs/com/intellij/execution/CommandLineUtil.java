// Stand-in for the host platform's com.intellij.execution.CommandLineUtil.
package com.intellij.execution;

/** Quoting of command line arguments. */
public final class CommandLineUtil {
  private CommandLineUtil() {
  }

  /** Quotes an argument for a POSIX shell when it holds anything but safe characters. */
  public static String posixQuote(String argument) {
    StringBuilder builder = new StringBuilder(argument);
    posixQuote(builder);
    return builder.toString();
  }

  public static void posixQuote(StringBuilder argument) {
    if (argument.length() > 0 && argument.chars().allMatch(c -> Character.isLetterOrDigit(c) || "_-./=:,+@%".indexOf(c) >= 0)) return;
    String quoted = "'" + argument.toString().replace("'", "'\\''") + "'";
    argument.setLength(0);
    argument.append(quoted);
  }
}
