// Stand-in for the host platform's com.intellij.coverage.CoverageRunnerData.
package com.intellij.coverage;

import com.intellij.execution.configurations.RunnerSettings;

/** The settings of a run with coverage. */
public class CoverageRunnerData implements RunnerSettings {
}
