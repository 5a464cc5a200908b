package org.jetbrains.plugins.ruby.ruby.actions.setup;

import com.intellij.ide.actions.runAnything.RunAnythingUtil;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ProjectRootManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

import java.util.Collection;

/**
 * A Run Anything command that selects an interpreter, such as "rvm use 2.7.1": the value typed after
 * the help command names the interpreter, which becomes the module's, or the project's when the
 * context has no module.
 */
public abstract class SelectSdkNotifiableProvider {
  /**
   * @param commandLine the text typed after the help command
   * @return the interpreter it names, or null
   */
  @Nullable
  public abstract Sdk findSdk(@NotNull Project project, @Nullable Module module, @NotNull String commandLine);

  @NotNull
  public abstract String getHelpCommand();

  @NotNull
  public abstract Collection<String> getValues(@NotNull DataContext dataContext, @NotNull String pattern);

  @NotNull
  public String getCommand(@NotNull String value) {
    // A single space joins the two, matching the prefix findMatchingValue strips. For help command
    // "rvm use" and value "2.7.1" this gives "rvm use 2.7.1", which maps back to "2.7.1".
    return getHelpCommand() + " " + value;
  }

  /**
   * @return the value of a command typed as "help command + value", or null for another command
   */
  @Nullable
  public String findMatchingValue(@NotNull DataContext dataContext, @NotNull String pattern) {
    final String prefix = getHelpCommand() + " ";
    // The trailing space is part of the prefix, so the bare help command gives null. "rvm use
    // 2.7.1 " gives "2.7.1" after the trim.
    return pattern.startsWith(prefix) ? pattern.substring(prefix.length()).trim() : null;
  }

  /**
   * Selects the interpreter the value names.
   * @return false if it names none
   */
  public boolean execute(@NotNull DataContext dataContext, @NotNull String value) {
    final Project project = RunAnythingUtil.fetchProject(dataContext);
    final Module module = LangDataKeys.MODULE.getData(dataContext);
    final Sdk sdk = findSdk(project, module, value);
    if (sdk == null) {
      return false;
    }
    // A module in the context takes the interpreter. The project interpreter changes only when the
    // context has no module.
    if (module != null) {
      RModuleUtil.getInstance().changeModuleSdk(sdk, module);
    }
    else {
      // Setting the project SDK changes the project roots, so it must run inside a write action.
      ApplicationManager.getApplication().runWriteAction(() -> ProjectRootManager.getInstance(project).setProjectSdk(sdk));
    }
    return true;
  }
}
