// Stand-in for the host platform's com.intellij.execution.configuration.EmptyRunProfileState.
package com.intellij.execution.configuration;

public class EmptyRunProfileState {
}
