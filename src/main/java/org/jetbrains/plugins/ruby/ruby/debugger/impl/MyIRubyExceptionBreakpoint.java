/*
 * A catchpoint for one exception class name that always reports itself enabled.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.impl;

import org.jetbrains.annotations.NotNull;
import org.rubyforge.debugcommons.model.IRubyExceptionBreakpoint;

/**
 * Catchpoint handed to the debugger for one exception class name.
 */
public class MyIRubyExceptionBreakpoint implements IRubyExceptionBreakpoint {
  @NotNull private final String myException;

  public MyIRubyExceptionBreakpoint(@NotNull final String exception) {
    myException = exception;
  }

  @Override
  public String getException() {
    return myException;
  }

  @Override
  public boolean isEnabled() {
    // There is no disabled state; the constant true is what the debugger sees for every instance.
    return true;
  }
}
