/*
 * Supplies Ruby debuggers for entries in the IDE's attach-to-process list. On the first call for a
 * given attach context, it runs an lsof pipeline on the host to map PIDs of ruby binaries to
 * executable paths, caches that map per host, and marks the context as refreshed. A process found
 * in the map is matched to a configured Ruby SDK by interpreter path, and a match yields a single
 * debugger. Otherwise the process is recorded in the context as lacking an SDK, and it is offered
 * every host-compatible SDK plus an entry that opens project settings. RubyAttachGroup reads that
 * recorded set to choose a warning icon.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.attach;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessInfo;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.util.ObjectUtils;
import com.intellij.xdebugger.attach.EnvironmentAwareHost;
import com.intellij.xdebugger.attach.LocalAttachHost;
import com.intellij.xdebugger.attach.XAttachDebugger;
import com.intellij.xdebugger.attach.XAttachDebuggerProvider;
import com.intellij.xdebugger.attach.XAttachHost;
import com.intellij.xdebugger.attach.XAttachPresentationGroup;
import com.intellij.xdebugger.attach.osHandlers.UnixAttachOSHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.remote.RubyRemoteSdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.support.UIUtil;

public class RubyAttachDebuggerProvider implements XAttachDebuggerProvider {
  private static final Logger LOG = Logger.getInstance(RubyAttachDebuggerProvider.class);

  /**
   * Holds processes that matched no SDK, stored in the attach context so RubyAttachGroup can show
   * them with a warning icon.
   */
  private static final Key<Set<ProcessInfo>> NON_SDK_PROCESSES =
    Key.create("RubyAttachDebuggerProvider.NON_SDK_PROCESSES");
  /**
   * The debugger list is built once per context for unmatched processes and handed back unchanged
   * for each later unmatched process.
   */
  private static final Key<List<XAttachDebugger>> DEBUGGERS_KEY =
    Key.create("RubyAttachDebuggerProvider.DEBUGGERS");
  /**
   * Lists files opened by commands whose name starts with "ruby", keeping lines that end in a
   * bin/ruby path with optional version digits, e.g. bin/ruby, bin/ruby2.7 or bin/ruby27.
   */
  private static final String FIND_RUBY_PROCESSES_COMM =
    "lsof -c ruby | grep -E 'bin/ruby([[:digit:]]+\\.?)*$'";
  /**
   * Marks that the PID map was already rebuilt for this context, so lsof runs once per context
   * rather than once per listed process.
   */
  private static final Key<Boolean> REFRESHED_KEY = 
    Key.create("RubyAttachDebuggerProvider.REFRESHED");
  /**
   * Holds the PID-to-executable map for each host; a host's entry is replaced on each new context
   * and is never removed.
   */
  private final Map<XAttachHost, Map<Integer, String>> myPidToExec = new HashMap<>();

  @NotNull
  @Override
  public XAttachPresentationGroup<ProcessInfo> getPresentationGroup() {
    return RubyAttachGroup.INSTANCE;
  }

  @Override
  public boolean isAttachHostApplicable(@NotNull XAttachHost attachHost) {
    return attachHost instanceof EnvironmentAwareHost;
  }

  @NotNull
  @Override
  public List<XAttachDebugger> getAvailableDebuggers(
    @NotNull Project project,
    @NotNull XAttachHost hostInfo,
    @NotNull ProcessInfo process,
    @NotNull UserDataHolder contextHolder
  ) {
    if (!(hostInfo instanceof EnvironmentAwareHost)) return Collections.emptyList();
    EnvironmentAwareHost machine = (EnvironmentAwareHost) hostInfo;

    if (contextHolder.getUserData(REFRESHED_KEY) == null) {
      myPidToExec.put(hostInfo, getRubyProcesses(machine));
      contextHolder.putUserData(REFRESHED_KEY, true);
    }
    
    // Only Unix hosts get debuggers, since the PID map comes from /bin/sh and lsof.
    if (!(((EnvironmentAwareHost) hostInfo).getOsHandler() instanceof UnixAttachOSHandler)) {
      return Collections.emptyList();
    }

    Map<Integer, String> pidMap = myPidToExec.get(hostInfo);
    // Processes absent from the lsof output get no debugger at all.
    if (isPotentiallyRubyProcess(process, pidMap)) {
      Sdk processSdk = findSdkByResolvedPathAndMachineInfo(getExecutable(process, pidMap), machine);

      if (processSdk != null) {
        return Collections.singletonList(new RubyAttachDebugger(processSdk));
      } else {
        // Recording the unmatched process lets the group show it with a warning icon; the set is
        // stored back because it may have just been created.
        Set<ProcessInfo> nonSdkProcesses = getProcessInfosWithoutSdk(contextHolder);

        if (nonSdkProcesses == null) {
          nonSdkProcesses = new HashSet<>();
        }

        nonSdkProcesses.add(process);
        setProcessInfosWithoutSdk(contextHolder, nonSdkProcesses);

        // Only the first unmatched process in a context builds this list; later ones receive the
        // same instance.
        List<XAttachDebugger> result = contextHolder.getUserData(DEBUGGERS_KEY);
        if (result == null) {
          result = RubySdkType.getAllValidRubySdks().stream()
            .filter(sdk -> isSdkForHost(project, sdk, hostInfo))
            .map(RubyAttachDebugger::new)
            .collect(Collectors.toList());
          // The negated comparison sorts names in descending, case-insensitive order, e.g.
          // "ruby-3.1" before "ruby-2.7".
          Collections.sort(result, (a, b) -> 
            -a.getDebuggerDisplayName().compareToIgnoreCase(b.getDebuggerDisplayName()));

          // Inserted at index 0 so it is listed first; choosing it attaches nothing and instead
          // opens the Ruby settings so an SDK can be added for the host.
          result.add(0, new XAttachDebugger() {
            @NotNull
            @Override
            public String getDebuggerDisplayName() {
              return RBundle.message("ruby.attach.add.sdk.for.host");
            }

            @Nullable
            @Override
            public String getDebuggerSelectedTitle() {
              return RBundle.message("ruby.attach.add.sdk.for.host.title");
            }   

            @Override
            public void attachDebugSession(
              @NotNull Project project, 
              @NotNull XAttachHost hostInfo, 
              @NotNull ProcessInfo info
            ) {
              UIUtil.openRubyProjectSettings(project);
            }
          });

          contextHolder.putUserData(DEBUGGERS_KEY, result);
        }

        return result;
      }
    }

    return Collections.emptyList();
  }

  @Nullable
  public static Set<ProcessInfo> getProcessInfosWithoutSdk(@NotNull UserDataHolder dataHolder) {
    return dataHolder.getUserData(NON_SDK_PROCESSES);
  }

  public static void setProcessInfosWithoutSdk(@NotNull UserDataHolder dataHolder,
                                               @NotNull Set<ProcessInfo> processes) {
    dataHolder.putUserData(NON_SDK_PROCESSES, processes);
  }

  /**
   * SDKs without remote data fit only the local host. Remote SDKs fit only environment-aware
   * hosts: SSH and web-deployment SDKs must resolve credentials that point to the same host, and
   * any other connection type is accepted.
   */
  private static boolean isSdkForHost(@NotNull Project project, 
                                      @NotNull Sdk sdk, 
                                      @NotNull XAttachHost hostInfo) {
    if (!(sdk.getSdkAdditionalData() instanceof RubyRemoteSdkAdditionalData)) {
      return hostInfo instanceof LocalAttachHost;
    }

    if (!(hostInfo instanceof EnvironmentAwareHost)) {
      return false;
    }

    RemoteSdkAdditionalData remoteSdkAdditionalData = 
      (RemoteSdkAdditionalData) sdk.getSdkAdditionalData();
    CredentialsType<?> type = remoteSdkAdditionalData.getRemoteConnectionType();

    EnvironmentAwareHost environmentAwareHost = (EnvironmentAwareHost) hostInfo;
    if (type.equals(CredentialsType.SSH_HOST) || type.equals(CredentialsType.WEB_DEPLOYMENT)) {
      try {
        RemoteCredentials credentials = remoteSdkAdditionalData.getRemoteSdkCredentials(project, true);
        return environmentAwareHost.isSameHost(credentials);
      } catch (InterruptedException | ExecutionException e) {
        LOG.warn("Could not obtain remote SDK credentials", e);
        return false;
      }
    }

    return true;
  }

  @NotNull
  private static Map<Integer, String> getRubyProcesses(@NotNull EnvironmentAwareHost machine) {
    Map<Integer, String> result = new HashMap<>();
    List<String> commandsList = new ArrayList<>();
    
    commandsList.add("/bin/sh");
    commandsList.add("-c");
    commandsList.add(FIND_RUBY_PROCESSES_COMM);

    try {
      List<String> lines = machine.getProcessOutput(new GeneralCommandLine(commandsList)).getStdoutLines();
      for (String line : lines) {
        String[] pidAndExec = line.split("\\s+");

        // Lines that do not split into exactly nine fields, such as paths containing spaces, are
        // skipped.
        if (pidAndExec.length != 9) continue;

        // lsof columns: the second one is the PID, the last one the executable path
        result.put(Integer.valueOf(pidAndExec[1]), pidAndExec[8]);
      }
    } catch (Exception e) {
      LOG.warn("Could not obtain list of ruby processes", e);
    }

    return result;
  }

  private static boolean isPotentiallyRubyProcess(@NotNull ProcessInfo info, 
                                                  Map<Integer, String> pidCache) {
    // A null map means nothing is cached for this host, which counts as not Ruby.
    return pidCache != null && pidCache.containsKey(info.getPid());
  }

  @Nullable
  private static Sdk findSdkByResolvedPathAndMachineInfo(@Nullable String path,
                                                         @NotNull XAttachHost info) {
    if (path == null) return null;

    return ProjectJdkTable.getInstance().getSdksOfType(RubySdkType.getInstance())
      .stream()
      .filter(sdk -> {
        if (info instanceof LocalAttachHost && 
          sdk.getSdkAdditionalData() instanceof RubyRemoteSdkAdditionalData) {
          return false;
        }

        if (!(info instanceof LocalAttachHost) && 
          !(sdk.getSdkAdditionalData() instanceof RubyRemoteSdkAdditionalData)) {
          return false;
        }
        
        String homePath = sdk.getHomePath();
        if (sdk.getSdkAdditionalData() instanceof RubyRemoteSdkAdditionalData) {
          homePath = ((RubyRemoteSdkAdditionalData) sdk.getSdkAdditionalData()).getInterpreterPath();
        }

        if (homePath == null) {
          return false;
        }
        
        if (FileUtil.PATH_HASHING_STRATEGY.equals(homePath, path)) {
          return true;
        }

        try {
          return FileUtil.PATH_HASHING_STRATEGY.equals(new File(homePath).getCanonicalPath(), path);
        } catch (IOException e) {
          return false;
        }
      })
      .findFirst()
      .orElse(null);
  }

  @Nullable
  private static String getExecutable(@NotNull ProcessInfo info, @NotNull Map<Integer, String> pidCache) {
    // Prefers the lsof path and falls back to the process's canonical executable path; the result
    // may be null, which the SDK lookup treats as no match.
    return ObjectUtils.chooseNotNull(pidCache.get(info.getPid()), 
                                     info.getExecutableCannonicalPath().orElse(null));
  }
}
