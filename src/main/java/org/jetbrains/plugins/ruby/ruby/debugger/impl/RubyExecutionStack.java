/*
 * Builds the IDE's view of one Ruby thread's call stack. The constructor waits for the proxy,
 * then, only for a suspended thread that supports frame reading, wraps each backend frame in a
 * RubyStackFrame and keeps the wrapper matching the thread's top frame. In every other case, and
 * on failure, the stack is empty and has no top frame. computeStackFrames later serves frames from
 * this fixed list, optionally hiding non-project frames, and equality is decided by display name.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.impl;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.settings.XDebuggerSettingsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.rubyforge.debugcommons.RubyDebuggerException;
import org.rubyforge.debugcommons.RubyDebuggerProxy;
import org.rubyforge.debugcommons.model.RubyFrame;
import org.rubyforge.debugcommons.model.RubyThread;

public class RubyExecutionStack extends XExecutionStack {
  @NotNull
  private final List<RubyStackFrame> myFrames;
  private RubyStackFrame myTopFrame = null;

  private static final Logger LOG = Logger.getInstance(RubyExecutionStack.class);

  public RubyExecutionStack(Project project, @NotNull RubyDebugProcess rubyDebugProcess, RubyDebuggerProxy debuggerProxy,
                            @NotNull final RubyThread thread, final boolean suspended, final boolean unableToStep) {
    // The icon is chosen from thread.isSuspended(), not from the suspended parameter that gates
    // frame reading below.
    super(getDisplayName(thread), thread.isSuspended() ? AllIcons.Debugger.ThreadAtBreakpoint : AllIcons.Debugger.ThreadSuspended);

    // On timeout the list is empty and myTopFrame stays null.
    if (!debuggerProxy.waitForDebuggerProxyReady()) {
      LOG.warn("Couldn't evaluate execution stack during timeout");
      myFrames = Collections.emptyList();
      return;
    }

    if (suspended && thread.supportsFrameReading()) {
      myFrames = new ArrayList<>();

      try {
        final RubyFrame[] stackFrames = thread.getFrames();
        final RubyFrame frame = thread.getTopFrame();
        for (final RubyFrame stackFrame : stackFrames) {
          final RubyStackFrame newFrame = new RubyStackFrame(project, rubyDebugProcess, debuggerProxy, thread, stackFrame);
          myFrames.add(newFrame);
          // The top frame is matched by reference, so it is set only if getTopFrame returns the
          // same object that appears in the frames array.
          if (frame == stackFrame) {
            myTopFrame = newFrame;
          }
        }

        if (myTopFrame != null) {
          // The unable-to-step flag is applied only to the top frame's wrapper.
          myTopFrame.myIsUnableToStepSuspensionStack = unableToStep;
        }
      } catch (RubyDebuggerException e) {
        // A failure partway through discards any frames already wrapped.
        myFrames.clear();
        myTopFrame = null;
      }
    } else {
      myFrames = Collections.emptyList();
      myTopFrame = null;
    }
  }


  private static String getDisplayName(@NotNull final RubyThread thread) {
    // For example, id 3, status run and pid 1234 give "Thread 3 [run] (pid 1234)"; a pid of -1
    // drops the suffix.
    int pid = thread.getPid();
    return "Thread " + thread.getId() + " [" + thread.getStatus() + "]" + (pid != -1 ? " (pid " + pid + ")" : "");
  }

  public XStackFrame getTopFrame() {
    return myTopFrame;
  }

  public void computeStackFrames(int frameCount, XStackFrameContainer container) {
    // frameCount is the start index into the unfiltered list: with 5 frames, 2 yields frames 2 to
    // 4, and 5 yields an empty list that is still reported as the last batch. Anything above 5
    // reports an error.
    if (frameCount <= myFrames.size()) {
      List<RubyStackFrame> stackFrames = myFrames.subList(frameCount, myFrames.size());
      if (!XDebuggerSettingsManager.getInstance().getDataViewSettings().isShowLibraryStackFrames()) {
        stackFrames = ContainerUtil.filter(stackFrames, stackFrame -> stackFrame.isInProjectFrame());
      }
      container.addStackFrames(stackFrames, true);
    } else {
      container.errorOccurred(RBundle.message("ruby.debugger.no.stackframes.available"));
    }
  }

  public boolean equals(final Object o) {
    // Two stacks with the same thread id, status and pid are equal whatever frames they hold, and
    // hashCode follows the same rule.
    return o instanceof RubyExecutionStack && getDisplayName().equals(((RubyExecutionStack)o).getDisplayName());
  }

  public int hashCode() {
    return getDisplayName().hashCode();
  }
}
