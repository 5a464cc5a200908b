/*
 * Presents Ruby attach entries as a single shared group whose order value is derived from the
 * default local group's. The icon is a warning for processes the provider recorded in the shared
 * context as lacking an SDK, and the Ruby icon otherwise. The display text is the process
 * arguments, or the full command line when there are none.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.attach;

import com.intellij.execution.process.ProcessInfo;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.xdebugger.attach.XDefaultLocalAttachGroup;
import com.intellij.xdebugger.attach.XLocalAttachGroup;

import icons.RubyIcons;

import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class RubyAttachGroup implements XLocalAttachGroup {
  public static final RubyAttachGroup INSTANCE = new RubyAttachGroup();

  private RubyAttachGroup() {}

  @Override
  public int getOrder() {
    // Sets this group's order value ten below the default local group's.
    return XDefaultLocalAttachGroup.INSTANCE.getOrder() - 10;
  }

  @NotNull
  @Override
  public String getGroupName() {
    return "Ruby";
  }

  @NotNull
  @Override
  public Icon getProcessIcon(
    @NotNull Project project, 
    @NotNull ProcessInfo info, 
    @NotNull UserDataHolder additionalData
  ) {
    Set<ProcessInfo> nonSdkProcesses = RubyAttachDebuggerProvider.getProcessInfosWithoutSdk(additionalData);
    // The set exists only after the provider met an unmatched process in this context; null means
    // no process was recorded.
    if (nonSdkProcesses != null && nonSdkProcesses.contains(info)) {
      return AllIcons.General.BalloonWarning;
    }
    
    return RubyIcons.Ruby.Ruby;
  }

  @NotNull
  @Override
  public String getProcessDisplayText(
    @NotNull Project project, 
    @NotNull ProcessInfo info, 
    @NotNull UserDataHolder additionalData
  ) {
    return getProcessPresentationText(info);
  }

  @NotNull
  public static String getProcessPresentationText(@NotNull ProcessInfo info) {
    // Falls back to the full command line when no arguments were captured.
    if (!info.getArgs().isEmpty()) {
      return info.getArgs();
    }
    
    return info.getCommandLine();
  }
}
