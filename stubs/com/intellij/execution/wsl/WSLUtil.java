// Stand-in for the host platform's com.intellij.execution.wsl.WSLUtil. No Windows subsystem for Linux runs here: the stand-in host's one distribution is this machine's Linux, which runs the commands as local processes.
package com.intellij.execution.wsl;

import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/** The distributions of Windows' subsystem for Linux: in the stand-in host, this machine's Linux only. */
public final class WSLUtil {
  private WSLUtil() {
  }

  /** The distribution of the id: this machine's, whose id is the ID of its /etc/os-release ("debian"); null for any other. */
  public static WSLDistribution getDistributionById(String id) {
    try {
      for (String line : Files.readAllLines(Path.of("/etc/os-release"))) {
        if (line.startsWith("ID=") && line.substring(3).replace("\"", "").equalsIgnoreCase(id)) return new WSLDistribution(id);
      }
    }
    catch (IOException e) {
      // no Linux here
    }
    return null;
  }

  /** Closes the process's input when it is about to end, as processes run through wsl.exe need. */
  public static <T extends ProcessHandler> T addInputCloseListener(T processHandler) {
    processHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void processWillTerminate(ProcessEvent event, boolean willBeDestroyed) {
        OutputStream input = processHandler.getProcessInput();
        if (input == null) return;
        try {
          input.close();
        }
        catch (IOException ignored) {
          // already closed
        }
      }
    });
    return processHandler;
  }
}
