// Stand-in for the host platform's com.intellij.execution.configurations.RunProfile.
package com.intellij.execution.configurations;

public class RunProfile {
}
