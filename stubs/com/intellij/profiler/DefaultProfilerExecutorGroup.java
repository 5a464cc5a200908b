// Stand-in for the profiler framework's com.intellij.profiler.DefaultProfilerExecutorGroup.
package com.intellij.profiler;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.profiler.api.configurations.ProfilerConfigurationState;
import com.intellij.profiler.api.configurations.ProfilerStarter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The executors that run configurations under a profiler, each with its profiler settings. */
public class DefaultProfilerExecutorGroup {
  /** The group's single instance, as Kotlin's companion object gives it. */
  public static final class CompanionObject {
    private final DefaultProfilerExecutorGroup myInstance = new DefaultProfilerExecutorGroup();

    public DefaultProfilerExecutorGroup getInstance() {
      return myInstance;
    }
  }

  public static final CompanionObject Companion = new CompanionObject();

  /** A profiler executor's settings: the configuration state and the starter of its runs. */
  public static class ProfilerExecutorSettings {
    private final ProfilerConfigurationState myState;
    private final ProfilerStarter myStarter;

    public ProfilerExecutorSettings(ProfilerConfigurationState state, ProfilerStarter starter) {
      myState = state;
      myStarter = starter;
    }

    public ProfilerConfigurationState getState() {
      return myState;
    }

    public boolean canRun(RunProfile profile) {
      return myStarter != null && myStarter.canRun(profile);
    }
  }

  private final Map<String, ProfilerExecutorSettings> mySettings = new ConcurrentHashMap<>();

  public ProfilerExecutorSettings getRegisteredSettings(String executorId) {
    return mySettings.get(executorId);
  }
}
