/*
 * Builds the jrubyc command of the before-run task: the configuration's interpreter, then the
 * optional heap flag, the fixed -S jrubyc pair, the optional target and extra options, and last
 * the directory or script to compile. The list goes to the runner with the working directory and
 * SDK.
 */
package org.jetbrains.plugins.ruby.ruby.compiler;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.configuration.beforeRun.jrubyc.JRubyCompileBeforeRunTask;
import org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript.RubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.context.RubyRunnerExecutionContext;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the jrubyc command line of the "compile with JRuby" before-run task.
 */
public final class JRubyCompilerUtil {
  /**
   * A holder of static methods only, so it is never instantiated.
   */
  private JRubyCompilerUtil() {
  }

  /**
   * jruby [-J-Xmx&lt;heap&gt;m] -S jrubyc [-t &lt;target&gt;] [options] &lt;working directory, else the script&gt;,
   * run in the configuration's working directory with its JRuby interpreter.
   */
  @NotNull
  public static RubyCommandLine createJRubyCompilerCommandLine(@NotNull RubyRunner runner,
                                                               @NotNull RubyRunConfiguration config,
                                                               @NotNull JRubyCompileBeforeRunTask task) {
    final Sdk sdk = config.getSdk();
    // The check runs only with assertions enabled; otherwise a null SDK goes on into
    // getInterpreterPathFor.
    assert sdk != null : "JRuby compilation needs the configuration's interpreter";
    final List<String> args = new ArrayList<>();
    args.add(RubySdkAdditionalData.getInterpreterPathFor(sdk));
    if (!StringUtil.isEmptyOrSpaces(task.getHeapSize())) {
      // The size is trimmed and given in megabytes: " 512 " becomes -J-Xmx512m, which jruby
      // forwards to its JVM.
      args.add("-J-Xmx" + task.getHeapSize().trim() + "m");
    }
    // -S makes jruby run jrubyc as a script it finds itself, rather than as a file path.
    args.add("-S");
    args.add("jrubyc");
    if (!StringUtil.isEmptyOrSpaces(task.getTargetPath())) {
      args.add("-t");
      // Unlike the heap size, the target path is passed untrimmed.
      args.add(task.getTargetPath());
    }
    if (task.getAdditionalOptions() != null) {
      // The options are split on spaces with empty pieces dropped, so "--java  --javac" gives two
      // arguments.
      args.addAll(StringUtil.split(task.getAdditionalOptions(), " ", true, true));
    }
    final String workingDir = config.getWorkingDirectory();
    // When a working directory is set, the whole directory is compiled; only without one is the
    // single script compiled.
    args.add(StringUtil.isEmptyOrSpaces(workingDir) ? config.getScriptPath() : workingDir);
    // A blank working directory is passed as null rather than as an empty path.
    return runner.createCommandLine(RubyRunnerExecutionContext.create(args)
                                      .withWorkingDirPath(StringUtil.isEmptyOrSpaces(workingDir) ? null : workingDir)
                                      .withSdk(sdk));
  }
}
