/*
 * Builds the thread stacks shown when the debugged Ruby program stops. For each proxy of the debug
 * process it reads thread info, refreshes the target's thread list and wraps each known thread in
 * an execution stack. The stack whose thread is the event's own thread becomes the active one.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.impl;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XSuspendContext;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.rubyforge.debugcommons.RubyDebugEvent;
import org.rubyforge.debugcommons.RubyDebuggerException;
import org.rubyforge.debugcommons.RubyDebuggerProxy;
import org.rubyforge.debugcommons.model.RubyDebugTarget;
import org.rubyforge.debugcommons.model.RubyThread;
import org.rubyforge.debugcommons.model.RubyThreadInfo;
import org.rubyforge.debugcommons.model.UnableToStepSuspensionPoint;

public class RubySuspendContext extends XSuspendContext {
  private static final Logger LOG = Logger.getInstance(RubySuspendContext.class);
  private RubyExecutionStack myRubyExecutionStack = null;
  /**
   * Starts empty so getExecutionStacks never returns null, even when the constructor returns
   * early.
   */
  private XExecutionStack[] myXExecutionStacks = XExecutionStack.EMPTY_ARRAY;

  public RubySuspendContext(@NotNull final Project project,
                            @NotNull final RubyDebugProcess debugProcess,
                            @NotNull final RubyDebugEvent debugEvent) {
    List<RubyExecutionStack> executionStacks = new LinkedList<>();
    for (RubyDebuggerProxy proxy : debugProcess.myRubyDebuggerProxies) {
      // A proxy that is not ready ends construction. Stacks gathered from earlier proxies are
      // dropped, but an active stack already chosen from one of them is kept.
      if (!proxy.waitForDebuggerProxyReady()) {
        return;
      }
      RubyDebugTarget debugTarget = proxy.getDebugTarget();
      try {
        RubyThreadInfo[] threadInfos = proxy.readThreadInfo();
        // Threads are updated before the lookup so getThreadById can find newly reported ids. Ids
        // the target still lacks are removed by the null filter.
        debugTarget.updateThreads(threadInfos);
        Arrays.stream(threadInfos)
          .map(threadInfo -> debugTarget.getThreadById(threadInfo.getId()))
          .filter(Objects::nonNull)
          .map(rubyThread -> {
            // Every stack gets the same stopped flag, taken from the event's origin, and the same
            // unable-to-step flag, taken from the suspension point.
            RubyExecutionStack rubyExecutionStack =
              new RubyExecutionStack(project, debugProcess, proxy, rubyThread, debugProcess.isProxyStopped(debugEvent.getOrigin()),
                                     debugEvent.getSuspensionPoint() instanceof UnableToStepSuspensionPoint);
            // Threads are compared by reference to choose the active stack.
            if (debugEvent.getRubyThread() == rubyThread) {
              myRubyExecutionStack = rubyExecutionStack;
            }
            return rubyExecutionStack;
          })
          .forEach(executionStack -> executionStacks.add(executionStack));
      }
      catch (RubyDebuggerException e) {
        // A failure reading one proxy's threads is logged, and the loop goes on to the next proxy.
        LOG.debug("Error while obtaining threads\n" + e);
      }
    }
    myXExecutionStacks = executionStacks.toArray(XExecutionStack.EMPTY_ARRAY);
  }

  @Override
  public XExecutionStack getActiveExecutionStack() {
    return myRubyExecutionStack;
  }

  @NotNull
  @Override
  public XExecutionStack[] getExecutionStacks() {
    return myXExecutionStacks;
  }
}
