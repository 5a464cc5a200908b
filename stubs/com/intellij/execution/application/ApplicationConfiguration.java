// Stand-in for the Java plug-in's com.intellij.execution.application.ApplicationConfiguration.
package com.intellij.execution.application;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.JavaRunConfigurationModule;
import com.intellij.execution.configurations.ModuleBasedConfiguration;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Collection;

/** A run of a Java main class: class, VM and program parameters, working folder. No Java plug-in runs it here. */
public class ApplicationConfiguration extends ModuleBasedConfiguration<JavaRunConfigurationModule, JvmMainMethodRunConfigurationOptions> {
  private final JvmMainMethodRunConfigurationOptions myOptions = new JvmMainMethodRunConfigurationOptions();

  public ApplicationConfiguration(String name, Project project, ConfigurationFactory factory) {
    super(name, new JavaRunConfigurationModule(project, true), factory);
  }

  public String getMainClassName() {
    return myOptions.mainClassName;
  }

  public void setMainClassName(String mainClassName) {
    myOptions.mainClassName = mainClassName;
  }

  public String getVMParameters() {
    return myOptions.vmParameters;
  }

  public void setVMParameters(String vmParameters) {
    myOptions.vmParameters = vmParameters;
  }

  public void setProgramParameters(String programParameters) {
    myOptions.programParameters = programParameters;
  }

  public String getWorkingDirectory() {
    return myOptions.workingDirectory;
  }

  public void setWorkingDirectory(String workingDirectory) {
    myOptions.workingDirectory = workingDirectory;
  }

  @Override
  public Collection<Module> getValidModules() {
    // Always empty in this stub, unlike the Java plug-in, which returns the modules this
    // configuration can run in.
    return new ArrayList<>();
  }

  @Override
  public RunProfileState getState(Executor executor, ExecutionEnvironment environment) throws ExecutionException {
    // Always throws in this stub, whereas the Java plug-in returns a state that launches the main
    // class.
    throw new ExecutionException("No Java plug-in in the stand-in host to run " + getMainClassName());
  }

  @Override
  public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
    // No editor in this stub, unlike the Java plug-in, which gives one for the configuration's
    // settings.
    return null;
  }

  public java.util.Map<String, String> getEnvs() {
    return myEnvs;
  }

  public void setEnvs(java.util.Map<String, String> envs) {
    myEnvs = new java.util.LinkedHashMap<>(envs);
  }

  public boolean isPassParentEnvs() {
    return myPassParentEnvs;
  }

  public void setPassParentEnvs(boolean passParentEnvs) {
    myPassParentEnvs = passParentEnvs;
  }

  private java.util.Map<String, String> myEnvs = new java.util.LinkedHashMap<>();
  private boolean myPassParentEnvs = true;
}
