/*
 * Holds the settings of an IRB or Rails console run configuration: the script path and arguments
 * inherited from the superclass, plus a Rails-console flag. validateConfiguration checks the SDK,
 * then the script file, then the working directory. createCommandLineState passes the
 * configuration to IrbRunCommandLineState for launching. For persistence, the superclass
 * serializes its own state first, and IrbRunConfigurationExternalizer then reads or writes the
 * remaining settings on the same XML element.
 */
package org.jetbrains.plugins.ruby.console.config;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;

import java.io.File;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfigurationWithScriptPath;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;

public final class IrbRunConfiguration extends AbstractRubyRunConfigurationWithScriptPath<IrbRunConfiguration>
  implements IrbRunConfigurationParams {

  /**
   * Switches on the Rails behavior of the console view: a reload action, and saving all documents
   * before a "reload!" line is sent. Defaults to false.
   */
  private boolean myIsRailsConsole;

  public IrbRunConfiguration(Project project, ConfigurationFactory configurationFactory) {
    super(project, configurationFactory);
  }

  @Override
  protected String getSerializationId() {
    return "IRB_RUN_CONFIG";
  }

  @Override
  protected SettingsEditor<IrbRunConfiguration> createConfigurationEditor() {
    return new IrbRunConfigurationEditor(getProject(), this);
  }

  @Override
  protected void validateConfiguration(boolean executionValidation) throws Exception {
    RunConfigurationUtil.inspectSDK(this, executionValidation);
    inspectScript(executionValidation);
    RunConfigurationUtil.inspectWorkingDirectory(true, this, executionValidation);
  }

  @Override
  protected RunProfileState createCommandLineState(@NotNull ExecutionEnvironment env) throws ExecutionException {
    return new IrbRunCommandLineState(this, env);
  }

  @Override
  public boolean isRailsConsole() {
    return myIsRailsConsole;
  }

  @Override
  public void setRailsConsole(boolean isRailsConsole) {
    myIsRailsConsole = isRailsConsole;
  }

  @Override
  public void readExternal(@NotNull Element element) throws InvalidDataException {
    super.readExternal(element);
    // Runs after the superclass has read its part, so the externalizer works on a configuration
    // whose inherited settings are already loaded.
    IrbRunConfigurationExternalizer.getInstance().readExternal(this, element);
  }

  @Override
  public void writeExternal(@NotNull Element element) throws WriteExternalException {
    super.writeExternal(element);
    IrbRunConfigurationExternalizer.getInstance().writeExternal(this, element);
  }

  /**
   * The validation mode is passed on to throwExecutionOrRuntimeException for each check. The
   * checks go from general to specific: an empty path, a path that does not exist, and a path that
   * exists but is not a regular file, such as a directory.
   */
  private void inspectScript(boolean isExecutionValidation)  throws Exception{
    final String script = getScriptPath();

    if (StringUtil.isEmpty(script)) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("irb.run.configuration.script.not.specified"),
                                                            isExecutionValidation);
    }

    // A relative path resolves against the JVM's current directory, not against the
    // configuration's working directory.
    final File scriptFile = new File(script);
    if (!scriptFile.exists()) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("irb.run.configuration.script.not.exists"),
                                                            isExecutionValidation);
    }
    if (!scriptFile.isFile()) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("irb.run.configuration.script.is.not.file"),
                                                            isExecutionValidation);
    }
  }
}
