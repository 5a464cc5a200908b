/*
 * Defines the "ruby-exception" breakpoint type: its icons, its display text and how its
 * breakpoints are created. Properties come from createProperties and createDefaultBreakpoint, both
 * targeting "Exception", or from addBreakpoint, which lets the user pick a Ruby class and
 * registers a breakpoint for that class's qualified name. getDisplayText shows a generic message
 * for the "Exception" target and otherwise formats the chosen class name into the message.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.breakpoints;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointType;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.ui.TreeRClassChooserDialog;

public class RubyExceptionBreakpointType extends XBreakpointType<XBreakpoint<RubyExceptionBreakpointProperties>, RubyExceptionBreakpointProperties> {
  public RubyExceptionBreakpointType() {
    super("ruby-exception", RBundle.message("ruby.debugger.exception.breakpoint.title"));
  }

  @NotNull
  @Override
  public Icon getDisabledIcon() {
    return AllIcons.Debugger.Db_disabled_exception_breakpoint;
  }

  @Override
  public String getDisplayText(XBreakpoint<RubyExceptionBreakpointProperties> breakpoint) {
    final RubyExceptionBreakpointProperties breakpointProperties = breakpoint.getProperties();
    assert breakpointProperties != null : "properties cannot be null";
    // A breakpoint on "Exception" gets the generic text; any other class name, such as a
    // user-picked one, is inserted into the message instead.
    if (breakpointProperties.isDefaultBreakpoint()) {
      return RBundle.message("ruby.debugger.exception.breakpoint.default.display.text");
    }

    return RBundle.message("ruby.debugger.exception.breakpoint.display.text", breakpointProperties.myException);
  }

  @Override
  public RubyExceptionBreakpointProperties createProperties() {
    return new RubyExceptionBreakpointProperties("Exception");
  }

  @NotNull
  @Override
  public Icon getEnabledIcon() {
    return AllIcons.Debugger.Db_exception_breakpoint;
  }

  @NotNull
  @Override
  public Icon getInactiveDependentIcon() {
    // An inactive dependent breakpoint reuses the enabled icon, so only the disabled state looks
    // different.
    return AllIcons.Debugger.Db_exception_breakpoint;
  }

  @Override
  public boolean isAddBreakpointButtonVisible() {
    return true;
  }

  @Override
  public XBreakpoint<RubyExceptionBreakpointProperties> addBreakpoint(final Project project, JComponent parentComponent) {
    TreeRClassChooserDialog dialog = new TreeRClassChooserDialog(project, RBundle.message("ruby.debugger.choose.exception.class.dialog.title"),
                                                                 GlobalSearchScope.allScope(project), null);
    // If the user cancels the chooser, no breakpoint is created and null is returned.
    if (!dialog.showDialog()) {
      return null;
    }

    final RClass rClass = dialog.getSelectedClass();
    // A confirmed dialog with no class selected also yields null.
    if (rClass != null) {
      final String qualifiedName = rClass.getQualifiedName();
      assert qualifiedName != null : "Qualified name of the class shouldn't be null";
      // The breakpoint manager is changed inside a write action, and the breakpoint it creates is
      // returned to the caller.
      return WriteAction.compute(() ->
                         XDebuggerManager.getInstance(project).getBreakpointManager().addBreakpoint(this,
                                                                                                    new RubyExceptionBreakpointProperties(qualifiedName))
      );
    }
    return null;
  }

  @Override
  public XBreakpoint<RubyExceptionBreakpointProperties> createDefaultBreakpoint(@NotNull XBreakpointCreator<RubyExceptionBreakpointProperties> creator) {
    // The no-arg constructor targets "Exception", so this breakpoint counts as the default one and
    // shows the generic display text.
    return creator.createBreakpoint(new RubyExceptionBreakpointProperties());
  }

  @Override
  public String getBreakpointsDialogHelpTopic() {
    return "reference.dialogs.breakpoints";
  }
}
