/*
 * Run configuration holding a Zeus command name, an argument string and a test type, built on the
 * Ruby test run configuration base. It creates ZeusCommandLineState to launch the process and
 * ZeusRunConfigurationEditor for editing. Persistence of its own fields is delegated to
 * ZeusRunConfigurationExternalizer after the base class handles the inherited ones. Bundler
 * context is allowed only when ZeusUtil reports Zeus attached to the configured module.
 */
package org.jetbrains.plugins.ruby.rails.preload.zeus;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfigurationModule;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyTestsRunConfigurationParams;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractTestRunConfiguration;

public class ZeusRunConfiguration extends AbstractTestRunConfiguration<ZeusRunConfiguration> implements ZeusRunConfigurationParams {
  /**
   * Serialization id returned by getSerializationId.
   */
  public static final String ZEUS_RUN_CONFIGURATION = "ZEUS_RUN_CONFIGURATION";
  /**
   * The command name and options start empty rather than null, though the setters accept null.
   */
  private String myCommandName = "";
  private String myCommandOptions = "";
  private final Project myProject;
  private AbstractRubyTestsRunConfigurationParams.TestType myTestType = AbstractRubyTestsRunConfigurationParams.TestType.TEST_SCRIPT;

  protected ZeusRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory);
    // RunZeusAction creates these with an empty name and sets the real name afterwards.
    setName(name);
    myProject = project;
  }

  @Override
  protected String getSerializationId() {
    return ZEUS_RUN_CONFIGURATION;
  }

  @Override
  protected SettingsEditor<ZeusRunConfiguration> createConfigurationEditor() {
    return new ZeusRunConfigurationEditor(myProject, this);
  }

  @Override
  protected void validateConfiguration(boolean isExecution) {
  }

  @Override
  protected RunProfileState createCommandLineState(@NotNull ExecutionEnvironment env) {
    return new ZeusCommandLineState(this, env);
  }

  @Nullable
  public String getCommandName() {
    return myCommandName;
  }

  @Nullable
  public String getArguments() {
    return myCommandOptions;
  }

  public void setCommandName(@Nullable String name) {
    myCommandName = name;
  }

  public void readExternal(@NotNull Element element) throws InvalidDataException {
    // The base class reads its fields first, then the externalizer reads the Zeus-specific ones
    // from the same element; writeExternal follows the same order.
    super.readExternal(element);
    ZeusRunConfigurationExternalizer.getInstance().readExternal(this, element);
  }

  public void writeExternal(@NotNull Element element) throws WriteExternalException {
    super.writeExternal(element);
    ZeusRunConfigurationExternalizer.getInstance().writeExternal(this, element);
  }

  @Override
  public void setArguments(@Nullable String options) {
    myCommandOptions = options;
  }

  /**
   * Copies only the command name and arguments; the test type and inherited settings are left as
   * they are on the target.
   */
  public static void copyParams(ZeusRunConfigurationParams from, ZeusRunConfigurationParams to) {
    to.setCommandName(from.getCommandName());
    to.setArguments(from.getArguments());
  }

  @Override
  public AbstractRubyTestsRunConfigurationParams.TestType getTestType() {
    return myTestType;
  }

  @Override
  public void setTestType(@NotNull AbstractRubyTestsRunConfigurationParams.TestType testType) {
    myTestType = testType;
  }

  @Override
  public boolean isBundlerContextAllowed() {
    return ZeusUtil.isZeusAttached(getModule());
  }
}
