/*
 * Builds and launches the process for a Rails server run configuration. createRunCommandLine
 * assembles the command from the default Ruby command line, environment variables, the server
 * script mapped to its remote path, an optional "server" subcommand, server type, address and
 * port, port forwarding, Rails environment and user arguments. A generator chosen from the
 * configuration at construction supplies the server-specific parameter syntax. After the process
 * starts, a listener watches its output for a readiness phrase, then five seconds later opens the
 * configured URL or a JavaScript debugger. Console filters resolve paths from the server script's
 * directory.
 */
package org.jetbrains.plugins.ruby.rails.run.configuration.server;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.ide.BrowserUtil;
import com.intellij.ide.browsers.JavaScriptDebuggerStarter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.util.ui.TimerUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.Timer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.run.configuration.RailsRunConfigurationUtil;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.commandline.RailsServerRunCommandLineGenerator;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.commandline.RailsServerRunCommandLineGeneratorFactory;
import org.jetbrains.plugins.ruby.ruby.run.PortForwarding;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyAbstractCommandLineState;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;

public class RailsServerRunCommandLineState extends RubyAbstractCommandLineState {
  @NonNls
  private static final String RAILS_SERVER_PARAMS_GROUP_ID = "ruby.rails.server";

  @NotNull
  private final RailsServerRunCommandLineGenerator myServerRunCommandLineGenerator;

  public RailsServerRunCommandLineState(final RailsServerRunConfiguration config, final ExecutionEnvironment env) {
    super(config, env, true);
    myServerRunCommandLineGenerator = RailsServerRunCommandLineGeneratorFactory.create(config);
  }

  public RailsServerRunCommandLineState(final RailsServerRunConfiguration config) {
    super(config);
    myServerRunCommandLineGenerator = RailsServerRunCommandLineGeneratorFactory.create(config);
  }

  public RailsServerRunConfiguration getConfig() {
    return (RailsServerRunConfiguration) super.getConfig();
  }

  @Override
  protected ProcessHandler createOSProcessHandler(@NotNull final RubyRunner runner,
                                                  @NotNull final RubyCommandLine commandLine) throws ExecutionException {
    final Sdk sdk = getConfig().getSdk();
    assert sdk != null;

    // Passenger, JRuby and TorqueBox servers get their handler straight from the runner with a
    // null second argument; all other servers use the inherited handler creation.
    if (getConfig().isPassenger() ||
        getConfig().isJrubyServer() ||
        getConfig().isTorqueBox()) {
      return runner.createProcessHandler(commandLine, null);
    } else {
      return super.createOSProcessHandler(runner, commandLine);
    }
  }

  protected RubyCommandLineData createRunCommandLine() throws ExecutionException {
    final RailsServerRunConfiguration config = getConfig();
    final String runnerId = getRunnerId();
    final RubyCommandLineData data = createDefaultCommandLine(config, runnerId);
    // Generator environment variables are added right after the default command line and before
    // any parameters.
    myServerRunCommandLineGenerator.addEnvironmentVariables(config, data, runnerId);

    final GeneralCommandLine cmdLine = data.getCommandLine();

    final Sdk sdk = getConfig().getSdk();
    assert sdk != null;
    // cygwin paths, if necessary
    final String executionScriptPath =
        RubySdkUtil.cygwinizePath(sdk, getConfig().getRailsServerScriptPath(isInRubyDebugMode()));

    // The Rails 3+ test runs on the local, cygwin-converted path, before the remote mapping below.
    final boolean isRails30Server = RailsRunConfigurationUtil.isRails30Server(executionScriptPath);
    // Ruby script + ruby options
    final int port_int = Integer.valueOf(getConfig().getPort());
    final String scriptPath =
        RubySdkUtil.getRubySdkAdditionalData(sdk).getRunnerMappings(getConfig()).convertToRemote(executionScriptPath);
    final ParamsGroup serverParamsGroup =
        addExecutionScriptGroup(RAILS_SERVER_PARAMS_GROUP_ID, data, cmdLine, scriptPath);
    // Servers parameters
    if (isRails30Server) {
      // Rails 3+ launchers need the subcommand ahead of all server options, as in "bin/rails
      // server".
      serverParamsGroup.addParameter("server");
    }
    final String server = config.getServerType();
    myServerRunCommandLineGenerator.addServerParameter(server, serverParamsGroup, isInRubyDebugMode());

    //Bind address
    myServerRunCommandLineGenerator
        .addIpAddressAndPortParameters(getConfig().getIPAddr(), port_int, serverParamsGroup);

    // Add port forwarding
    RunConfigurationUtil.addPortForwarding(data,
                                           PortForwarding
                                             .remoteToLocal(getConfig().getIPAddr(), port_int, port_int));
    //Environment
    myServerRunCommandLineGenerator
        .addEnvironmentParameter(getConfig().getRailsEnvironmentType(), serverParamsGroup);

    // User script arguments go last, after every generated option.
    addParams(serverParamsGroup, getConfig().getScriptArgs());

    return data;
  }

  @Override
  public Pair<RubyCommandLineData, ProcessHandler> createCommandLineAndProcessHandler() throws ExecutionException {
    // The parent builds both the command line and the process handler; the browser listener is
    // attached to the returned handler.
    final Pair<RubyCommandLineData, ProcessHandler> data = super.createCommandLineAndProcessHandler();
    final ProcessHandler processHandler = data.getSecond();

    final String url = getConfig().getBrowserUrl();
    if (url != null) {
      // Once set, this flag makes every later output chunk return immediately, so only the first
      // matching line schedules the browser.
      final Ref<Boolean> browserStarted = new Ref<Boolean>(false);
      processHandler.addProcessListener(new ProcessAdapter() {
        public void onTextAvailable(@NotNull ProcessEvent event, @NotNull final Key outputType) {
          if (browserStarted.get()) return;

          final String str = event.getText();
          // These are phrases that servers print once they accept requests. "listening at",
          // "started on" and "-d to detach" are matched case-sensitively, the rest ignore case.
          if (str.contains("listening at") || str.contains("started on") ||
              StringUtil.containsIgnoreCase(str, "ctrl+c to") ||
              StringUtil.containsIgnoreCase(str, "pressing Ctrl-C.") ||
              StringUtil.containsIgnoreCase(str, "worker=0 spawned pid") ||
              str.contains("-d to detach") ||
              StringUtil.containsIgnoreCase(str, "ctrl-c to")) {
            browserStarted.set(true);
            // This is a single-shot timer that waits 5000 ms after the match before acting.
            final Timer timer = TimerUtil.createNamedTimer(getClass().getName(), 5000, new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                if (isInRubyDebugMode() && getConfig().isLaunchJavascriptDebugger()) {
                  if (JavaScriptDebuggerStarter.Util.start(getConfig(), "http://" + getConfig().getIPAddr() + ":" + getConfig().getPort() + "/")) {
                    return;
                  }
                }
                BrowserUtil.browse(url);
              }
            });
            timer.setRepeats(false);
            timer.start();
          }
        }
      });
    }

    return data;
  }

  public List<Filter> createConsoleMessageFilters() {
    final List<Filter> filters = super.createConsoleMessageFilters();
    final RailsServerRunConfiguration config = getConfig();

    final Project project = config.getProject();
    // Console filters resolve relative paths against the directory that holds the server script.
    final String workingDir = VfsUtil.getParentDir(config.getRailsServerScriptPath(isInRubyDebugMode()));
    final Sdk sdk = config.getSdk();
    addConsoleFilters(filters, project, sdk, workingDir);
    return filters;
  }

  private static void specifyJava(@NotNull final GeneralCommandLine commandLine) {
    final Map<String, String> params = commandLine.getEnvironment();
    // Sets JAVACMD in the command line's environment from that same environment's JAVA_HOME.
    params.put("JAVACMD", calcJavaCmd(params.get("JAVA_HOME")));
  }

  @NotNull
  private static String calcJavaCmd(@Nullable final String javaHome) {
    if (StringUtil.isEmptyOrSpaces(javaHome)) {
      // A null, empty or blank JAVA_HOME falls back to the bare command "java".
      return "java";
    }

    // A Windows-style path is built, so a JAVA_HOME of C:\jdk gives C:\jdk\bin\java.exe.
    return javaHome + "\\bin\\java.exe";
  }
}
