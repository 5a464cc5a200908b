// Stand-in for the host platform's com.intellij.xdebugger.breakpoints.XLineBreakpointType.
package com.intellij.xdebugger.breakpoints;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.ui.XBreakpointGroupingRule;

import javax.swing.Icon;
import java.util.Collections;
import java.util.List;

/** A kind of line breakpoint: says on which lines one can be put and makes its properties. */
public abstract class XLineBreakpointType<P extends XBreakpointProperties> extends XBreakpointType<XLineBreakpoint<P>, P> {
  protected XLineBreakpointType(String id, String title) {
    super(id, title);
  }

  public abstract P createBreakpointProperties(VirtualFile file, int line);

  public boolean canPutAt(VirtualFile file, int line, Project project) {
    return false;
  }

  /** The ways of putting a breakpoint at a position (a whole line, a block on it); none gives the plain line breakpoint. */
  public List<? extends XLineBreakpointVariant> computeVariants(Project project, XSourcePosition position) {
    return Collections.emptyList();
  }

  public TextRange getHighlightRange(XLineBreakpoint<P> breakpoint) {
    return null;
  }

  /**
   * Empty in this stub; the platform's default groups line breakpoints by file.
   */
  public List<XBreakpointGroupingRule<XLineBreakpoint<P>, ?>> getGroupingRules() {
    return Collections.emptyList();
  }

  @Override
  public String getDisplayText(XLineBreakpoint<P> breakpoint) {
    return breakpoint.getPresentableFilePath() + ":" + (breakpoint.getLine() + 1);
  }

  /** One way of putting a breakpoint on a line. */
  public abstract static class XLineBreakpointVariant {
    public abstract String getText();

    public abstract Icon getIcon();

    public abstract TextRange getHighlightRange();

    public abstract Object createProperties();
  }

  /** The variant that covers the whole line at a position. */
  public static class XLineBreakpointAllVariant extends XLineBreakpointVariant {
    protected final XLineBreakpointType<?> myType;
    protected final XSourcePosition mySourcePosition;

    public XLineBreakpointAllVariant(XLineBreakpointType<?> type, XSourcePosition position) {
      myType = type;
      mySourcePosition = position;
    }

    @Override
    public String getText() {
      return "All";
    }

    @Override
    public Icon getIcon() {
      return null;
    }

    @Override
    public TextRange getHighlightRange() {
      return null;
    }

    @Override
    public Object createProperties() {
      return myType.createBreakpointProperties(mySourcePosition.getFile(), mySourcePosition.getLine());
    }
  }
}
