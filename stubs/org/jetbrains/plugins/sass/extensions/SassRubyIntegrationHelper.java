// Stand-in for the Sass plug-in: org.jetbrains.plugins.sass.extensions.SassRubyIntegrationHelper.
package org.jetbrains.plugins.sass.extensions;

import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.util.ExecUtil;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.plugins.sass.extensions.compass.CompassConfigurable;
import org.jetbrains.plugins.sass.extensions.compass.CompassSassExtension;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * What the Sass support asks of Ruby: extension functions, Compass, and running scripts. This base
 * knows no Ruby; the Ruby plug-in's service overrides it.
 */
public class SassRubyIntegrationHelper {
  public static SassRubyIntegrationHelper getInstance() {
    return ServiceManager.getService(SassRubyIntegrationHelper.class);
  }

  public void fillCompletionResultWithExtensionFunctions(CompletionResultSet result, Project project, GlobalSearchScope scope) {
  }

  public Collection<? extends SassExtensionFunctionInfo> findExtensionFunctions(String name, Project project, GlobalSearchScope scope) {
    return Collections.emptyList();
  }

  public boolean isSassExtensionLookupObject(Object object) {
    return object instanceof SassExtensionFunctionInfo;
  }

  public CompassSassExtension getCompassExtension() {
    return SassExtension.EXTENSION_POINT_NAME.findExtension(CompassSassExtension.class);
  }

  public boolean hasRubyPlugin() {
    return false;
  }

  public boolean isRubyModule(Module module) {
    return false;
  }

  /** Runs the command with the arguments in the working directory and returns its output. */
  public ProcessOutput execScript(Module module, String workingDirectory, String command, String... arguments)
    throws ExecutionException {
    List<String> commandLine = new ArrayList<>();
    commandLine.add(command);
    Collections.addAll(commandLine, arguments);
    GeneralCommandLine line = new GeneralCommandLine(commandLine);
    if (workingDirectory != null) line.setWorkDirectory(workingDirectory);
    return ExecUtil.execAndGetOutput(line);
  }

  public boolean isGemInstalled(String gemNameOrUrl, Module module) {
    return false;
  }

  public Configurable createCompassConfigurable(Module module, boolean fullMode) {
    return new CompassConfigurable(module, getCompassExtension(), fullMode);
  }
}
