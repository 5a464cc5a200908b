/*
 * Records which optional features a debugger backend advertises by searching its greeting message
 * for fixed phrases. The flags start false, and handleGreetingMessage only ever sets them to true,
 * so repeated greetings accumulate features.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.impl;

import org.jetbrains.annotations.NotNull;

public class RubyDebuggerFeatureBean {
  @NotNull
  final private static String BLOCK_BREAKPOINTS_SUPPORTED             = "block breakpoints supported";

  @NotNull
  final private static String SMART_STEPPING_SUPPORTED                = "smart steps supported";

  @NotNull
  final private static String OBTAINING_RETURN_VALUES_SUPPORTED       = "obtaining return values supported";

  @NotNull
  final private static String PARTIAL_OBTAINING_INSTANCE_SUPPORTED    = "partial obtaining of instance variables supported";

  /**
   * Each phrase is matched with a case-sensitive contains anywhere in the message. A greeting
   * lacking a phrase leaves that flag as it was rather than clearing it.
   */
  void handleGreetingMessage(@NotNull String greetingMessage) {
    if (greetingMessage.contains(BLOCK_BREAKPOINTS_SUPPORTED)) {
      myBlockBreakpointSupported = true;
    }

    if (greetingMessage.contains(SMART_STEPPING_SUPPORTED)) {
      mySmartSteppingSupported = true;
    }

    if (greetingMessage.contains(OBTAINING_RETURN_VALUES_SUPPORTED)) {
      myObtainingReturnValuesSupported = true;
    }

    if (greetingMessage.contains(PARTIAL_OBTAINING_INSTANCE_SUPPORTED)) {
      myPartialInstanceVariablesSupported = true;
    }

  }

  /**
   * All four flags stay false until a greeting containing the matching phrase is handled.
   */
  private boolean myBlockBreakpointSupported        = false;
  private boolean mySmartSteppingSupported          = false;
  private boolean myPartialInstanceVariablesSupported = false;
  private boolean myObtainingReturnValuesSupported  = false;


  public boolean isBlockBreakpointSupported() {
    return myBlockBreakpointSupported;
  }

  public boolean isSmartSteppingSupported() {
    return mySmartSteppingSupported;
  }

  public boolean isPartialInstanceVariablesSupported() {
    return myPartialInstanceVariablesSupported;
  }

  public boolean isObtainingReturnValuesSupported() {
    return myObtainingReturnValuesSupported;
  }
}
