/*
 * Builds and starts the command line that runs Cucumber under JRuby in a plain JVM.
 * createCommandLine first checks, in order, for the configuration's module, the module's Ruby SDK
 * and a cucumber script. It throws an ExecutionException with a message for the first one that is
 * missing. It then applies the working directory, environment and parent-environment flag, adds
 * the JVM arguments, class path, main class and script, and puts Cucumber's own options last in a
 * named parameter group. startProcess wraps the result in a killable, coloured process handler.
 */
package org.jetbrains.plugins.ruby.cucumber.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;

import java.io.File;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.cucumber.CucumberUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;

/**
 * Runs Cucumber on JRuby as a Java program: java, JRuby's home, the configuration's VM parameters, JRuby's jar as
 * the class path, the main class (org.jruby.Main), the cucumber script of the module's JRuby SDK
 * and then the Cucumber options of the configuration.
 */
public class JRubyCucumberCmdLineState extends CommandLineState {
  @NonNls private static final String JRUBY_MAIN_CLASS = "org.jruby.Main";
  @NonNls private static final String JRUBY_JAR = "jruby.jar";
  @NonNls private static final String JRUBY_HOME = "jruby.home";

  @NotNull private final JRubyCucumberRunConfiguration myConfig;

  public JRubyCucumberCmdLineState(@NotNull final JRubyCucumberRunConfiguration config, @NotNull final ExecutionEnvironment env) {
    super(env);
    myConfig = config;
  }

  @NotNull
  @Override
  protected ProcessHandler startProcess() throws ExecutionException {
    return new KillableColoredProcessHandler(createCommandLine());
  }

  @NotNull
  public GeneralCommandLine createCommandLine() throws ExecutionException {
    final Module module = myConfig.getModule();
    if (module == null) {
      throw new ExecutionException(RBundle.message("cucumber.jruby.errors.module.not.specified"));
    }
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    if (sdk == null) {
      throw new ExecutionException(RBundle.message("cucumber.jruby.errors.jruby.sdk.not.specified", module.getName()));
    }
    final String cucumberScript = CucumberUtil.determinePreferredCucumberExecutablePath(module, null);
    if (cucumberScript == null) {
      throw new ExecutionException(RBundle.message("cucumber.run.configuration.test.no.gem.in.sdk", sdk.getName()));
    }

    final GeneralCommandLine commandLine = new GeneralCommandLine(getJavaExecutable());
    // A blank working directory is skipped, which leaves the command line's default.
    if (!StringUtil.isEmptyOrSpaces(myConfig.getWorkingDirectory())) {
      commandLine.setWorkDirectory(myConfig.getWorkingDirectory());
    }
    commandLine.withEnvironment(myConfig.getEnvs());
    commandLine.setPassParentEnvironment(myConfig.isPassParentEnvs());

    final ParametersList parameters = commandLine.getParametersList();
    // JRuby's lib folder, whose parent becomes JRuby's home. For example, lib "/opt/jruby/lib"
    // gives "-Djruby.home=/opt/jruby" and the class path "/opt/jruby/lib/jruby.jar".
    final File lib = new File(JRubySdkUtil.getLibPath(sdk));
    // JRuby's home, as its launcher tells it: its standard library and gems are there, not in its jar
    parameters.add("-D" + JRUBY_HOME + "=" + lib.getParent());
    // The configuration's VM parameters are split into separate arguments and placed after
    // jruby.home and before -cp, so every JVM option comes before the main class.
    parameters.addParametersString(myConfig.getVMParameters());
    parameters.add("-cp");
    parameters.add(lib.getPath() + "/" + JRUBY_JAR);
    final String mainClass = myConfig.getMainClassName();
    // An empty main class name falls back to org.jruby.Main.
    parameters.add(StringUtil.isEmpty(mainClass) ? JRUBY_MAIN_CLASS : mainClass);
    parameters.add(cucumberScript);

    // The named group keeps Cucumber's options after the script, separate from the JVM arguments
    // added above.
    final ParamsGroup cucumberGroup = parameters.addParamsGroup(CucumberRunCommandLineState.CUCUMBER_RUNNER_PARAMS_GROUP_ID);
    CucumberRunCommandLineState.passRunnerOptions(cucumberGroup, myConfig, getEnvironment().getRunnerId(), false,
                                                  myConfig.getMappingSettings());
    return commandLine;
  }

  /**
   * The java launcher of the JVM the IDE runs on.
   */
  @NotNull
  private static String getJavaExecutable() {
    // Built from this JVM's java.home property plus "bin/java", so Cucumber runs on the same Java
    // installation as the IDE.
    return new File(new File(System.getProperty("java.home"), "bin"), "java").getPath();
  }
}
