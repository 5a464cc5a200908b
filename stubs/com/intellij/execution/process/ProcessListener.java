// Stand-in for the host platform's com.intellij.execution.process.ProcessListener.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

import java.util.EventListener;

/** Hears a process handler's events: start, text by output type, the end. */
public interface ProcessListener extends EventListener {
  default void startNotified(ProcessEvent event) {
  }

  default void processTerminated(ProcessEvent event) {
  }

  default void processWillTerminate(ProcessEvent event, boolean willBeDestroyed) {
  }

  default void onTextAvailable(ProcessEvent event, Key outputType) {
  }
}
