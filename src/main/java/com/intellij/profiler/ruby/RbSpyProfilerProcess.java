/*
 * Runs rbspy against a Ruby process and exposes that recording as a profiler process that can be
 * stopped and later parsed. attach builds the rbspy command line and launches it: directly on
 * Windows, and elsewhere through SudoProcessHandler after asking for a sudo password. A background
 * task then waits until rbspy's stderr shows its startup text or its unsupported-version text, a
 * sudo callback fires, or the user cancels. The returned promise resolves with an
 * RbSpyProfilerProcess stamped at the moment startup is seen. Stopping sends SIGINT under sudo and
 * otherwise terminates the handler; the raw file is parsed through RbSpyProfilerDumpParserProvider
 * and saved as a "gz" copy.
 */
package com.intellij.profiler.ruby;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.BaseProcessHandler;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.OSProcessUtil;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessOutputType;
import com.intellij.execution.process.ScriptRunnerUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.profiler.CommonProfilerBundleKt;
import com.intellij.profiler.FileBasedProfilerProcess;
import com.intellij.profiler.ProfilerManager;
import com.intellij.profiler.api.AttachCanceledException;
import com.intellij.profiler.api.AttachFailedException;
import com.intellij.profiler.api.AttachableTargetProcess;
import com.intellij.profiler.api.CopyFileDumpWriter;
import com.intellij.profiler.api.ProfilerData;
import com.intellij.profiler.api.ProfilerDumpFileParser;
import com.intellij.profiler.api.ProfilerDumpWriter;
import com.intellij.profiler.api.ProfilerError;
import com.intellij.profiler.api.ProfilerState;
import com.intellij.profiler.ruby.configuration.RbSpyConfigurationType;
import com.intellij.profiler.ruby.configuration.RbSpyProfilerConfigurationState;
import com.intellij.profiler.sudo.SudoProcessHandler;
import com.intellij.util.concurrency.Semaphore;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xdebugger.attach.LocalAttachHost;
import com.intellij.xdebugger.attach.osHandlers.AttachOSHandler;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;

public class RbSpyProfilerProcess extends FileBasedProfilerProcess<AttachableTargetProcess> {
  private static final Logger LOG = Logger.getInstance(RbSpyProfilerProcess.class);
  /**
   * rbspy prints this to stderr once it is recording; attach matches it as a substring of each
   * stderr chunk.
   */
  private static final String RB_SPY_STARTUP_TEXT = "Press Ctrl+C to stop";
  private static final String RB_SPY_RUBY_VERSION_NOT_SUPPORTED = "Ruby version not supported yet";

  /**
   * Milliseconds since the epoch, as given by the caller; attach passes System.currentTimeMillis()
   * taken when the startup text appears. It also names the saved dump copy.
   */
  private final long myAttachedTimestamp;
  @NotNull
  private final BaseProcessHandler myProcessHandler;
  @NotNull
  private final File myFile;

  public RbSpyProfilerProcess(@NotNull BaseProcessHandler processHandler,
                              @NotNull File outputFile,
                              @NotNull String processName,
                              @NotNull Project project,
                              long attachedTimestamp) {
    // The target is built from the pid of the handler's own OS process plus the given name, on the
    // local attach host.
    this(processHandler, outputFile, project, attachedTimestamp,
         new RubyNativeTargetProcess(OSProcessUtil.getProcessID(processHandler.getProcess()), processName, LocalAttachHost.INSTANCE));
  }

  public RbSpyProfilerProcess(@NotNull BaseProcessHandler processHandler,
                              @NotNull File outputFile,
                              @NotNull Project project,
                              long attachedTimestamp,
                              @NotNull AttachableTargetProcess targetProcess) {
    super(project, targetProcess, outputFile);
    myProcessHandler = processHandler;
    myFile = outputFile;
    // The handler is already started when this object is built, so it is handed to the base class
    // as an existing attachment rather than launched here.
    initAlreadyAttached(processHandler);
    myAttachedTimestamp = attachedTimestamp;
  }

  @NotNull
  @Override
  protected Logger getLOG() {
    return LOG;
  }

  @NotNull
  @Override
  protected ProfilerState readPreparedDump(@NotNull File dump, @NotNull ProgressIndicator indicator) throws ProcessCanceledException {
    // Each read creates a new provider and parser. A truncated gzip file still parses to a Success
    // holding the lines read before the end.
    ProfilerDumpFileParser parser = new RbSpyProfilerDumpParserProvider().createParser(getProject());
    return parser.parse(dump, indicator).asProfilerState();
  }

  public long getAttachedTimestamp() {
    return myAttachedTimestamp;
  }

  @Nullable
  @Override
  public Function1<ProfilerData, ProfilerDumpWriter> getDumpFileWriterFactory() {
    // The factory ignores its ProfilerData argument and copies the raw rbspy file. The copy is
    // named from the target's name without its pid and from the attach timestamp, with extension
    // "gz" to match the format parse reads.
    return o -> new CopyFileDumpWriter(myFile, getTargetProcess().getPrettyHumanReadableNameWithoutPid(), myAttachedTimestamp, "gz");
  }

  @Nullable
  @Override
  public String getHelpId() {
    return RbSpyConfigurationType.RUBY_PROFILER_HELP_TOPIC;
  }

  @Override
  public boolean canBeStopped() {
    return true;
  }

  @Override
  public boolean doStop() {
    // Under sudo the handler sends SIGINT, the same signal as the Ctrl+C that rbspy's startup text
    // mentions.
    if (myProcessHandler instanceof SudoProcessHandler) {
      ((SudoProcessHandler)myProcessHandler).sendSIGINT();
    } else {
      // Other handlers are terminated on a pooled thread with a 1000 ms timeout, so doStop returns
      // true at once, before the process has actually ended.
      ApplicationManager.getApplication().executeOnPooledThread(() -> {
        ScriptRunnerUtil.terminateProcessHandler(myProcessHandler, 1000, null);
      });
    }
    return true;
  }

  public static Promise<RbSpyProfilerProcess> attach(@NotNull RubyNativeTargetProcess targetProcess,
                                                     @NotNull RbSpyProfilerConfigurationState configurationState,
                                                     @NotNull Project project,
                                                     @NotNull File outputFile) {
    // Settled from the background task or its listener: a process on startup, or an error on
    // launch failure, missing or wrong password, unsupported Ruby, or cancel.
    AsyncPromise<RbSpyProfilerProcess> result = new AsyncPromise<>();

    // Shared by the case of no password given and by the sudo handler's wrong-password callback,
    // so both fail with the same message.
    Runnable setWrongPasswordResult = () -> result.setError(
      new AttachFailedException(CommonProfilerBundleKt.commonProfilerMessage("profiler.valid.password.required")));

    // The task can be cancelled (the true argument), and the wait loop below polls for that
    // cancel.
    new Task.Backgroundable(project, RubyProfilerBundle.message("profiler.ruby.rbspy.attach.title"), true, PerformInBackgroundOption.DEAF) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        indicator.setText(RubyProfilerBundle.message("profiler.ruby.rbspy.attach.task.text", targetProcess.getFullName()));
        // Built with a count of 1, so waitFor below blocks until the listener or a sudo callback
        // calls up().
        Semaphore semaphore = new Semaphore(1);

        BaseProcessHandler handler;
        // Set only on cancel, so output arriving after the process is destroyed no longer touches
        // the promise.
        AtomicBoolean terminated = new AtomicBoolean(false);
        List<String> commandLine = createCommandLine(configurationState, targetProcess.getPid(), outputFile);
        AttachOSHandler osHandler = targetProcess.getHostInfo().getOsHandler();
        if (osHandler.getOSType() == AttachOSHandler.OSType.WINDOWS) {
          try {
            KillableColoredProcessHandler h = new KillableColoredProcessHandler(new GeneralCommandLine(commandLine));
            // With this flag, destroying the Windows process first tries a soft kill through WinP.
            h.setShouldKillProcessSoftlyWithWinP(true);
            handler = h;
          }
          catch (ExecutionException e) {
            // If the command cannot be launched, the promise fails with that exception and no
            // process object is created.
            result.setError(e);
            return;
          }
        } else {
          // Blocks for the password on this background thread; null means no password was given,
          // which is reported as the wrong-password error.
          String password = ProfilerManager.INSTANCE.getSudoPassword(project, indicator);
          if (password == null) {
            setWrongPasswordResult.run();
            return;
          }
          // The first callback handles a rejected password: it releases the wait and fails the
          // promise. The second handles a failed signal: it only logs and releases the wait,
          // leaving the promise unsettled.
          handler = new SudoProcessHandler(
            commandLine, () -> password,
            () -> {
              semaphore.up();
              setWrongPasswordResult.run();
              return Unit.INSTANCE;
            },
            s -> {
              LOG.error("can't send signal" + s);
              semaphore.up();
              return Unit.INSTANCE;
            }
          );
        }

        ProcessAdapter adapter = new ProcessAdapter() {

          @Override
          public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
            if (terminated.get()) {
              return;
            }
            String text = event.getText();
            // Only stderr is inspected. The startup marker resolves the promise with a new process
            // stamped now, then releases the wait.
            if (ProcessOutputType.isStderr(outputType) && text.contains(RB_SPY_STARTUP_TEXT)) {
              result.setResult(new RbSpyProfilerProcess(handler, outputFile, project, System.currentTimeMillis(), targetProcess));
              semaphore.up();
            } else if (ProcessOutputType.isStderr(outputType) && text.contains(RB_SPY_RUBY_VERSION_NOT_SUPPORTED)) {
              handler.destroyProcess();
              // The promise may already hold a process if startup text came first; the error then
              // goes to that process, and otherwise the promise fails with it.
              RbSpyProfilerProcess r = result.get();
              if (r != null) {
                r.changeStateAndNotifyAsync(new ProfilerError(
                  RubyProfilerBundle.message("profiler.ruby.rbspy.error") + "\n" + text.replace("\n", "")));
              }
              else {
                result.setError(new AttachFailedException(
                  RubyProfilerBundle.message("profiler.ruby.rbspy.error") + "\n" + text.replace("\n", "")));
              }
              semaphore.up();
            }
          }
        };

        // The listener is registered before startNotify so that no early stderr text is missed.
        handler.addProcessListener(adapter);
        handler.startNotify();

        // Polls every 100 ms so a cancel is noticed even while rbspy is silent. The first up()
        // from any path ends the loop and the task.
        while (!semaphore.waitFor(100)) {
          if (indicator.isCanceled()) {
            terminated.set(true);
            handler.destroyProcess();
            // The process has already been destroyed and late output is muted, so the promise
            // fails with the shared cancel instance.
            result.setError(AttachCanceledException.INSTANCE);
            return;
          }
        }
      }
    }.queue();
    return result;
  }

  @NotNull
  static List<String> createCommandLine(@NotNull RbSpyProfilerConfigurationState state,
                                        int pid,
                                        @NotNull File outputFile) {
    // For example, pid 4242, sampling frequency 100 and output file /tmp/r.gz give: the
    // executable, record, --pid=4242, --rate=100, --raw-file=/tmp/r.gz, --silent.
    return ContainerUtil.newArrayList(
      state.getExecutablePathOrFindInPath(),
      "record",
      "--pid=" + pid,
      "--rate=" + state.getSamplingFrequency(),
      "--raw-file=" + outputFile.getPath(),
      "--silent"
    );
  }
}
