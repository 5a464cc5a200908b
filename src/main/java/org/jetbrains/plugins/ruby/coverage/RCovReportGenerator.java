/*
 * Builds an HTML coverage report for the newest suite of a bundle by running a bundled Ruby
 * generator script named after the provider's gem. It checks in turn for the suite's module, a
 * deserialization provider for the data file, an output directory and a Ruby SDK, showing an error
 * dialog and stopping at the first one that is missing. The script runs in the background, taking
 * the data file, the output directory and an optional gem version as arguments. On a zero exit the
 * report's index.html is opened or announced on the UI thread; otherwise a warning is logged.
 */
package org.jetbrains.plugins.ruby.coverage;

import com.intellij.codeEditor.printing.ExportToHTMLSettings;
import com.intellij.coverage.CoverageSuitesBundle;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionModes;
import com.intellij.execution.process.CapturingProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.PlatformUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;
import org.jetbrains.plugins.ruby.ruby.run.RunnerUtil;
import org.jetbrains.plugins.ruby.ruby.run.context.RubyScriptExecutionContext;

/**
 * Handles creating html report using the coverage gem's generator script,
 * passing the coverage data file as input parameter.
 */
public class RCovReportGenerator {
  private static final Logger LOG = Logger.getInstance(RCovRunner.class);
  private static final String GENERATOR_FOLDER = "rb/report/";
  private static final String GENERATOR_SCRIPT_SUFFIX = "_generator.rb";
  private static final String GENERATOR_OPT_RCOV_VERS = "--rcov-version";

  private RCovReportGenerator() {
  }

  public static void generate(@NotNull final Project project, @NotNull final CoverageSuitesBundle currentSuite) {
    ExportToHTMLSettings settings = ExportToHTMLSettings.getInstance(project);
    // Settings are read up front, and the termination listener later uses these captured values.
    final String outputDir = settings.OUTPUT_DIRECTORY;
    final boolean openInBrowser = settings.OPEN_IN_BROWSER;

    // Reports are built from the newest suite only; with no suite, module stays null and the first
    // error dialog is shown.
    final RubyCoverageSuite lastSuite = RubyCoverageEngine.getLastSuite(currentSuite);
    Module module = lastSuite == null ? null : lastSuite.getModule();
    if (module == null) {
      Messages.showErrorDialog(project, RCovBundle.message("rcov.report.generator.error.module.not.found"), RCovBundle.message("rcov.report.generator.dialog.title"));
      return;
    }

    final String coverageDataFileName = lastSuite.getCoverageDataFileName();
    RubyCoverageDeserializationProvider provider = RubyCoverageDeserializationService.getInstance().determineCoverageDataProvider(coverageDataFileName);
    if (provider == null) {
      Messages.showErrorDialog(project, RCovBundle.message("rcov.report.generator.error.coverage.report.generator.not.found", coverageDataFileName), RCovBundle.message("rcov.report.generator.dialog.title"));
      return;
    }

    VirtualFile firstRoot = RModuleUtil.getInstance().getFirstContentRoot(module);
    final String outputDirectory;
    // The export setting wins; the module's first content root is used only as a fallback and must
    // still be valid.
    if (outputDir != null) {
      outputDirectory = outputDir;
    }
    else if (firstRoot != null && firstRoot.isValid()) {
      outputDirectory = firstRoot.getPath();
    }
    else {
      Messages.showErrorDialog(project, RCovBundle.message("rcov.report.generator.error.output.dir.not.found"), RCovBundle.message("rcov.report.generator.dialog.title"));
      return;
    }
    Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    if (sdk == null) {
      // The hint differs by product: in RubyMine the user is told to configure the project,
      // elsewhere the named module.
      String msg = RCovBundle.message("rcov.report.generator.error.ruby.sdk.not.found", 
                        (PlatformUtils.isRubyMine() ? RCovBundle.message("rcov.report.generator.error.ruby.sdk.configure.project") 
                                                    : RCovBundle.message("rcov.report.generator.error.ruby.sdk.configure.module", module.getName())));
      Messages.showErrorDialog(project, msg, RCovBundle.message("rcov.report.generator.dialog.title"));
      return;
    }

    final String generatorGemName = provider.getReportGeneratorGemName();
    // Example: provider gem "rcov" resolves "rb/report/rcov_generator.rb"; an unresolved script
    // fails the logged assertion.
    final String reportGenerator = RubyUtil.getScriptFullPath(GENERATOR_FOLDER + generatorGemName + GENERATOR_SCRIPT_SUFFIX);
    LOG.assertTrue(reportGenerator != null);

    GemInfo coverageGem = GemManager.findGem(module, generatorGemName);

    String errorTitle = RCovBundle.message("rcov.report.generator.error.console.title", generatorGemName);
    String title = RCovBundle.message("rcov.report.generator.progress.title", currentSuite.getPresentableName());
    // Argument order is fixed: data file, then output directory, then the optional version option.
    ArrayList<String> argsList = new ArrayList<>();
    argsList.add(coverageDataFileName);
    argsList.add(outputDirectory);

    // The version option is passed only when the gem is found for the module. Its value is joined
    // to the option with "=" in a single argument.
    if (coverageGem != null) {
      argsList.add(GENERATOR_OPT_RCOV_VERS + "=" + coverageGem.getRealVersion());
    }
    String[] args = ArrayUtilRt.toStringArray(argsList);
    ExecutionModes.BackGroundMode mode = new ExecutionModes.BackGroundMode(true, title);
    mode.addProcessListener(new CapturingProcessAdapter() {
      @Override
      public void processTerminated(@NotNull final ProcessEvent event) {
        super.processTerminated(event);

        // The adapter's captured stderr is handed to error reporting whatever the exit code.
        RunnerUtil.reportErrorsIfNeeded(project, errorTitle, reportGenerator, getOutput().getStderr());

        if (event.getExitCode() == 0) {
          // invokeLater moves the browser launch or dialog onto the UI thread.
          ApplicationManager.getApplication().invokeLater(() -> {
            if (openInBrowser) {
              // The report's entry page is index.html inside the output directory.
              BrowserUtil.browse(new File(outputDirectory, "index.html"));
            }
            else {
              Messages.showInfoMessage(RCovBundle.message("rcov.report.generator.success.dialog.text", outputDirectory + File.separator + "index.html"),
                                       RCovBundle.message("rcov.report.generator.dialog.title"));
            }
          });
        }
        else {
          LOG.warn("RCov report generated with errors. Exit code = " + event.getExitCode() + ". Arguments: " + Arrays.asList(args).toString());
        }
      }
    });
    try {
      // firstRoot can be null here when the output directory came from the export settings; the
      // Bundler preprocessor is built from the same SDK and module.
      final RubyScriptExecutionContext context =
        RubyScriptExecutionContext.create(reportGenerator, sdk)
          .withModule(module)
          .withWorkingDir(firstRoot)
          .withExecutionMode(mode)
          .withCommandLinePreprocessor(BundlerUtil.getBundlerPreprocessor(sdk, module))
          .withArguments(args);
      context.executeScript();
    }
    catch (ExecutionException e) {
      // A launch failure is only logged, and no dialog is shown.
      LOG.warn(e);
    }
  }
}
