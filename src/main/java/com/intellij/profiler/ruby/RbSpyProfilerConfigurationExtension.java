/*
 * Adds rbspy sampling profiling to Ruby run configurations that are launched through a profiler
 * executor whose settings hold an rbspy state. patchCommandLine first validates rbspy (path,
 * sampling frequency, and its reported version, checked in a modal task) and creates the raw
 * output file. It then either wraps the Ruby command as "rbspy record ... -- <ruby>", or, in the
 * sudo mode, makes the Ruby process write its pid to a file through an injected script. The output
 * file, rbspy state and pid file travel from patchCommandLine to attachToProcess as configuration
 * user data, so patching must happen before attaching. attachToProcess then either opens a
 * profiler tab for the wrapped process, or waits on a pooled thread for the pid and attaches rbspy
 * to it.
 */
package com.intellij.profiler.ruby;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.impl.ExecutionManagerImpl;
import com.intellij.execution.process.BaseProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.util.ExecUtil;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.profiler.DefaultProfilerExecutorGroup;
import com.intellij.profiler.MisConfiguredException;
import com.intellij.profiler.MisConfiguredExceptionKt;
import com.intellij.profiler.MisConfiguredSettingsException;
import com.intellij.profiler.ProfilerManagerKt;
import com.intellij.profiler.ProfilerToolWindowManager;
import com.intellij.profiler.UtilsKt;
import com.intellij.profiler.ruby.configuration.RbSpyProfilerConfigurationState;
import com.intellij.profiler.ruby.configuration.RubyProfilerConfigurableProvider;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.VersionComparatorUtil;
import com.intellij.xdebugger.attach.LocalAttachHost;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Scanner;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationExtension;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkSystemAccessor;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerHandler;

/**
 * Patch the command-line when the profiling is requested with arguments required by rbspy.
 * Attach to the process profiling.
 */
public class RbSpyProfilerConfigurationExtension extends RubyRunConfigurationExtension {
  /**
   * Lowest accepted rbspy version, compared with VersionComparatorUtil: a reported "0.3.4" is
   * rejected and "0.3.5" is accepted.
   */
  public static final String MIN_RB_SPY_VERSION = "0.3.5";
  /**
   * Script loaded with "-r" from the bundled rb/gems folder in the sudo mode.
   */
  static final String RM_PID_LOGGER_FILE_NAME = "rubymine_profiler_pid_logger.rb";

  /**
   * Pieces of the rbspy command line; the keys ending in "=" are joined directly to their value,
   * so RBSPY_RATE_KEY + 100 gives "--rate=100".
   */
  public static final String RBSPY_RECORD = "record";
  public static final String RBSPY_PID_KEY = "--pid=";
  public static final String RBSPY_RATE_KEY = "--rate=";
  public static final String RBSPY_RAW_FILE_KEY = "--raw-file=";
  public static final String RBSPY_SUBPROCESSES_KEY = "--subprocesses";
  public static final String RBSPY_SILENT_KEY = "--silent";

  /**
   * Environment variable names set on the Ruby process in the sudo mode, holding the pid file path
   * and the raw data file path.
   */
  private static final String RM_PROFILER_PID_FILE = "RM_PROFILER_PID_FILE";
  private static final String RM_PROFILER_RAW_DATA_FILE = "RM_PROFILER_RAW_DATA_FILE";
  public static final String RB_SPY = "rbspy";

  private static final Logger LOG = Logger.getInstance(RbSpyProfilerConfigurationExtension.class);
  /**
   * Per-configuration user data written in patchCommandLine and read back in attachToProcess and
   * runRbSpyRecord.
   */
  private static final Key<File> RB_SPY_OUTPUT_FILE_KEY =
    Key.create("com.intellij.profiler.ruby.rbspy.output");
  private static final Key<RbSpyProfilerConfigurationState> RB_SPY_CONFIGURATION_STATE =
    Key.create("com.intellij.profiler.ruby.rbspy.configuration.state");
  private static final Key<File> RB_SPY_PID_FILE_KEY = Key.create("com.intellij.profiler.ruby.pid.file");
  private static final String GET_VERSION = "--version";

  @Override
  public boolean isApplicableFor(@NotNull AbstractRubyRunConfiguration<?> configuration) {
    // Every Ruby configuration qualifies; whether profiling is switched on is decided by
    // isEnabledFor.
    return true;
  }

  @Override
  public boolean isEnabledFor(@NotNull AbstractRubyRunConfiguration<?> applicableConfiguration,
                              @Nullable RunnerSettings runnerSettings) {
    // A null runnerSettings is not an instance, so it yields false.
    return runnerSettings instanceof RubyProfilerRunnerSettings;
  }

  @Override
  protected
  void patchCommandLine(@NotNull AbstractRubyRunConfiguration<?> configuration,
                        @Nullable RunnerSettings runnerSettings,
                        @NotNull GeneralCommandLine cmdLine,
                        @NotNull String runnerId,
                        @NotNull Executor executor) throws ExecutionException {
    // Without a profiler executor group, or when this executor is not registered with it, the
    // command line is left untouched.
    DefaultProfilerExecutorGroup executorGroup = DefaultProfilerExecutorGroup.Companion.getInstance();
    if (executorGroup == null) return;
    DefaultProfilerExecutorGroup.ProfilerExecutorSettings profilerSettings = executorGroup.getRegisteredSettings(executor.getId());
    if (profilerSettings == null) return;

    if (profilerSettings.canRun(configuration)) {
      if (!(profilerSettings.getState() instanceof RbSpyProfilerConfigurationState)) {
        // TODO handle other settings
        return;
      }
      RbSpyProfilerConfigurationState rbSpyProfilerConfigurationState = (RbSpyProfilerConfigurationState)profilerSettings.getState();
      // Compared by value, so any runner id equal to this literal is accepted; other runners
      // return here and the command line stays unpatched.
      if (!"com.intellij.profiler.ruby.RubyProfilerRunner".equals(runnerId)) return;
      // Validation runs before any temp file or user data is created, so a misconfigured rbspy
      // aborts the launch with an exception and leaves no profiling state behind.
      validateRbSpySettings(rbSpyProfilerConfigurationState, configuration.getProject());
      // validateRbSpySettings throws when this same call returns null, so the assert relies on the
      // call giving the same answer twice.
      String rbSpyPath = rbSpyProfilerConfigurationState.getExecutablePathOrFindInPath();
      assert rbSpyPath != null;

      File outputFile;
      try {
        outputFile = createRbSpyOutputFile();
      }
      catch (IOException e) {
        // io exception for now
        throw new ExecutionException(e.getMessage());
      }
      // A stored output file is what later tells attachToProcess that rbspy is in use for this
      // configuration.
      configuration.putUserData(RB_SPY_OUTPUT_FILE_KEY, outputFile);
      configuration.putUserData(RB_SPY_CONFIGURATION_STATE, rbSpyProfilerConfigurationState);

      // In the sudo mode rbspy does not wrap the Ruby command; the process instead reports its pid
      // and rbspy is attached to it afterwards.
      if (cmdLine instanceof RubyCommandLine && checkShouldUseSudo(configuration)) {
        doPatchCommandLineForSudo(configuration, (RubyCommandLine)cmdLine, outputFile);
        return;
      }

      // Example: with a sampling frequency of 100, exe /usr/bin/ruby and parameter app.rb, the
      // result is "rbspy record --rate=100 --format=flamegraph --raw-file=<tmp> --silent --
      // /usr/bin/ruby app.rb". The "--" separates rbspy's own options from the profiled command.
      List<String> args = ContainerUtil.newArrayList(RBSPY_RECORD,
                                                    RBSPY_RATE_KEY + rbSpyProfilerConfigurationState.getSamplingFrequency(),
                                                    "--format=flamegraph",
                                                    RBSPY_RAW_FILE_KEY + outputFile.getAbsolutePath(),
                                                    RBSPY_SILENT_KEY);
      if (rbSpyProfilerConfigurationState.getShouldProfilerSubprocess()) {
        args.add(RBSPY_SUBPROCESSES_KEY);
      }
      args.add("--");
      args.add(cmdLine.getExePath());
      cmdLine.getParametersList().prependAll(ArrayUtilRt.toStringArray(args));
      // The old exe path was already copied into args at 145; replacing it first would lose the
      // Ruby interpreter path.
      cmdLine.setExePath(rbSpyPath);
      LOG.debug("rbspy record command line: " + cmdLine.getCommandLineString());
    }
  }

  @NotNull
  public static File createRbSpyOutputFile() throws ExecutionException, IOException {
    // The temp file only reserves a unique name and is deleted right away, so the file itself is
    // left for rbspy to create; if deletion fails, the launch fails. It is marked for deletion on
    // exit unless temp profiler files are to be kept.
    File outputFile = FileUtil.createTempFile("com/intellij/profiler/ruby/rbspy", null, !UtilsKt.keepTempProfilerFiles());
    boolean outPutFileDeleted = outputFile.delete();
    if (!outPutFileDeleted) {
      throw new ExecutionException(
        RubyProfilerBundle.message("profiler.ruby.rbspy.unable.delete.temp.file", outputFile.getAbsolutePath()));
    }
    return outputFile;
  }

  /**
   * The overload without an executor cannot look up profiler settings, so it always refuses to
   * patch.
   */
  @Override
  protected void patchCommandLine(@NotNull AbstractRubyRunConfiguration<?> configuration,
                                  @Nullable RunnerSettings runnerSettings,
                                  @NotNull GeneralCommandLine cmdLine,
                                  @NotNull String runnerId) throws ExecutionException {
    throw new ExecutionException(RubyProfilerBundle.message("profiler.ruby.rbspy.cant.patch.configuration"));
  }

  /**
   * Without an SDK the sudo mode is never chosen.
   */
  private static boolean checkShouldUseSudo(@NotNull AbstractRubyRunConfiguration<?> configuration) {
    Sdk sdk = configuration.getSdk();
    if (sdk == null) return false;
    // on mac rbspy always runs with sudo; otherwise only when the version manager can't run arbitrary commands
    if (RubySdkSystemAccessor.notNullFrom(sdk).isMac()) return true;
    return !RubyVersionManagerHandler.notNullFrom(sdk).canRunArbitraryCommand();
  }

  /**
   * Passes the pid file and raw data file paths through the environment and loads the pid logger script
   * ({@code rubymine_profiler_pid_logger.rb}) with {@code -r}, so the profiled process writes its pid.
   */
  private static void doPatchCommandLineForSudo(@NotNull AbstractRubyRunConfiguration<?> configuration,
                                                @NotNull RubyCommandLine cmdLine,
                                                @NotNull File outputFile) throws ExecutionException {
    File fileWithPid;
    try {
      // Empty pid file, deleted on exit; runRbSpyRecord waits until the Ruby side writes into it.
      fileWithPid = FileUtil.createTempFile("com/intellij/profiler/ruby/process_pid_file", null, true);
    }
    catch (IOException e) {
      // io exception for now
      throw new ExecutionException(e.getMessage());
    }

    configuration.putUserData(RB_SPY_PID_FILE_KEY, fileWithPid);
    cmdLine.getEnvironment().put(RM_PROFILER_PID_FILE, fileWithPid.getPath());
    cmdLine.getEnvironment().put(RM_PROFILER_RAW_DATA_FILE, outputFile.getPath());
    // Path of the bundled rb/gems folder; if it cannot be found, the launch fails here, after the
    // environment variables were already set.
    String gemsPath = RubyUtil.getScriptFullPath("rb/gems");
    //noinspection SSBasedInspection
    if (gemsPath == null) {
      throw new ExecutionException(RubyProfilerBundle.message("profiler.ruby.cant.find.gems.folder"));
    }
    // Prepended so "-r <script>" comes before the script and its arguments, letting Ruby load the
    // pid logger before the program runs.
    cmdLine.getParametersList().prependAll("-r", gemsPath + "/" + RM_PID_LOGGER_FILE_NAME);
  }

  /**
   * Checks run in this order: executable found, sampling frequency, local path, then the version
   * reported by rbspy. The first failure is thrown as the launch error.
   */
  public static void validateRbSpySettings(@NotNull RbSpyProfilerConfigurationState settings,
                                           @NotNull Project project) throws ExecutionException {
    String rbSpyExecutable = settings.getExecutablePathOrFindInPath();
    if (rbSpyExecutable == null) {
      throw new MisConfiguredSettingsException(project,
                                               RubyProfilerBundle.message("profiler.ruby.rbspy.executable.not.specified.exception"),
                                               RubyProfilerConfigurableProvider.RubyProfilerConfigurable.class, null);
    }
    MisConfiguredSettingsException frequencyException =
      MisConfiguredExceptionKt.validateFrequency(settings.getSamplingFrequency(), project, RubyProfilerConfigurableProvider.RubyProfilerConfigurable.class);
    if (frequencyException != null) {
      throw frequencyException;
    }
    MisConfiguredException pathValidationException =
      MisConfiguredExceptionKt.validateLocalPath(rbSpyExecutable,
                                                 RubyProfilerBundle.message("profiler.ruby.rbspy.executable"),
                                                 project,
                                                 RubyProfilerConfigurableProvider.RubyProfilerConfigurable.class, null);
    if (pathValidationException != null) {
      throw pathValidationException;
    }

    // rbspy version check
    Ref<ExecutionException> exceptionRef = Ref.create();
    // Modal, non-cancellable task that runs "rbspy --version" with a 1000 ms timeout.
    ProgressManager.getInstance().run(new Task.Modal(project, RubyProfilerBundle.message("profiler.ruby.rbspy.version.check"), false) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        try {
          ProcessOutput versionOutput = ExecUtil.execAndGetOutput(
            new GeneralCommandLine(rbSpyExecutable, GET_VERSION), 1000);
          if (versionOutput.getExitCode() != 0) {
            throw new MisConfiguredSettingsException(
              project,
              RubyProfilerBundle.message("profiler.ruby.rbspy.executable.invalid"),
              RubyProfilerConfigurableProvider.RubyProfilerConfigurable.class, null);
          }
          // Expected stdout looks like "rbspy 0.3.5", which splits on spaces into exactly two
          // parts. Any other shape, or a first word other than "rbspy", is treated as an invalid
          // executable.
          List<String> splittedVersionOutput = StringUtil.split(versionOutput.getStdout(), " ");
          if (splittedVersionOutput.size() != 2 || !splittedVersionOutput.get(0).equals(RB_SPY)) {
            throw new MisConfiguredSettingsException(
              project,
              RubyProfilerBundle.message("profiler.ruby.rbspy.executable.invalid"),
              RubyProfilerConfigurableProvider.RubyProfilerConfigurable.class, null);
          }
          String rbSpyVersion = splittedVersionOutput.get(1);
          if (VersionComparatorUtil.compare(rbSpyVersion, MIN_RB_SPY_VERSION) < 0) {
            throw new MisConfiguredSettingsException(
              project,
              RubyProfilerBundle.message("profiler.ruby.rbspy.executable.version.invalid", MIN_RB_SPY_VERSION),
              RubyProfilerConfigurableProvider.RubyProfilerConfigurable.class, null);
          }
        }
        catch (ExecutionException e) {
          // Exceptions cannot leave run(), so they are kept and rethrown on the calling thread
          // once the task has finished.
          exceptionRef.set(e);
        }
      }
    });
    if (!exceptionRef.isNull()) {
      throw exceptionRef.get();
    }
  }

  @Override
  protected void attachToProcess(@NotNull AbstractRubyRunConfiguration<?> configuration,
                                 @NotNull ProcessHandler handler,
                                 @Nullable RunnerSettings runnerSettings) {
    // Both the wrapped-process tab and the pid-based attach need a BaseProcessHandler.
    if (!(handler instanceof BaseProcessHandler)) {
      LOG.error("Can't detect target process id");
      return;
    }
    File outputFile = configuration.getUserData(RB_SPY_OUTPUT_FILE_KEY);
    if (outputFile == null)
      return; // we're not running rbspy in this configuration

    // The sudo path blocks while it polls for the pid, so it runs on a pooled thread rather than
    // the caller's.
    if (checkShouldUseSudo(configuration)) {
      // wait for the pid of the target process and attach rbspy asynchronously
      ApplicationManager.getApplication().executeOnPooledThread(
        () -> runRbSpyRecord(configuration, outputFile, (BaseProcessHandler)handler));
      return;
    }

    // otherwise rbspy already wraps the process, just track its output
    registerHandler(configuration, (BaseProcessHandler)handler, outputFile);
  }

  /**
   * Binds the running process and its raw output file to a new profiler process, stamped with the
   * current time, and shows it as a tab.
   */
  private static void registerHandler(@NotNull AbstractRubyRunConfiguration<?> configuration,
                               @NotNull BaseProcessHandler handler, @NotNull File outputFile) {
    Project project = configuration.getProject();
    RbSpyProfilerProcess profilerProcess = new RbSpyProfilerProcess(handler, outputFile,
                                                                    configuration.getName(),
                                                                    project, System.currentTimeMillis());
    ProfilerToolWindowManager.getInstance(project).addProfilerProcessTab(profilerProcess, false);
  }

  public static void runRbSpyRecord(@NotNull AbstractRubyRunConfiguration<?> configuration,
                                    @NotNull File outputFile,
                                    @NotNull BaseProcessHandler mainProcessHandler) {
    // Both values are stored by patchCommandLine, the pid file only in the sudo mode, so this
    // method depends on that patch having run for the same configuration.
    File fileWithPid = configuration.getUserData(RB_SPY_PID_FILE_KEY);
    RbSpyProfilerConfigurationState state = configuration.getUserData(RB_SPY_CONFIGURATION_STATE);
    assert fileWithPid != null;
    assert state != null;
    // TODO need smarter implementation of pid file
    while (fileWithPid.length() == 0) {
      try {
        Thread.sleep(10);
      }
      catch (InterruptedException e) {
        LOG.info("Wait for pid file interrupted", e);
        return;
      }
    }

    try (Scanner scanner = new Scanner(fileWithPid)) {
      // The first integer token in the file is taken as the pid of the Ruby process.
      int pid = scanner.nextInt();
      // If attaching fails, the profiled Ruby process is stopped; if it succeeds, the profiler
      // process gets its own tab.
      Promise<RbSpyProfilerProcess> processPromise = RbSpyProfilerProcess.attach(
        new RubyNativeTargetProcess(pid, configuration.getName(), LocalAttachHost.INSTANCE), state,
        configuration.getProject(), outputFile);
      ProfilerManagerKt.installErrorHandlers(processPromise,
                                             configuration.getProject())
        .onError(t -> ExecutionManagerImpl.stopProcess(mainProcessHandler))
        .onSuccess(process -> ProfilerToolWindowManager.getInstance(configuration.getProject()).addProfilerProcessTab(
          process, false));
    }
    catch (FileNotFoundException e) {
      // Reached when the pid file no longer exists; the user is shown an error notification
      // instead.
      LOG.warn("Unable to file file with pid of process to profile", e);
      showProfilerErrorNotification(RubyProfilerBundle.message("profiler.ruby.cant.find.file.with.pid", fileWithPid.getAbsolutePath()));
    }

  }

  /**
   * Posts an error balloon in the Ruby profiler notification group, with the rbspy error title.
   */
  static void showProfilerErrorNotification(@NotNull String notificationMessage) {
    Notifications.Bus.notify(new Notification(RubyProfilerBundle.message("profiler.ruby.notification.group"),
                                              RubyProfilerBundle.message("profiler.ruby.rbspy.error.title"),
                                              notificationMessage,
                                              NotificationType.ERROR));
  }
}
