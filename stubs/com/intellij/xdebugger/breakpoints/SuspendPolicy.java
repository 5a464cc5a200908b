// Stand-in for the host platform's com.intellij.xdebugger.breakpoints.SuspendPolicy.
package com.intellij.xdebugger.breakpoints;

/** What a hit breakpoint stops: all threads, its thread, or nothing. */
public enum SuspendPolicy {
  ALL, THREAD, NONE
}
