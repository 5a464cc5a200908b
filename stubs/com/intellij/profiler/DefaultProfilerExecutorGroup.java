// Stand-in for the profiler framework's com.intellij.profiler.DefaultProfilerExecutorGroup.
package com.intellij.profiler;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.profiler.api.configurations.ProfilerConfigurationState;
import com.intellij.profiler.api.configurations.ProfilerConfigurationStateKt;
import com.intellij.profiler.api.configurations.ProfilerConfigurationType;
import com.intellij.profiler.api.configurations.ProfilerConfigurationTypeBase;
import com.intellij.profiler.api.configurations.ProfilerRunConfigurationsManager;
import com.intellij.profiler.api.configurations.ProfilerStarter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The executors that run configurations under a profiler: one for each profiler configuration of
 * {@link ProfilerRunConfigurationsManager}, with its settings (the configuration's state and its type's starter).
 */
public class DefaultProfilerExecutorGroup {
  /** The group's single instance, as Kotlin's companion object gives it. */
  public static final class CompanionObject {
    private final DefaultProfilerExecutorGroup myInstance = new DefaultProfilerExecutorGroup();

    public DefaultProfilerExecutorGroup getInstance() {
      return myInstance;
    }
  }

  public static final CompanionObject Companion = new CompanionObject();

  /** The executor of one profiler configuration: "Profile with 'NAME'". */
  public static final class ProfilerExecutor extends Executor {
    private final String myId;
    private final String myName;

    ProfilerExecutor(String id, String name) {
      myId = id;
      myName = name;
    }

    @Override
    public String getId() {
      return myId;
    }

    @Override
    public String getActionName() {
      return "Profile with '" + myName + "'";
    }
  }

  /** A profiler executor's settings: the executor, the configuration state and the starter of its runs. */
  public static class ProfilerExecutorSettings {
    private final Executor myExecutor;
    private final ProfilerConfigurationState myState;
    private final ProfilerStarter myStarter;

    public ProfilerExecutorSettings(Executor executor, ProfilerConfigurationState state, ProfilerStarter starter) {
      myExecutor = executor;
      myState = state;
      myStarter = starter;
    }

    public Executor getExecutor() {
      return myExecutor;
    }

    public ProfilerConfigurationState getState() {
      return myState;
    }

    public boolean canRun(RunProfile profile) {
      return myStarter != null && myStarter.canRun(profile);
    }
  }

  private Map<String, ProfilerExecutorSettings> mySettings = new LinkedHashMap<>();

  public ProfilerExecutorSettings getRegisteredSettings(String executorId) {
    return registeredSettings().get(executorId);
  }

  /** The settings of every profiler executor, in the order of the profiler configurations. */
  public List<ProfilerExecutorSettings> getRegisteredSettings() {
    return new ArrayList<>(registeredSettings().values());
  }

  /** Registers an executor for each profiler configuration there is now; one of a configuration that is gone goes. */
  @SuppressWarnings("unchecked")
  private synchronized Map<String, ProfilerExecutorSettings> registeredSettings() {
    Map<String, ProfilerExecutorSettings> settings = new LinkedHashMap<>();
    for (ProfilerConfigurationState state : ProfilerRunConfigurationsManager.getInstance().getConfigurations()) {
      String id = "Profiler " + state.getConfigurationTypeId() + " " + state.getDisplayName();
      ProfilerExecutorSettings registered = mySettings.get(id);
      if (registered == null || registered.getState() != state) {
        ProfilerConfigurationType type = ProfilerConfigurationStateKt.getConfigurationType(state);
        ProfilerStarter starter = type instanceof ProfilerConfigurationTypeBase<?> base
                                  ? ((ProfilerConfigurationTypeBase<ProfilerConfigurationState>)base).createStarter(state) : null;
        registered = new ProfilerExecutorSettings(new ProfilerExecutor(id, state.getDisplayName()), state, starter);
      }
      settings.put(id, registered);
    }
    mySettings = settings;
    return settings;
  }
}
