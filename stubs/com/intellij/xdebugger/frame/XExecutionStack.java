// Stand-in for the host platform's com.intellij.xdebugger.frame.XExecutionStack.
package com.intellij.xdebugger.frame;

import javax.swing.Icon;
import java.util.List;

/** The stack of a paused thread. */
public abstract class XExecutionStack {
  public static final XExecutionStack[] EMPTY_ARRAY = new XExecutionStack[0];

  public interface XStackFrameContainer {
    void addStackFrames(List<? extends XStackFrame> stackFrames, boolean last);

    void errorOccurred(String errorMessage);

    default boolean isObsolete() {
      return false;
    }
  }

  private final String myDisplayName;
  private final Icon myIcon;

  protected XExecutionStack(String displayName) {
    // The icon stays null here; the platform's gives the suspended-thread icon.
    this(displayName, null);
  }

  protected XExecutionStack(String displayName, Icon icon) {
    myDisplayName = displayName;
    myIcon = icon;
  }

  public final String getDisplayName() {
    return myDisplayName;
  }

  public final Icon getIcon() {
    return myIcon;
  }

  public abstract XStackFrame getTopFrame();

  /** Adds the frames below the first firstFrameIndex ones to the container. */
  public abstract void computeStackFrames(int firstFrameIndex, XStackFrameContainer container);
}
