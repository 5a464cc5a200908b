// Stand-in for the host platform's com.intellij.coverage.CoverageEngine.
package com.intellij.coverage;

import com.intellij.codeInspection.export.ExportToHTMLDialog;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;

/** A language's coverage support (registered as com.intellij.coverageEngine): suites, annotation, views. */
public abstract class CoverageEngine {
  /** The title of the coverage tab of run configuration editors. */
  public static String getEditorTitle() {
    return "Code Coverage";
  }

  public abstract String getPresentableText();

  /** The dialog that asks where to put an HTML report; none opens in the stand-in host. */
  public ExportToHTMLDialog createGenerateReportDialog(Project project, DataContext dataContext, CoverageSuitesBundle currentSuite) {
    return null;
  }

  public static final ExtensionPointName<CoverageEngine> EP_NAME = ExtensionPointName.create("com.intellij.coverageEngine");

  /** Whether this engine gives coverage for the run configuration. */
  public abstract boolean isApplicableTo(RunConfigurationBase conf);

  /** The coverage settings this engine keeps on an applicable run configuration. */
  public abstract CoverageEnabledConfiguration createCoverageEnabledConfiguration(RunConfigurationBase conf);

  /** The suite of a finished run of the configuration, over its data file. */
  public abstract CoverageSuite createCoverageSuite(CoverageRunner covRunner, String name, CoverageFileProvider coverageDataFileProvider,
                                                   CoverageEnabledConfiguration config);
}
