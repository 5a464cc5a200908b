// Stand-in for the host platform's com.intellij.execution.configurations.RunProfileState.
package com.intellij.execution.configurations;

public class RunProfileState {
}
