// Stand-in for the host platform's com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration.
package com.intellij.execution.configurations.coverage;

public class CoverageEnabledConfiguration {
}
