package org.jetbrains.plugins.ruby.ruby.run.context;

import com.intellij.openapi.projectRoots.Sdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A context object for running commands with SDK, working directory, environment variables, etc. AKA command line
 */
public class RubyRunnerExecutionContext extends RubyAbstractRunnerExecutionContext<RubyRunnerExecutionContext> {

  /**
   * Never empty once set through withCommands; both overloads reject an empty input.
   */
  @NotNull
  private List<String> myCommands = Collections.emptyList();
  private boolean myPatchWithVersionManager = true;

  public RubyRunnerExecutionContext() {
  }

  public RubyRunnerExecutionContext(@NotNull Sdk sdk) {
    super(sdk);
  }

  /**
   * Copies settings from the source, then sets the commands and the source's resolved SDK, so the
   * copy keeps whatever SDK the source would compute.
   */
  public RubyRunnerExecutionContext(@NotNull RubyAbstractExecutionContext source, @NotNull List<String> commands) {
    super(source);
    withCommands(commands);
    withSdk(source.getRubySdk());
  }

  /**
   * @return The commands to run. Starts with an executable, followed by its arguments
   */
  @NotNull
  public List<String> getCommands() {
    return myCommands;
  }

  public @NotNull RubyRunnerExecutionContext withCommands(@NotNull String... commands) {
    if (commands.length == 0) {
      throw new IllegalArgumentException("Unable to set empty commands to the context");
    }
    // Arrays.asList is a fixed-size view backed by the caller's array, so later writes to that
    // array show through here.
    myCommands = Arrays.asList(commands);
    return this;
  }

  public @NotNull RubyRunnerExecutionContext withCommands(@NotNull Collection<String> commands) {
    if (commands.isEmpty()) {
      throw new IllegalArgumentException("Unable to set empty commands to the context");
    }
    // Copied, so later changes to the caller's collection do not reach this context.
    myCommands = new ArrayList<>(commands);
    return this;
  }

  /**
   * Throws if the commands were never set, since the default list is empty.
   */
  public @NotNull String getExecutablePath() {
    return getCommands().get(0);
  }

  public @NotNull List<String> getExecutableArguments() {
    // A view over the commands; for ["ruby", "-v"] it gives ["-v"], and for a single command it is
    // empty.
    return getCommands().subList(1, getCommands().size());
  }

  /**
   * @param commands A command to run with its arguments
   */
  public static @NotNull RubyRunnerExecutionContext create(@NotNull String... commands) {
    return new RubyRunnerExecutionContext().withCommands(commands);
  }

  /**
   * @param commands A command to run with its arguments
   */
  public static @NotNull RubyRunnerExecutionContext create(@NotNull Sdk sdk, @NotNull String... commands) {
    return new RubyRunnerExecutionContext(sdk).withCommands(commands);
  }

  /**
   * @param commands A command to run with its arguments
   */
  public static @NotNull RubyRunnerExecutionContext create(@NotNull List<String> commands) {
    return new RubyRunnerExecutionContext().withCommands(commands);
  }

  /**
   * @param commands A command to run with its arguments
   */
  public static @NotNull RubyRunnerExecutionContext create(@NotNull Sdk sdk, @NotNull List<String> commands) {
    return new RubyRunnerExecutionContext(sdk).withCommands(commands);
  }

  /**
   * @param executablePath Path to an executable
   * @param arguments      Arguments to run executable
   */
  public static @NotNull RubyRunnerExecutionContext create(@NotNull String executablePath, @NotNull List<String> arguments) {
    List<String> completeArguments = new ArrayList<>();
    completeArguments.add(executablePath);
    completeArguments.addAll(arguments);

    return create(completeArguments);
  }

  /**
   * Whether to use executables from Ruby Version Manager
   *
   * @return true if need to patch paths to executables
   */
  public boolean isPatchWithVersionManager() {
    return myPatchWithVersionManager;
  }

  /**
   * @param patchWithVersionManager set true if need to patch Ruby SDK with version manager
   */
  public RubyRunnerExecutionContext withPatchWithVersionManager(boolean patchWithVersionManager) {
    myPatchWithVersionManager = patchWithVersionManager;
    return this;
  }

  @Override
  protected @NotNull RubyRunnerExecutionContext self() {
    return this;
  }
}
