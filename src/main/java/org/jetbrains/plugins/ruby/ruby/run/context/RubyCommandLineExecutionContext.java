/*
 * Ties one fixed command line to a set of runner settings. The constructors are private, so
 * instances come only from the two create factories: one copies an existing runner context, and
 * the other starts from the defaults and sets only the project and execution mode.
 */
package org.jetbrains.plugins.ruby.ruby.run.context;

import com.intellij.execution.ExecutionMode;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;

public class RubyCommandLineExecutionContext extends RubyAbstractRunnerExecutionContext<RubyCommandLineExecutionContext> {
  @NotNull private final RubyCommandLine myCommandLine;

  private RubyCommandLineExecutionContext(@NotNull RubyRunnerExecutionContext source, @NotNull RubyCommandLine commandLine) {
    super(source);
    myCommandLine = commandLine;
  }

  private RubyCommandLineExecutionContext(@NotNull RubyCommandLine commandLine) {
    myCommandLine = commandLine;
  }

  @NotNull
  public RubyCommandLine getCommandLine() {
    return myCommandLine;
  }

  @NotNull
  public static RubyCommandLineExecutionContext create(@NotNull RubyRunnerExecutionContext source, @NotNull RubyCommandLine commandLine) {
    // The source's settings are copied through the superclass constructor, and the command line is
    // kept as given.
    return new RubyCommandLineExecutionContext(source, commandLine);
  }

  @NotNull
  public static RubyCommandLineExecutionContext create(@NotNull RubyCommandLine commandLine,
                                                       @Nullable Project project,
                                                       @NotNull ExecutionMode executionMode) {
    // Every with* call returns this same new instance, typed as this class through self(), so the
    // chain needs no casts.
    return new RubyCommandLineExecutionContext(commandLine).withProject(project).withExecutionMode(executionMode);
  }

  @NotNull
  @Override
  protected RubyCommandLineExecutionContext self() {
    // Makes the inherited fluent setters return RubyCommandLineExecutionContext.
    return this;
  }
}
