// Stand-in for the host platform's com.intellij.execution.process.UnixProcessManager.
package com.intellij.execution.process;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.function.Predicate;

/** Runs ps-like commands and hands their output lines to a processor until it says stop. */
public final class UnixProcessManager {
  private UnixProcessManager() {
  }

  public static void processPSOutput(String[] command, Predicate<String> processor) {
    try {
      Process process = new ProcessBuilder(command).redirectErrorStream(false).start();
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
        String line;
        while ((line = reader.readLine()) != null) {
          if (!processor.test(line)) break;
        }
      }
      process.destroy();
    }
    catch (IOException e) {
      System.err.println("Cannot run " + String.join(" ", command) + ": " + e.getMessage());
    }
  }
}
