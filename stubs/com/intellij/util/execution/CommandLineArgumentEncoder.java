// Stand-in for the host platform's com.intellij.util.execution.CommandLineArgumentEncoder.
package com.intellij.util.execution;

/** Quotes or escapes one command-line argument in place. */
public interface CommandLineArgumentEncoder {
  CommandLineArgumentEncoder DEFAULT_ENCODER = argument -> { };

  void encodeArgument(StringBuilder argument);
}
