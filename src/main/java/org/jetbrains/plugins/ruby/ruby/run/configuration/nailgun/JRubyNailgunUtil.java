/*
 * Prepares a JRuby run command line to use a Nailgun server, with patchCmdLineForNailGunServer as
 * the entry point. In debug mode it removes the Nailgun flags. Otherwise detectNailgunServer
 * inspects running processes and returns a status plus a port: on Windows by command-line text,
 * elsewhere by matching the GEM_HOME seen in ps output and the ports reported by lsof. The switch
 * then adds --ng, starts a server through a registered action and waits for it, rewrites the port,
 * or only shows a notification. The class keeps no mutable state; every map is built fresh per
 * call.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.nailgun;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.process.OSProcessManager;
import com.intellij.execution.process.UnixProcessManager;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.wm.ToolWindowId;
import com.intellij.psi.impl.DebugUtil;
import com.intellij.util.ArrayUtilRt;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyAbstractCommandLineState;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;
import org.jetbrains.plugins.ruby.version.management.rvm.RVMSupportUtil;

public class JRubyNailgunUtil {
  private static final Logger LOG = Logger.getInstance(JRubyNailgunUtil.class);

  /**
   * Fallback used by getServerPort whenever the original command line has no readable
   * --nailgun-port value.
   */
  public static final int DEFAULT_PORT = 2113;
  private static final int DELAY_TIME = 150;
  private static final int MAX_CONNECTION_ATTEMPTS = 3;
  private static final String NAILGUN_PORT_PARAM = "--nailgun-port";
  private static final String NG_PARAM = "--ng";

  /**
   * Both groups share one display name and differ only in tool window, so a warning shows up in
   * Run or Debug to match how the configuration was launched.
   */
  private static final NotificationGroup RUN_NOTIFICATION_GROUP =
    NotificationGroup.toolWindowGroup(RBundle.message("nailgun.server.name"), ToolWindowId.RUN);
  private static final NotificationGroup DEBUG_NOTIFICATION_GROUP =
    NotificationGroup.toolWindowGroup(RBundle.message("nailgun.server.name"), ToolWindowId.DEBUG);

  /**
   * Every path except debug mode and WRONG_GEMSET_GOOD_PORT adds --ng; for example, a server with
   * the right gemset listening on 3000 while the command line asks for 2113 gives
   * GOOD_GEMSET_WRONG_PORT, so --ng is added and the port is rewritten to 3000.
   */
  public static void patchCmdLineForNailGunServer(final @NotNull AbstractRubyRunConfiguration configuration,
                                                  String executorId,
                                                  GeneralCommandLine commandLine) {
    final Sdk sdk = configuration.getSdk();
    final Project project = configuration.getProject();
    // Captured before any parameter is changed, so detection sees the port the user asked for.
    String originalCmdLine = commandLine.getCommandLineString();

    // nailgun is not used when debugging
    if (RubyAbstractCommandLineState.isInRubyDebugMode(executorId)) {
      removeNailgunParameters(commandLine);
      showNailgunNotification(RBundle.message("nailgun.server.in.debug"), NotificationType.WARNING, project, DEBUG_NOTIFICATION_GROUP);
      return;
    }

    // Checked only when assertions are enabled; the detection below assumes a JRuby SDK.
    assert JRubySdkUtil.isJRubySDK(sdk);
    Pair<NailgunServerAnalysisResult, Integer> nailgunServerAnalysis = detectNailgunServer(sdk, originalCmdLine);

    final NailgunServerAnalysisResult analysisResult = nailgunServerAnalysis.getFirst();
    final int port = nailgunServerAnalysis.getSecond();
    final NotificationType warning = NotificationType.WARNING;
    switch (analysisResult) {
      case SUITABLE_SERVER:
        addNGParameterToCommandLine(commandLine);
        break;
      // The server action may report a different port, which runNailgunServer then writes into the
      // command line.
      case NO_SUITABLE_SERVER:
        addNGParameterToCommandLine(commandLine);
        runNailgunServer(commandLine, configuration);
        break;
      case GOOD_GEMSET_WRONG_PORT:
        addNGParameterToCommandLine(commandLine);
        updateNailgunServerPort(commandLine, port);
        showNailgunNotification(RBundle.message("nailgun.server.fail.port"), warning, project, RUN_NOTIFICATION_GROUP);
        break;
      // A server on the right port but with another gemset is not reused, and --ng is not added.
      case WRONG_GEMSET_GOOD_PORT:
        showNailgunNotification(RBundle.message("nailgun.server.fail.gemset"), warning, project, RUN_NOTIFICATION_GROUP);
        break;
    }
  }

  private static void showNailgunNotification(String content, NotificationType notificationType, Project project,
                                              NotificationGroup notificationGroup) {
    Notification notification = notificationGroup.createNotification(content, notificationType);
    notification.notify(project);
  }

  /**
   * Removes --ng and, if present, the --nailgun-port flag together with the value after it.
   */
  private static void removeNailgunParameters(GeneralCommandLine commandLine) {
    ParametersList parameters = commandLine.getParametersList();
    List<String> parametersList = parameters.getParameters();
    parameters.replaceOrAppend(NG_PARAM, ""); // parameter remover
    int indexOfNailgunPortParameter = parametersList.indexOf(NAILGUN_PORT_PARAM);
    if (indexOfNailgunPortParameter != -1) {
      // The value is cleared before the flag, since both lookups use the flag's index and clearing
      // the flag first would shift the value to that index.
      parameters.replaceOrAppend(parameters.get(indexOfNailgunPortParameter + 1), "");
      parameters.replaceOrAppend(parameters.get(indexOfNailgunPortParameter), "");
    }
  }

  private static void addNGParameterToCommandLine(GeneralCommandLine commandLine) {
    // Prepending only when absent keeps a single --ng at the front even if the user already passed
    // it.
    commandLine.getParametersList().replaceOrPrepend(NG_PARAM, NG_PARAM);
  }

  /**
   * Example: "--nailgun-port 2113" with port 3000 becomes "--nailgun-port 3000"; if the flag is
   * missing, the pair is appended, and if the value after it is missing or not an integer, the
   * line is left unchanged.
   */
  private static void updateNailgunServerPort(GeneralCommandLine commandLine, final int port) {
    ParametersList parametersList = commandLine.getParametersList();
    int indexOfNailgunPortParameter = parametersList.getParameters().indexOf(NAILGUN_PORT_PARAM);
    if (indexOfNailgunPortParameter == -1) {
      parametersList.add(NAILGUN_PORT_PARAM, String.valueOf(port));
    }
    else {
      try {
        String portValue = parametersList.get(indexOfNailgunPortParameter + 1);
        // The parse only confirms the next parameter is a number before it is overwritten.
        Integer.parseInt(portValue);
        parametersList.set(indexOfNailgunPortParameter + 1, String.valueOf(port));
      }
      catch (Exception e) {
        // nothing to replace
      }
    }
  }

  /**
   * Drives the registered start-server action through a synthetic event, then reads the port the
   * action stored in the module's user data under NAILGUN_PORT; if nothing was stored, the command
   * line is left alone and no wait happens.
   */
  private static void runNailgunServer(GeneralCommandLine commandLine, final @NotNull AbstractRubyRunConfiguration configuration) {
    AnAction action = ActionManager.getInstance().getAction("org.jetbrains.plugins.ruby.ruby.run.configuration.nailgun.JRubyRunNailgunServerAction");
    // data context keyed by the data key names
    HashMap<String, Object> dataContextMap = new HashMap<String, Object>();
    Module module = configuration.getModule();
    // The data context needs a module because the action's port is read back from that module.
    assert module != null;
    dataContextMap.put(LangDataKeys.MODULE.getName(), module);
    dataContextMap.put(CommonDataKeys.PROJECT.getName(), configuration.getProject());
    DataContext dataContext = SimpleDataContext.getSimpleContext(dataContextMap, null);

    AnActionEvent actionEvent = AnActionEvent.createFromAnAction(action, null, "unknown", dataContext);

    // Running the update steps first mirrors a normal invocation, so an action that reports itself
    // disabled or hidden is never performed.
    action.beforeActionPerformedUpdate(actionEvent);
    action.update(actionEvent);
    Presentation presentation = actionEvent.getPresentation();
    if (presentation.isEnabled() && presentation.isVisible()) {
      action.actionPerformed(actionEvent);
      // Read only after actionPerformed, which is where the port is expected to be stored.
      Ref<Integer> portRef = module.getUserData(JRubyRunNailgunServerAction.NAILGUN_PORT);
      if (portRef != null) {
        Integer port = portRef.get();
        updateNailgunServerPort(commandLine, port);
        waitUntilServerStarts(port);
      }
    }
  }

  // tries a few times to connect to the freshly started server on the loopback address
  private static void waitUntilServerStarts(int port) {
    // A fresh socket is used after each failed attempt. Each attempt waits up to 150 ms to connect
    // and then sleeps 150 ms on failure, so a server that never comes up costs about 3 × 300 = 900
    // ms before the run proceeds anyway.
    Socket socket = new Socket();
    final InetSocketAddress localhost = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
    int connectionAttempts = 0;
    while (connectionAttempts < MAX_CONNECTION_ATTEMPTS) {
      boolean connected = false;
      try {
        socket.connect(localhost, JRubyNailgunUtil.DELAY_TIME);
        connected = true;
      }
      catch (Exception e) {
        socket = new Socket();
        DebugUtil.sleep(JRubyNailgunUtil.DELAY_TIME);
      }
      if (connected) {
        break;
      }
      connectionAttempts++;
    }

    // The connection only probes readiness and nothing is sent, so the last socket is just closed
    // and close errors are dropped.
    try {
      socket.close();
    }
    catch (IOException e) {
    }
  }

  /**
   * Results are ranked: a right-gemset server on the requested port returns SUITABLE_SERVER at
   * once; otherwise GOOD_GEMSET_WRONG_PORT beats WRONG_GEMSET_GOOD_PORT, which beats
   * NO_SUITABLE_SERVER. Example with default 2113: pid 100 has the good gemset on 3000 and pid 200
   * the wrong gemset on 2113. In either iteration order the result is GOOD_GEMSET_WRONG_PORT with
   * port 3000, because a later wrong-gemset match never downgrades it.
   */
  private static Pair<NailgunServerAnalysisResult, Integer> detectNailgunServer(final Sdk sdk, final String originalCmdLine) {
    if (SystemInfo.isWindows) {
      // the check is not gem-aware
      NailgunServerAnalysisResult status = NailgunServerAnalysisResult.NO_SUITABLE_SERVER;
      List<String> processes = OSProcessManager.getInstance().getCommandLinesOfRunningProcesses();
      if (processes != null) {
        for (String cmdLine : processes) {
          // On Windows any process whose command line mentions NGServer or --ng-server counts as
          // suitable, and the port comes only from the original command line.
          if (!cmdLine.contains("NGServer") && !cmdLine.contains("--ng-server")) {
            continue;
          }
          status = NailgunServerAnalysisResult.SUITABLE_SERVER;
          break;
        }
      }
      return new Pair<NailgunServerAnalysisResult, Integer>(status, getServerPort(originalCmdLine));
    }

    // Maps each NGServer pid to whether its GEM_HOME matches the SDK gemset.
    Map<Integer, Boolean> serverData = analyzeExistingUnixProcesses(sdk);
    if (serverData.isEmpty()) {
      return new Pair<NailgunServerAnalysisResult, Integer>(NailgunServerAnalysisResult.NO_SUITABLE_SERVER, getServerPort(originalCmdLine));
    }
    Set<Integer> pids = serverData.keySet();
    Map<Integer, Integer> serverPortsData = analyzeServerPort(pids);

    int defaultPort = JRubyNailgunUtil.getServerPort(originalCmdLine);
    NailgunServerAnalysisResult resultStatus = null;
    int serverPort = defaultPort;

    for (Integer pid: pids) {
      // A pid that lsof did not report gives a null port and counts as no suitable server.
      Boolean goodGemset = serverData.get(pid);
      Integer port = serverPortsData.get(pid);
      if (port == null) {
        if (resultStatus == null) {
          resultStatus = NailgunServerAnalysisResult.NO_SUITABLE_SERVER;
        }
        continue;
      }
      // goodGemset is never null here, since analyzeExistingUnixProcesses stores only true or
      // false for each pid it records.
      if (goodGemset && port == defaultPort) {
        return new Pair<NailgunServerAnalysisResult, Integer>(NailgunServerAnalysisResult.SUITABLE_SERVER, defaultPort);
      }
      if (goodGemset) {
        resultStatus = NailgunServerAnalysisResult.GOOD_GEMSET_WRONG_PORT;
        // With several right-gemset servers on other ports, the last one in the set's iteration
        // order supplies the port.
        serverPort = port;
      }
      else {
        if (port == defaultPort) {
          // A wrong-gemset match on the requested port must not replace an earlier right-gemset
          // match on another port.
          if (resultStatus != NailgunServerAnalysisResult.GOOD_GEMSET_WRONG_PORT) {
            resultStatus = NailgunServerAnalysisResult.WRONG_GEMSET_GOOD_PORT;
            serverPort = defaultPort;
          }
        }
        else {
          if (resultStatus != NailgunServerAnalysisResult.GOOD_GEMSET_WRONG_PORT &&
              resultStatus != NailgunServerAnalysisResult.WRONG_GEMSET_GOOD_PORT) {
            resultStatus = NailgunServerAnalysisResult.NO_SUITABLE_SERVER;
          }
        }
      }
    }
    // resultStatus is set on the first pass through the loop, and pids is non-empty here, so a
    // status is always returned.
    return new Pair<NailgunServerAnalysisResult, Integer>(resultStatus, serverPort);
  }

  /**
   * Reads lsof output lines: the second whitespace field is the pid and the port is the digits
   * after "*:" up to the next space. Example: "java 1234 u 10u IPv6 0x1 0t0 TCP *:2113 (LISTEN)"
   * records 1234 -> 2113. A header line fails the pid parse and is skipped, and a later line for
   * the same pid overwrites an earlier one.
   */
  private static Map<Integer, Integer> analyzeServerPort(Set<Integer> serverPids) {
    final HashMap<Integer, Integer> result = new HashMap<Integer, Integer>();
    final List<String> lsofCmdArgs = createLsofCommandLine(serverPids);
    UnixProcessManager.processPSOutput(ArrayUtilRt.toStringArray(lsofCmdArgs), s -> {
      // The limit of 3 splits off only the first two fields; the rest of the line is left joined.
      String[] tokens = s.split("\\s+", 3);
      int pid = -1;
      try {
        pid = Integer.parseInt(tokens[1]);
      }
      catch (Exception e) { /* pid == -1; */ }
      int idx = s.indexOf("*:");
      String tail = s.substring(idx + 2);
      int port = -1;
      try {
        port = Integer.parseInt(tail.substring(0, tail.indexOf(" ")));
      }
      catch (Exception e) { /* port == -1 */ }
      if (pid != -1 && port != -1) {
        result.put(pid, port);
      }
      return true;
    });
    return result;
  }

  /**
   * -P keeps ports numeric, -n skips host name lookup and -a ANDs the selections; pids {100, 200}
   * give "lsof -Pan +p 100 +p 200 -i tcp".
   */
  private static List<String> createLsofCommandLine(Set<Integer> serverPids) {
    List<String> result = new ArrayList<String>();
    String lsofCmd = "/usr/bin/lsof";
    // Prefers the absolute path and falls back to resolving lsof from PATH.
    if (!new File(lsofCmd).isFile()) {
      lsofCmd = "lsof";
    }
    result.add(lsofCmd);
    result.add("-Pan");
    for (Integer pid: serverPids) {
      result.add("+p");
      result.add(String.valueOf(pid.intValue()));
    }
    result.add("-i");
    result.add("tcp");
    return result;
  }

  /**
   * "ps xe" prints each process with its environment, which is what exposes GEM_HOME on an
   * NGServer line. Lines without NGServer are ignored. An NGServer line whose pid or GEM_HOME
   * cannot be read is not recorded, and its callback returns false instead of true.
   */
  private static Map<Integer, Boolean> analyzeExistingUnixProcesses(final Sdk sdk) {
    @NonNls String psCommand = "/bin/ps";
    if (!new File(psCommand).isFile()) {
      psCommand = "ps";
    }
    final HashMap<Integer, Boolean> result = new HashMap<Integer, Boolean>();
    UnixProcessManager.processPSOutput(new String[]{psCommand, "xe"}, s -> {
      if (s.contains("NGServer")) {
        int pid = getPidFromPSOutput(s.trim());
        if (pid == -1) {
          return false;
        }
        String actualGemsetPath = getGemsetPathFromPSOutput(s);
        if (actualGemsetPath == null) {
          return false;
        }
        String sdkGemsetName = RVMSupportUtil.getGemsetPresentableName(sdk);
        // with the default gemset any running NGServer is accepted
        if ("[default]".equals(sdkGemsetName)) {
          result.put(pid, true);
          return true;
        }
        Collection<String> sdkPath = GemManager.getInstance().getGemRootUrlsForSDK(sdk);
        for (String st: sdkPath) {
          // skip the 7-character URL prefix
          if (st.length() <= 7) {
            LOG.warn("Unexpected ps output format (" + st + ")");
            continue;
          }
          // Keeps the URL text after the 7-character prefix, up to and including "@", then appends
          // the SDK gemset name. This gives a path in the same form that getGemsetPathFromPSOutput
          // extracts from GEM_HOME. Gem roots with no "@" are skipped.
          if (st.indexOf("@") == -1) {
            continue;
          }
          String sdkGemset = st.substring(7, st.indexOf("@") + 1) + sdkGemsetName;
          if (actualGemsetPath.equals(sdkGemset)) {
            result.put(pid, true);
            return true;
          }
        }
        // Reached when no gem root rebuilds to the server's GEM_HOME, so the server is recorded as
        // having the wrong gemset.
        result.put(pid, false);
      }
      return true;
    });
    return result;
  }

  /**
   * The caller trims the line first, so the text before the first space is the pid column; text
   * that is not a number gives -1.
   */
  private static int getPidFromPSOutput(String line) {
    String pidString = line.substring(0, line.indexOf(" "));
    int processId = -1;
    try {
      processId = Integer.parseInt(pidString);
    }
    catch (NumberFormatException e) {
      // do nothing
    }
    return processId;
  }

  /**
   * Example: "... GEM_HOME=/g/jruby@rails PATH=..." skips the 9 characters of "GEM_HOME=" and
   * returns "/g/jruby@rails", cutting at the first space after "@". Without "@", it cuts at the
   * first space.
   */
  @Nullable("returns null if gem home param wasn't found")
  private static String getGemsetPathFromPSOutput(String line) {
    int gemHomeIdx = line.indexOf("GEM_HOME");
    if (gemHomeIdx == -1) {
      return null;
    }
    String tail = line.substring(gemHomeIdx + 9);
    int atIdx = tail.indexOf("@");
    if (atIdx == -1) {
      final int idx = tail.indexOf(" ");
      return tail.substring(0, idx);
    }
    int spaceIdx = tail.substring(atIdx).indexOf(" ");
    tail = tail.substring(0, atIdx + spaceIdx);
    return tail;
  }

  /**
   * Example: "jruby --ng --nailgun-port 3000 a.rb" splits after the flag into ["--nailgun-port",
   * "3000", ...] and yields 3000; a flag at the very end or a non-numeric value falls back to
   * 2113.
   */
  private static int getServerPort(String originalCmdLine) {
    int portIdx = originalCmdLine.indexOf(NAILGUN_PORT_PARAM);
    if (portIdx == -1) {
      return JRubyNailgunUtil.DEFAULT_PORT;
    }
    originalCmdLine = originalCmdLine.substring(portIdx);
    String[] split = originalCmdLine.split(" ");
    if (split.length < 2) {
      return JRubyNailgunUtil.DEFAULT_PORT;
    }
    String port = split[1];
    try {
      return Integer.parseInt(port);
    }
    catch (Exception e) {
      return JRubyNailgunUtil.DEFAULT_PORT;
    }
  }

  /**
   * The statuses produced by detectNailgunServer; patchCmdLineForNailGunServer handles each one in
   * its switch.
   */
  private enum NailgunServerAnalysisResult {
    NO_SUITABLE_SERVER,
    SUITABLE_SERVER,
    WRONG_GEMSET_GOOD_PORT,
    GOOD_GEMSET_WRONG_PORT
  }
}
