/*
 * Builds and launches a Ruby process, choosing at launch time between a direct start, a
 * pseudo-terminal, or a sudo wrapper. Callers set the flags through the constructors and the
 * fluent setters first, because createProcess reads them only when it runs. For sudo, the command
 * is rewritten into a temporary sh script that changes directory and sets HOME before running it.
 * A sudo-wrapped command can still go through the pty path. The runner supplies the platform check
 * used to set terminal variables.
 */
package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.PtyCommandLine;
import com.intellij.execution.process.ProcessNotCreatedException;
import com.intellij.execution.util.ExecUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.SystemProperties;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.ruby.run.context.RubyRunnerExecutionData;

public class RubyCommandLine extends GeneralCommandLine {

  /**
   * Key for attaching RubyCommandLineData to a user-data holder; its string is only the key's
   * label.
   */
  public static final Key<RubyCommandLineData> COMMAND_LINE_DATA_KEY = new Key<>("COMMAND_LINE_DATA_KEY");

  private static final Logger LOG = Logger.getInstance(RubyCommandLine.class);

  /**
   * Computed once, on first use, and cached for the life of the JVM, so a /bin/sh that appears
   * later is not noticed.
   */
  private static final NotNullLazyValue<Boolean> hasSh =
    new NotNullLazyValue<Boolean>() {
      @Override
      @NotNull
      protected Boolean compute() {
        final Boolean aBoolean = new File("/bin/sh").canExecute();
        return aBoolean;
      }
    };

  @NotNull
  private final RubyRunner myRunner;
  /**
   * When true, createProcess always uses sudo; when false, sudo is still used if a --path target
   * cannot be created.
   */
  private boolean myAskForSudo;
  private boolean myAllocatePty = false;

  @Nullable
  private final RubyRunnerExecutionData myExecutionParameters;
  /**
   * Not read by createProcess; console launches read it through isWithBlockingRead.
   */
  private boolean myWithBlockingRead = false;

  public RubyCommandLine(@NotNull final RubyRunner runner, boolean askForSudo) {
    this(runner, askForSudo, null);
  }

  public RubyCommandLine(@NotNull final RubyRunner runner,
                         boolean askForSudo,
                         @Nullable RubyRunnerExecutionData executionParameters) {
    myRunner = runner;
    myAskForSudo = askForSudo;
    myExecutionParameters = executionParameters;
  }

  /**
   * Wraps the command as sh -c followed by its joined, quoted command string, unless it is empty
   * or starts exactly with sh or bash. A path such as /bin/bash does not match, so it gets
   * wrapped.
   */
  public static String[] patchWithSh(String ... command){
    if(command.length > 0 && !"sh".equals(command[0]) && !"bash".equals(command[0])){
      return new String[]{"sh", "-c", new GeneralCommandLine(command).getCommandLineString()};
    }
    return command;
  }

  public boolean isAskForSudo() {
    return myAskForSudo;
  }

  /**
   * Sets whether execution always goes through sudo.
   */
  public void setAskForSudo(boolean askForSudo) {
    myAskForSudo = askForSudo;
  }

  public boolean isAllocatePty() {
    return myAllocatePty;
  }

  @NotNull
  public RubyCommandLine withPty(boolean allocatePty) {
    myAllocatePty = allocatePty;
    return this;
  }

  public boolean isWithBlockingRead() {
    return myWithBlockingRead;
  }


  @NotNull
  public RubyCommandLine withBlockingRead(boolean withBlockingRead) {
    myWithBlockingRead = withBlockingRead;
    return this;
  }

  @Nullable
  public RubyRunnerExecutionData getExecutionParameters() {
    return myExecutionParameters;
  }

  @Override
  @NotNull
  public Process createProcess() throws ExecutionException {
    // Unit-test mode also enters this block, whatever the debug flag is.
    if (LOG.isDebugEnabled() || ApplicationManager.getApplication().isUnitTestMode()) {
      LOG.debug("Executing: " + getCommandLineString());
      LOG.debug("       in: " + getWorkDirectory());
      LOG.debug("      env: " + getEnvironment());
    }

    // Sudo runs when requested, or when a --path argument names a location under the work
    // directory that cannot be created. The rebuilt command keeps the same work directory.
    if (myAskForSudo || !hasAccessToPath(getWorkDirectory(), getParametersList().getArray())) {
      try {
        GeneralCommandLine commandWithSudo = ExecUtil.sudoCommand(new GeneralCommandLine(createCommandForSudo()).withWorkDirectory(getWorkDirectory()),
                                                                  "Please enter your password to make changes in system packages: ");
        return myAllocatePty
               ? createPtyProcess(commandWithSudo)
               : commandWithSudo.createProcess();
      }
      catch (IOException | ExecutionException e) {
        // Script-writing I/O errors and sudo setup errors both surface as
        // ProcessNotCreatedException that carries this command line.
        throw new ProcessNotCreatedException(e.getMessage(), e, this);
      }
    }
    return myAllocatePty ? createPtyProcess(this) : super.createProcess();
  }

  /**
   * Copies the command into a PtyCommandLine. Off Windows, putIfAbsent gives TERM and PAGER
   * defaults, so values the caller already set win, and PAGER=cat keeps paged output from waiting
   * for a key. The width of 2500 columns keeps long lines from being wrapped.
   */
  @NotNull
  private Process createPtyProcess(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    PtyCommandLine ptyCommandLine = new PtyCommandLine(commandLine);
    if (!myRunner.getSystemAccessor().isWindows()) {
      Map<String, String> environment = ptyCommandLine.getEnvironment();
      environment.putIfAbsent("TERM", "xterm-256color");
      environment.putIfAbsent("PAGER", "cat");
    }

    return ptyCommandLine.withInitialColumns(2500).createProcess();
  }


  /**
   * If /bin/sh is executable and the user home is known, this writes a temporary script that runs
   * cd and then the command with HOME set, and it returns sh plus the script path. Otherwise it
   * returns the plain argument list, with no cd and no HOME override.
   */
  @NotNull
  private List<String> createCommandForSudo() throws IOException, ExecutionException {
    List<String> command = new ArrayList<>();

    final String userHomePath = SystemProperties.getUserHome();
    if (hasSh.getValue() && StringUtil.isNotEmpty(userHomePath)) {

      StringBuilder scriptText = new StringBuilder();
      scriptText.append("#!/bin/sh\n");
      if (getWorkDirectory() != null) {
        scriptText.append("cd").append(" ").append(ExecUtil.escapeUnixShellArgument(getWorkDirectory().getAbsolutePath())).append("\n");
      }
      scriptText
        .append("HOME=").append(ExecUtil.escapeUnixShellArgument(userHomePath)).append(" ").append(getCommandLineString());

      final File exportHomeScript = ExecUtil.createTempExecutableScript("homeDirectory", ".sh", scriptText.toString());
      //noinspection SpellCheckingInspection
      command.add("sh");
      command.add(exportHomeScript.getAbsolutePath());
    }
    else {
      command.addAll(getCommandLineList(null));
    }
    return command;
  }


  @NotNull
  public RubyRunner getRunner() {
    return myRunner;
  }

  /**
   * Takes the value after the last --path. The loop stops one short of the end, so a trailing
   * --path with no value is ignored. With no flag or no work directory the result is true. For
   * example, --path vendor in /proj checks whether /proj/vendor can be created.
   */
  private static boolean hasAccessToPath(@Nullable File workingDirectory, @NotNull String[] arguments) {
    String path = null;
    for (int i = 0; i < arguments.length - 1; i++) {
      String arg = arguments[i];
      if ("--path".equals(arg)) {   // NON-NLS - such command line protocol
        path = arguments[i + 1];
      }
    }
    return path == null || workingDirectory == null || FileUtil.ensureCanCreateFile(new File(workingDirectory, path));
  }
}
