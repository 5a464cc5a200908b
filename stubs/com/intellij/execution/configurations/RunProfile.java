// Stand-in for the host platform's com.intellij.execution.configurations.RunProfile.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.runners.ExecutionEnvironment;

import javax.swing.Icon;

/** Something that can be run: it gives the state that starts it. */
public interface RunProfile {
  RunProfileState getState(Executor executor, ExecutionEnvironment environment) throws ExecutionException;

  String getName();

  Icon getIcon();
}
