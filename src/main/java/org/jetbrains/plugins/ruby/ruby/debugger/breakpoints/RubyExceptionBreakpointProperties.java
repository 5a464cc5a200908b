/*
 * Holds the Ruby exception class name that an exception breakpoint targets, stored in the
 * "exception" XML attribute. The no-arg constructor sets it to "Exception", which
 * isDefaultBreakpoint detects; getState returns the object itself and loadState copies the name
 * from a loaded state.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.breakpoints;

import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;

import org.jetbrains.annotations.NotNull;

public class RubyExceptionBreakpointProperties extends XBreakpointProperties<RubyExceptionBreakpointProperties> {
  private static final String EXCEPTION_SUPERCLASS = "Exception";
  @Attribute("exception")
  public String myException;

  public RubyExceptionBreakpointProperties() {
    myException = EXCEPTION_SUPERCLASS;
  }

  /**
   * True only for an exact match with "Exception"; a subclass name or null gives false.
   */
  public boolean isDefaultBreakpoint() {
    return EXCEPTION_SUPERCLASS.equals(myException);
  }


  public RubyExceptionBreakpointProperties(@NotNull String exception) {
    myException = exception;
  }

  @Override
  public RubyExceptionBreakpointProperties getState() {
    return this;
  }

  @Override
  public void loadState(@NotNull RubyExceptionBreakpointProperties state) {
    myException = state.myException;
  }
}
