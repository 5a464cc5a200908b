// Stand-in for the host platform's com.intellij.execution.application.JvmMainMethodRunConfigurationOptions.
package com.intellij.execution.application;

public class JvmMainMethodRunConfigurationOptions {
}
