// Stand-in for the host platform's com.intellij.ide.actions.runAnything.commands.RunAnythingCommandCustomizer.
package com.intellij.ide.actions.runAnything.commands;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.vfs.VirtualFile;

/** Changes the command line and the context of a command typed into "run anything". */
public abstract class RunAnythingCommandCustomizer {
  public GeneralCommandLine customizeCommandLine(VirtualFile workDirectory, DataContext dataContext, GeneralCommandLine commandLine) {
    return commandLine;
  }

  public DataContext customizeDataContext(DataContext dataContext) {
    return dataContext;
  }
}
