// Stand-in for the host platform's com.intellij.execution.configuration.RunConfigurationExtensionBase.
package com.intellij.execution.configuration;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.Location;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.util.InvalidDataException;
import org.jdom.Element;

/** Adds behaviour to run configurations of a kind: saved settings, command line changes, process listeners. */
public abstract class RunConfigurationExtensionBase<T extends RunConfiguration> {
  protected abstract boolean isApplicableFor(T configuration);

  protected boolean isEnabledFor(T applicableConfiguration, RunnerSettings runnerSettings) {
    return true;
  }

  protected void readExternal(T runConfiguration, Element element) throws InvalidDataException {
  }

  protected void writeExternal(T runConfiguration, Element element) {
  }

  protected String getSerializationId() {
    return getClass().getName();
  }

  protected String getEditorTitle() {
    return null;
  }

  protected <P extends T> SettingsEditor<P> createEditor(P configuration) {
    return null;
  }

  /**
   * An empty default in this stub, while the host platform declares it abstract, so there each
   * extension has to write it.
   */
  protected void patchCommandLine(T configuration, RunnerSettings runnerSettings, GeneralCommandLine cmdLine, String runnerId)
    throws ExecutionException {
  }

  protected void patchCommandLine(T configuration, RunnerSettings runnerSettings, GeneralCommandLine cmdLine, String runnerId,
                                  Executor executor) throws ExecutionException {
    patchCommandLine(configuration, runnerSettings, cmdLine, runnerId);
  }

  protected void attachToProcess(T configuration, ProcessHandler handler, RunnerSettings runnerSettings) {
  }

  protected void validateConfiguration(T configuration, boolean isExecution) throws Exception {
  }

  protected void extendCreatedConfiguration(T configuration, Location location) {
  }

  protected void extendTemplateConfiguration(T configuration) {
  }
}
