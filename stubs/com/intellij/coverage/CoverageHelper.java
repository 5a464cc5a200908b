// Stand-in for the host platform's com.intellij.coverage.CoverageHelper.
package com.intellij.coverage;

import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import org.jdom.Element;

/** Joins run configurations to their coverage settings and data. */
public final class CoverageHelper {
  private CoverageHelper() {
  }

  /** When a run with coverage ends, its suite is made over the data file and becomes the project's current coverage. */
  public static void attachToProcess(RunConfigurationBase<?> configuration, ProcessHandler handler, RunnerSettings runnerSettings) {
    CoverageEnabledConfiguration coverage = CoverageEnabledConfiguration.getOrNull(configuration);
    if (coverage == null || !(runnerSettings instanceof CoverageRunnerData)) return;
    coverage.setCoverageEnabled(true);
    // This stub makes and adds the suite only when the process ends, while the platform registers
    // it when the run starts. A run whose engine gives no suite leaves no current bundle.
    handler.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(ProcessEvent event) {
        CoverageDataManager manager = CoverageDataManager.getInstance(configuration.getProject());
        CoverageSuite suite = manager.addCoverageSuite(coverage);
        manager.chooseSuitesBundle(suite == null ? null : new CoverageSuitesBundle(suite));
      }
    });
  }

  public static void doReadExternal(RunConfigurationBase<?> configuration, Element element) {
    CoverageEnabledConfiguration coverage = CoverageEnabledConfiguration.getOrNull(configuration);
    if (coverage != null) coverage.readExternal(element);
  }

  public static void doWriteExternal(RunConfigurationBase<?> configuration, Element element) {
    CoverageEnabledConfiguration coverage = CoverageEnabledConfiguration.getOrNull(configuration);
    if (coverage != null) coverage.writeExternal(element);
  }
}
