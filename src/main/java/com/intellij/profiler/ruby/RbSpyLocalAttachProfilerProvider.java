/*
 * Offers rbspy profiling as entries in the attach-to-process list, reusing the Ruby attach
 * debugger provider to decide which processes count as Ruby. Profilers reach the user only through
 * getAvailableDebuggers, which wraps the chosen process in a RubyNativeTargetProcess and passes it
 * to getProfilers to build one RbSpyAttachProfiler per usable rbspy configuration. Configurations
 * are re-read from ProfilerRunConfigurationsManager on every call, so the class keeps no state of
 * its own.
 */
package com.intellij.profiler.ruby;

import com.intellij.execution.process.ProcessInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.profiler.api.XLocalAttachProfiler;
import com.intellij.profiler.api.XLocalAttachProfilerProvider;
import com.intellij.profiler.api.configurations.ProfilerAttacher;
import com.intellij.profiler.api.configurations.ProfilerConfigurationState;
import com.intellij.profiler.api.configurations.ProfilerConfigurationStateKt;
import com.intellij.profiler.api.configurations.ProfilerConfigurationType;
import com.intellij.profiler.api.configurations.ProfilerRunConfigurationsManager;
import com.intellij.profiler.ruby.configuration.RbSpyConfigurationType;
import com.intellij.profiler.ruby.configuration.RbSpyProfilerConfigurationState;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xdebugger.attach.EnvironmentAwareHost;
import com.intellij.xdebugger.attach.LocalAttachHost;
import com.intellij.xdebugger.attach.XAttachDebugger;
import com.intellij.xdebugger.attach.XAttachHost;
import com.intellij.xdebugger.attach.osHandlers.AttachOSHandler;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.debugger.attach.RubyAttachDebuggerProvider;
import org.jetbrains.plugins.ruby.ruby.debugger.attach.RubyAttachGroup;

public class RbSpyLocalAttachProfilerProvider extends RubyAttachDebuggerProvider implements XLocalAttachProfilerProvider {
  @Override
  public boolean isEnabled() {
    List<ProfilerConfigurationState> configurationStates = ProfilerRunConfigurationsManager.getInstance().getConfigurations();
    // Any stored profiler configuration of any type enables the provider, so getProfilers can
    // still return an empty list when none of them is an rbspy configuration.
    return !configurationStates.isEmpty();
  }

  @NotNull
  @Override
  public List<XLocalAttachProfiler> getAvailableProfilers(@NotNull Project project,
                                                          @NotNull ProcessInfo process,
                                                          @NotNull UserDataHolder contextHolder) {
    // Nothing is offered through the profiler API here; the rbspy entries are exposed as attach
    // debuggers instead.
    return Collections.emptyList();
  }

  @Override
  public boolean isAttachHostApplicable(@NotNull final XAttachHost attachHost) {
    return attachHost instanceof LocalAttachHost;
  }

  @Override
  @NotNull
  public List<XAttachDebugger> getAvailableDebuggers(@NotNull Project project,
                                                     @NotNull XAttachHost hostInfo,
                                                     @NotNull ProcessInfo process,
                                                     @NotNull UserDataHolder contextHolder) {
    // The host must be environment-aware because both the OS check and RubyNativeTargetProcess
    // need it.
    if (!(hostInfo instanceof EnvironmentAwareHost)) {
      return ContainerUtil.emptyList();
    }
    final EnvironmentAwareHost environmentAwareHost = (EnvironmentAwareHost)hostInfo;
    List<XAttachDebugger> debuggers = super.getAvailableDebuggers(project, hostInfo, process, contextHolder);
    // With no Ruby debugger found by the superclass, only a Windows process whose trimmed
    // executable name is exactly "ruby.exe" goes on: a Linux process yields an empty list, while
    // "ruby.exe " on Windows continues to getProfilers.
    if (debuggers.isEmpty() &&
        (environmentAwareHost.getOsHandler().getOSType() != AttachOSHandler.OSType.WINDOWS ||
         !"ruby.exe".equals(process.getExecutableName().trim()))) {
      return ContainerUtil.emptyList();
    }
    return getProfilers(new RubyNativeTargetProcess(process.getPid(), RubyAttachGroup.getProcessPresentationText(process), environmentAwareHost));
  }

  /**
   * Keeps configurations in manager order and skips any whose type is null, unavailable, or whose
   * type or state is not the rbspy variant, so both casts below cannot fail.
   */
  private static List<XAttachDebugger> getProfilers(@NotNull RubyNativeTargetProcess process) {
    List<ProfilerConfigurationState> configurationStates = ProfilerRunConfigurationsManager.getInstance().getConfigurations();
    List<XAttachDebugger> result = new LinkedList<>();

    for (ProfilerConfigurationState configurationState : configurationStates) {
      ProfilerConfigurationType type = ProfilerConfigurationStateKt.getConfigurationType(configurationState);
      // The configuration's display name becomes the label of the attach entry.
      String configurationName = configurationState.getDisplayName();

      if (type != null && type.isAvailable() &&
          type instanceof RbSpyConfigurationType && configurationState instanceof RbSpyProfilerConfigurationState) {
        ProfilerAttacher attacher =
          ((RbSpyConfigurationType)type).createAttacher((RbSpyProfilerConfigurationState)configurationState);
        result.add(new RbSpyAttachProfiler(configurationName, process, attacher));
      }
    }
    return result;
  }
}
