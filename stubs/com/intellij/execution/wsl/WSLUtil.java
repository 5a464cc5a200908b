// Stand-in for the host platform's com.intellij.execution.wsl.WSLUtil.
package com.intellij.execution.wsl;

import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;

import java.io.IOException;
import java.io.OutputStream;

/** The distributions of Windows' subsystem for Linux; there are none off Windows. */
public final class WSLUtil {
  private WSLUtil() {
  }

  public static boolean isSystemCompatible() {
    return System.getProperty("os.name", "").startsWith("Windows");
  }

  /** The distribution of the id; null when WSL is not there. */
  public static WSLDistribution getDistributionById(String id) {
    return id == null || !isSystemCompatible() ? null : new WSLDistribution(id);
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
