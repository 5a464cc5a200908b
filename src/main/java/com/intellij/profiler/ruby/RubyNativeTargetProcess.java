/*
 * Holds an attachable target process as a pid, a display name and the host it runs on, all set
 * once in the constructor. The getters expose them, and the full name adds the pid while the
 * pretty name leaves it out.
 */
package com.intellij.profiler.ruby;

import com.intellij.profiler.api.AttachableTargetProcess;
import com.intellij.xdebugger.attach.EnvironmentAwareHost;

import org.jetbrains.annotations.NotNull;

public class RubyNativeTargetProcess implements AttachableTargetProcess {
  private final int myPid;
  private final @NotNull String myFullName;
  private final @NotNull EnvironmentAwareHost myHostInfo;

  public RubyNativeTargetProcess(int pid, @NotNull String fullName, @NotNull EnvironmentAwareHost hostInfo) {
    myPid = pid;
    myFullName = fullName;
    myHostInfo = hostInfo;
  }

  @Override
  public int getPid() {
    return myPid;
  }

  @Override
  public @NotNull String getFullName() {
    // For name "ruby app.rb" and pid 42 this gives "ruby app.rb pid=42".
    return myFullName + " pid=" + myPid;
  }

  @Override
  public @NotNull String getPrettyHumanReadableNameWithoutPid() {
    return myFullName;
  }

  @Override
  public @NotNull EnvironmentAwareHost getHostInfo() {
    return myHostInfo;
  }
}
