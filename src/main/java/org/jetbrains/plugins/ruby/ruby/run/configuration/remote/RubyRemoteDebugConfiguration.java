/*
 * Holds the settings for attaching the debugger to a Ruby process elsewhere: remote host, debugger
 * port, dispatcher port, and the remote and local source roots. The IDE calls checkConfiguration
 * while the user edits and getState at launch. Both go through validateConfiguration and differ
 * only in the exception type they end up raising. Saving and loading are handed to the
 * externalizer singleton. copyParams moves the five values between any two params holders, and the
 * editor uses it in both directions.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configuration.EmptyRunProfileState;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ModuleBasedConfiguration;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationModule;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.RunConfigurationWithSuppressedDefaultRunAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.debugger.settings.RubyDebuggerSettings;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;

public class RubyRemoteDebugConfiguration extends ModuleBasedConfiguration<RunConfigurationModule, Element> implements RubyRemoteDebugConfigurationParams, RunConfigurationWithSuppressedDefaultRunAction {
  private String myRemoteHost;
  /**
   * -1 marks an unset port: validateConfiguration rejects it, and the externalizer passes -1 as
   * its fallback when reading the value back.
   */
  private int myPort;
  /**
   * Only required when the global debugger settings have multiprocess mode on; otherwise -1 is
   * accepted here.
   */
  private int myDispatcherPort;
  private String myRemoteRoot;
  private String myLocalRoot;


  public RubyRemoteDebugConfiguration(Project project, final ConfigurationFactory factory) {
    super(new RunConfigurationModule(project), factory);
  }

  @NotNull
  public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
    return new RubyRemoteDebugConfigurationEditor(getProject(), this);
  }

  /**
   * Validates in execution mode so failures surface as ExecutionException; other exceptions are
   * wrapped with their message and cause kept. On success it returns the shared empty state.
   */
  public RunProfileState getState(@NotNull final Executor executor, @NotNull final ExecutionEnvironment env) throws ExecutionException {
    try {
      validateConfiguration(true);
    } catch (ExecutionException e) {
      // Rethrown unchanged so an ExecutionException from validation is not wrapped a second time.
      throw e;
    } catch (Exception e) {
      throw new ExecutionException(e.getMessage(), e);
    }
    return EmptyRunProfileState.INSTANCE;
  }

  /**
   * Validates in editing mode. Any exception that is not already a RuntimeConfigurationException
   * is converted to one carrying only its message, so the cause is not kept.
   */
  public void checkConfiguration() throws RuntimeConfigurationException {
    try {
      validateConfiguration(false);
    } catch (RuntimeConfigurationException ee) {
      throw ee;
    } catch (Exception e) {
      throw new RuntimeConfigurationException(e.getMessage());
    }
  }

  /**
   * isExecution only selects which exception type the helper raises for each failed check. A null
   * host or root makes trim throw NullPointerException, which the two callers then wrap like any
   * other failure.
   */
  protected void validateConfiguration(final boolean isExecution) throws Exception {
    if (getRemoteHost().trim().length() == 0) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(
          RBundle.message("run.configuration.remote.debug.remote.host.not.specified"), isExecution);
    }
    if (getPort() == -1) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(
          RBundle.message("run.configuration.remote.debug.remote.port.not.specified"), isExecution);
    }
    // Consults the application-wide debugger settings, not this configuration, and reports the
    // same message as a missing debugger port.
    if (getDispatcherPort() == -1 && RubyDebuggerSettings.getInstance().getState().isMultiprocess()) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(
          RBundle.message("run.configuration.remote.debug.remote.port.not.specified"), isExecution);
    }
    if (getRemoteRoot().trim().length() == 0) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(
          RBundle.message("run.configuration.remote.debug.remote.root.not.specified"), isExecution);
    }
    final String localRoot = getLocalRoot().trim();
    File localRootFile;
    // The local root must name an existing directory on this machine. Short-circuiting means the
    // File is only built for a non-empty path. A path to an existing ordinary file still fails the
    // isDirectory test.
    if (localRoot.length() == 0 || !(localRootFile = new File(localRoot)).exists() || !localRootFile.isDirectory()) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(
          RBundle.message("run.configuration.remote.debug.local.root.not.specified"), isExecution);
    }
  }

  @Override
  @NotNull
  public List<Module> getValidModules() {
    // Only modules with Ruby support are offered as choices for this configuration.
    return Arrays.asList(RModuleUtil.getInstance().getAllModulesWithRubySupport(getProject()));
  }

  public void readExternal(@NotNull final Element element) throws InvalidDataException {
    RubyRemoteDebugConfigurationExternalizer.getInstance().readExternal(this, element);
  }

  public void writeExternal(@NotNull final Element element) throws WriteExternalException {
    RubyRemoteDebugConfigurationExternalizer.getInstance().writeExternal(this, element);
  }

  /**
   * Copies all five values without validating them. Because the configuration and the form both
   * implement the params interface, the same method serves load and save.
   */
  public static void copyParams(final RubyRemoteDebugConfigurationParams fromParams, final RubyRemoteDebugConfigurationParams toParams) {
    toParams.setRemoteHost(fromParams.getRemoteHost());
    toParams.setPort(fromParams.getPort());
    toParams.setRemoteRoot(fromParams.getRemoteRoot());
    toParams.setDispatcherPort(fromParams.getDispatcherPort());
    toParams.setLocalRoot(fromParams.getLocalRoot());
  }

  public String getRemoteHost() {
    return myRemoteHost;
  }

  public void setRemoteHost(final String remoteHost) {
    myRemoteHost = remoteHost;
  }

  public int getPort() {
    return myPort;
  }

  public void setPort(final int port) {
    myPort = port;
  }

  public int getDispatcherPort() {
    return myDispatcherPort;
  }

  public void setDispatcherPort(final int dispatcherPort) {
    myDispatcherPort = dispatcherPort;
  }

  public String getRemoteRoot() {
    return myRemoteRoot;
  }

  public void setRemoteRoot(final String remoteRoot) {
    myRemoteRoot = remoteRoot;
  }

  public String getLocalRoot() {
    return myLocalRoot;
  }

  public void setLocalRoot(final String localRoot) {
    myLocalRoot = localRoot;
  }
}
