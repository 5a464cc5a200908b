// Stand-in for the host platform's com.intellij.xdebugger.XDebugSessionListener.
package com.intellij.xdebugger;

import java.util.EventListener;

/** Hears a debug session pause, resume and stop. */
public interface XDebugSessionListener extends EventListener {
  default void sessionPaused() {
  }

  default void sessionResumed() {
  }

  default void sessionStopped() {
  }

  default void stackFrameChanged() {
  }

  default void beforeSessionResume() {
  }

  default void settingsChanged() {
  }
}
