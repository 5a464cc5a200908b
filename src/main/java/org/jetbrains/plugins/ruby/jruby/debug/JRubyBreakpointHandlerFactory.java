/*
 * Gives the Java debugger a breakpoint handler for Ruby line breakpoints. Each breakpoint of
 * RubyLineBreakpointType set in JRuby code becomes an ordinary JVM LineBreakpoint in the debugged
 * process's project.
 */
package org.jetbrains.plugins.ruby.jruby.debug;

import com.intellij.debugger.engine.DebugProcessImpl;
import com.intellij.debugger.engine.JavaBreakpointHandler;
import com.intellij.debugger.engine.JavaBreakpointHandlerFactory;
import com.intellij.debugger.ui.breakpoints.Breakpoint;
import com.intellij.debugger.ui.breakpoints.LineBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpoint;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.debugger.breakpoints.RubyLineBreakpointType;

final class JRubyBreakpointHandlerFactory implements JavaBreakpointHandlerFactory {
  
  @Override
  public JavaBreakpointHandler createHandler(DebugProcessImpl debugProcess) {
    return new JavaBreakpointHandler(RubyLineBreakpointType.class, debugProcess) {
      @Nullable
      @Override
      protected Breakpoint createJavaBreakpoint(@NotNull final XBreakpoint xBreakpoint) {
        // The conversion relies on the plain Java line-breakpoint logic, and mapping the Ruby file
        // to JVM classes is left to a position manager such as JRubyPositionManager.
        return LineBreakpoint.create(myProcess.getProject(), xBreakpoint);
      }
    };
  }


}
