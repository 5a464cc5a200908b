/*
 * Holds one rbspy profiler configuration: its name, sampling frequency, optional rbspy executable
 * path and whether to profile subprocesses, persisted under the XML attribute names given on the
 * getters. When no path is stored, getExecutablePathOrFindInPath searches PATH for rbspy on each
 * call. Equality and hashing cover all four fields.
 */
package com.intellij.profiler.ruby.configuration;

import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.profiler.api.configurations.ProfilerConfigurationState;
import com.intellij.util.xmlb.annotations.Attribute;

import java.io.File;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RbSpyProfilerConfigurationState implements ProfilerConfigurationState {
  static int DEFAULT_FREQUENCY = 97;
  /**
   * Subprocess profiling is off by default on Windows and on elsewhere.
   */
  static boolean DEFAULT_SHOULD_PROFILE_SUBPROCESSES = !SystemInfo.isWindows;

  /**
   * Fields are volatile so a write from one thread is seen by others, though the four fields are
   * not updated together atomically.
   */
  @NotNull
  private volatile String myName = "<unnamed>";
  private volatile int mySamplingFrequency = DEFAULT_FREQUENCY;
  @Nullable
  private volatile String myExecutablePath = null;
  private volatile boolean myShouldProfileSubprocess = DEFAULT_SHOULD_PROFILE_SUBPROCESSES;

  /**
   * Keeps the "<unnamed>" name and all defaults.
   */
  public RbSpyProfilerConfigurationState() {
  }

  public RbSpyProfilerConfigurationState(@NotNull String configurationName) {
    myName = configurationName;
  }

  @NotNull
  @Override
  public String getConfigurationTypeId() {
    return RbSpyConfigurationType.RB_SPY_CONFIGURATION_TYPE_ID;
  }

  @Override
  @Attribute("name")
  @NotNull
  public String getDisplayName() {
    return myName;
  }

  public void setDisplayName(@NotNull String name) {
    myName = name;
  }

  @Attribute("SAMPLING_FREQUENCY")
  public int getSamplingFrequency() {
    return mySamplingFrequency;
  }

  public void setSamplingFrequency(int frequency) {
    mySamplingFrequency = frequency;
  }

  @Attribute("EXECUTABLE_PATH")
  @Nullable
  public String getExecutablePath() {
    return myExecutablePath;
  }

  public void setExecutablePath(@Nullable String executablePath) {
    myExecutablePath = executablePath;
  }

  @Attribute("PROFILE_SUBPROCESS")
  public boolean getShouldProfilerSubprocess() {
    return myShouldProfileSubprocess;
  }

  public void setShouldProfilerSubprocess(boolean shouldProfileSubprocess) {
    myShouldProfileSubprocess = shouldProfileSubprocess;
  }

  @Nullable
  public String getExecutablePathOrFindInPath() {
    String configuredPath = getExecutablePath();
    if (configuredPath != null) {
      return configuredPath;
    }
    else {
      return findRbSpyExecutableInPath();
    }
  }

  @Nullable
  private static String findRbSpyExecutableInPath() {
    // Looks for rbspy.exe on Windows and rbspy elsewhere, returning null when it is not found on
    // PATH.
    File java = PathEnvironmentVariableUtil.findInPath(SystemInfo.isWindows ? "rbspy.exe" : "rbspy");
    return java != null ? java.getPath() : null;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof RbSpyProfilerConfigurationState)) return false;
    RbSpyProfilerConfigurationState state = (RbSpyProfilerConfigurationState)o;
    // Compares the same four fields that hashCode hashes, so equal states get equal hashes.
    return mySamplingFrequency == state.mySamplingFrequency &&
           myShouldProfileSubprocess == state.myShouldProfileSubprocess &&
           myName.equals(state.myName) &&
           Objects.equals(myExecutablePath, state.myExecutablePath);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myName, mySamplingFrequency, myExecutablePath, myShouldProfileSubprocess);
  }
}
