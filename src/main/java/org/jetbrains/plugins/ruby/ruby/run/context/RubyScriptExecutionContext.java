/*
 * Builds and runs the command line for a Ruby script: either a plain script path with a given SDK,
 * or a gem's executable script taken from a gem execution context. executeScript checks the SDK
 * and assembles the command in this order: interpreter prefix, interpreter arguments, mapped
 * script path, then script arguments. It maps the working directory the same way and passes a
 * runner context copied from this one to the SDK's runner.
 */
package org.jetbrains.plugins.ruby.ruby.run.context;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.PathMappingSettings;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.RubyGemExecutionContext;
import org.jetbrains.plugins.ruby.ruby.run.ProjectAwareRubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.RunnerUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerHandler;
import org.jetbrains.plugins.ruby.version.management.ShimsBasedVersionManagerHandler;

/**
 * A context object which executes ruby scripts
 */
public class RubyScriptExecutionContext extends RubySdkAwareExecutionContext<RubyScriptExecutionContext> {
  private static final Logger LOG = Logger.getInstance(RubyScriptExecutionContext.class);

  /**
   * Shared empty output instance.
   */
  private static final ProcessOutput EMPTY_OUTPUT = new ProcessOutput();

  private @NotNull final String myScriptPath;
  /**
   * True only when built from a gem context; executeScript uses it to choose the command prefix
   * and how the script path is adjusted.
   */
  private final boolean isGemScript;

  private RubyScriptExecutionContext(@NotNull String scriptPath, @NotNull Sdk sdk) {
    super(sdk);
    myScriptPath = scriptPath;
    isGemScript = false;
  }

  /**
   * The superclass copy constructor takes the gem context's arguments and throws
   * RubyNoSdkInContextException when no SDK can be resolved from it.
   */
  private RubyScriptExecutionContext(@NotNull String scriptPath, @NotNull RubyGemExecutionContext gemExecutionContext) {
    super(gemExecutionContext);
    myScriptPath = scriptPath;
    isGemScript = true;
  }

  public @NotNull String getScriptPath() {
    return myScriptPath;
  }

  /**
   * Runs the script with the context's SDK or asks to set SDK
   */
  public @Nullable ProcessOutput executeScript() throws ExecutionException {
    Sdk sdk = getRubySdk();

    // Returns null, running nothing, when the SDK fails validation.
    if (!RunnerUtil.validateSdkWithDialog(sdk)) {
      return null;
    }

    List<String> commands = new ArrayList<>();
    SdkAdditionalData data = sdk.getSdkAdditionalData();
    // A null value also fails instanceof, so missing additional data throws here too.
    if (!(data instanceof RubySdkAdditionalData)) {
      throw new IllegalArgumentException("Unexpected type of sdk addition data " + data);
    }

    RubyVersionManagerHandler versionManagerHandler = RubyVersionManagerHandler.notNullFrom(sdk);

    String interpreterPath = ((RubySdkAdditionalData)data).getInterpreterPath(sdk);

    // Non-shims manager gives [interpreter, interpreter args…]; shims with a plain script gives
    // [adjusted interpreter, interpreter args…]; shims with a gem script adds no prefix, so the
    // adjusted gem script becomes the first command.
    if (!ShimsBasedVersionManagerHandler.is(versionManagerHandler)) {
      commands.add(interpreterPath);
      commands.addAll(getInterpreterArguments());
    } else if (!isGemScript) {
      commands.add(versionManagerHandler.getAdjustedGemScriptPathForExecution(interpreterPath));
      commands.addAll(getInterpreterArguments());
    }

    Module module = getModule();
    RubyRunner runner = ((RubySdkAdditionalData)data).getRunner(module);

    // A project-aware runner receives the project only when no module is set.
    if (module == null && runner instanceof ProjectAwareRubyRunner && getProject() != null) {
      ((ProjectAwareRubyRunner)runner).setProject(getProject());
    }

    // These mappings convert local paths to the runner's form for both the script and the working
    // directory.
    PathMappingSettings pathMappings = runner.addDefaultMappings(null);

    String normalizedScriptPath = isGemScript ?
               versionManagerHandler.getAdjustedGemScriptPathForExecution(getScriptPath()) :
               getScriptPath();
    commands.add(pathMappings.convertToRemote(normalizedScriptPath));
    commands.addAll(getArguments());

    // This rewrites the working directory on this context before it is copied into the runner
    // context below.
    if (!StringUtil.isEmpty(getWorkingDirPath())) {
      withWorkingDirPath(pathMappings.convertToRemote(getWorkingDirPath()));
    }

    return runner.execute(new RubyRunnerExecutionContext(this, commands));
  }

  /**
   * @param scriptPath Path to a script
   * @param sdk        A sdk to run the script with
   */
  public static @NotNull RubyScriptExecutionContext create(@NotNull String scriptPath, @NotNull Sdk sdk) {
    return new RubyScriptExecutionContext(scriptPath, sdk);
  }

  /**
   * Logs a warning and returns null when the gem context yields no script path.
   */
  public static @Nullable RubyScriptExecutionContext create(@NotNull RubyGemExecutionContext gemExecutionContext) {
    String scriptPath = gemExecutionContext.getScriptPath();
    if (scriptPath == null) {
      LOG.warn(RBundle.message("execution.error.no.executable.cmd.for.gem.name", gemExecutionContext.getGemName(),
                               gemExecutionContext.getGemScriptName()));
      return null;
    }
    return new RubyScriptExecutionContext(scriptPath, gemExecutionContext);
  }


  /**
   * Returns this so inherited with* methods chain with the concrete type.
   */
  @Override
  protected @NotNull RubyScriptExecutionContext self() {
    return this;
  }
}
