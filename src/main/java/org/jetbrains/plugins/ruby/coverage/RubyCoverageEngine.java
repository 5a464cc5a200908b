/*
 * Connects Ruby run configurations to the IDE coverage framework. It decides which configurations,
 * PSI files and virtual files it handles, and it builds RubyCoverageSuite objects from run
 * settings. A source file's absolute path serves as its qualified name, and the file itself serves
 * as its own output file. For an untouched file, every line that RubyCoverageUtil flags as source
 * is reported as uncovered. Report generation goes to RCovReportGenerator, with a default output
 * folder under the module's first content root. In multi-project setups, the coverage view's root
 * follows the module of the newest Ruby suite.
 */
package org.jetbrains.plugins.ruby.coverage;

import com.intellij.codeEditor.printing.ExportToHTMLSettings;
import com.intellij.codeInspection.export.ExportToHTMLDialog;
import com.intellij.coverage.CoverageAnnotator;
import com.intellij.coverage.CoverageEngine;
import com.intellij.coverage.CoverageFileProvider;
import com.intellij.coverage.CoverageRunner;
import com.intellij.coverage.CoverageSuite;
import com.intellij.coverage.CoverageSuitesBundle;
import com.intellij.coverage.view.CoverageListRootNode;
import com.intellij.coverage.view.CoverageViewExtension;
import com.intellij.coverage.view.CoverageViewManager;
import com.intellij.coverage.view.DirectoryCoverageViewExtension;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.intellij.execution.testframework.AbstractTestProxy;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.ModuleAttachProcessor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.nameConventions.ViewsConventions;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner;

public class RubyCoverageEngine extends CoverageEngine {
  public RubyCoverageEngine() {
  }

  /**
   * Only Ruby run configurations qualify; any other type, and null, gives false.
   */
  public boolean isApplicableTo(@Nullable RunConfigurationBase conf) {
    return conf instanceof AbstractRubyRunConfiguration;
  }

  public boolean canHavePerTestCoverage(@Nullable RunConfigurationBase conf) {
    return false;
  }

  @NotNull
  public CoverageEnabledConfiguration createCoverageEnabledConfiguration(@Nullable RunConfigurationBase conf) {
    // Relies on isApplicableTo having been checked first, because the cast fails for any
    // configuration that is not a Ruby one.
    return new RubyCoverageEnabledConfiguration((AbstractRubyRunConfiguration)conf);
  }

  @Nullable
  public CoverageSuite createCoverageSuite(@NotNull CoverageRunner covRunner,
                                           @NotNull String name,
                                           @NotNull CoverageFileProvider coverageDataFileProvider,
                                           String[] filters,
                                           long lastCoverageTimeStamp,
                                           String suiteToMerge,
                                           boolean coverageByTestEnabled,
                                           boolean tracingEnabled,
                                           boolean trackTestFolders,
                                           Project project) {
    // This overload ignores filters, suiteToMerge and tracingEnabled. It also passes no working
    // directory and no module, so getModuleForLastSuite yields null for suites built here.
    return createSuite(covRunner, name, coverageDataFileProvider, lastCoverageTimeStamp, trackTestFolders, coverageByTestEnabled, null, project, null);
  }

  @Nullable
  public CoverageSuite createCoverageSuite(@NotNull CoverageRunner covRunner,
                                           @NotNull String name,
                                           @NotNull CoverageFileProvider coverageDataFileProvider,
                                           @NotNull CoverageEnabledConfiguration config) {
    // Non-Ruby configurations get no suite, which is why this method returns null for them.
    if (config instanceof RubyCoverageEnabledConfiguration) {
      RubyCoverageEnabledConfiguration rConfig = (RubyCoverageEnabledConfiguration)config;
      // The timestamp is the current time, so the suite from the latest run has the highest stamp
      // and wins in getLastSuite.
      return createSuite(covRunner, name, coverageDataFileProvider, new Date().getTime(), config.isTrackTestFolders(),
                         config.isTrackPerTestCoverage(), rConfig.getConfiguration().getWorkingDirectory(),
                         config.getConfiguration().getProject(), rConfig.getConfiguration().getModule());
    }
    return null;
  }

  @Nullable
  public CoverageSuite createEmptyCoverageSuite(@NotNull final CoverageRunner covRunner) {
    // Built with only a reference to this engine; none of the run settings that createSuite passes
    // are set here.
    return new RubyCoverageSuite(this);
  }

  @NotNull
  public CoverageAnnotator getCoverageAnnotator(@NotNull Project project) {
    return RubyCoverageAnnotator.getInstance(project);
  }

  public boolean coverageEditorHighlightingApplicableTo(@NotNull PsiFile psiFile) {
    return psiFile instanceof RFile;
  }

  public boolean coverageProjectViewStatisticsApplicableTo(@NotNull VirtualFile file) {
    // Project-view statistics cover plain Ruby files and also view templates that ViewsConventions
    // accepts as Ruby-based.
    return RubyVirtualFileScanner.isRubyFile(file) || ViewsConventions.isValidRubyBasedViewTemplate(file);
  }

  public boolean acceptedByFilters(@NotNull PsiFile psiFile, @NotNull CoverageSuitesBundle suite) {
    // No suite filters apply, so every PSI file is accepted.
    return true;
  }

  @Nullable
  public String getQualifiedName(@NotNull File outputFile, @NotNull PsiFile sourceFile) {
    // The output file is ignored; the name depends only on the source file's path.
    return getQName(sourceFile);
  }

  @Nullable
  private static String getQName(PsiFile sourceFile) {
    final VirtualFile file = sourceFile.getVirtualFile();
    // A PSI file with no VirtualFile behind it has no path and so no qualified name.
    if (file == null) {
      return null;
    }
    return file.getPath();
  }

  @NotNull
  public Set<String> getQualifiedNames(@NotNull final PsiFile sourceFile) {
    final String qName = getQName(sourceFile);
    // Uses a raw Set so one variable can hold either collection kind; the result is empty when the
    // file has no path.
    final Set set = qName != null ? Collections.singleton(qName) : Collections.emptySet();
    return set;
  }

  public boolean recompileProjectAndRerunAction(@NotNull Module module,
                                                @NotNull CoverageSuitesBundle suite,
                                                @NotNull Runnable chooseSuiteAction) {
    return false;
  }

  public boolean includeUntouchedFileInCoverage(@NotNull String qualifiedName,
                                                @NotNull File outputFile,
                                                @NotNull PsiFile sourceFile,
                                                @NotNull CoverageSuitesBundle suite) {
    // Untouched files are always included, so files the run never loaded still show in the totals.
    return true;
  }

  @NotNull
  public Set<File> getCorrespondingOutputFiles(@NotNull PsiFile srcFile, Module module, @NotNull CoverageSuitesBundle suite) {
    // The source file stands in as its own output file; this needs srcFile to have a VirtualFile.
    final Set set = Collections.singleton(VfsUtilCore.virtualToIoFile(srcFile.getVirtualFile()));
    return set;
  }

  @Nullable
  public List<Integer> collectSrcLinesForUntouchedFile(@NotNull File virtualFile, @NotNull CoverageSuitesBundle suite) {
    // Each entry of the array says whether that zero-based line holds code; a null array gives a
    // null result.
    boolean[] srcCodeLineMapping = RubyCoverageUtil.determineSrcCodeLines(virtualFile);
    if (srcCodeLineMapping != null) {
      final List<Integer> uncoveredLines = new ArrayList<Integer>();
      // Collects the index of each true entry. For example, [false, true, true, false] gives [1,
      // 2], all counted as uncovered.
      for ( int i = 0, srcCodeLineMappingLength = srcCodeLineMapping.length; i < srcCodeLineMappingLength; i++ ) {
        boolean isSrcLine = srcCodeLineMapping[i];
        if (isSrcLine) {
          uncoveredLines.add(i);
        }
      }
      return uncoveredLines;
    }
    return null;
  }

  @NotNull
  public List<PsiElement> findTestsByNames(@NotNull String[] testNames, @NotNull Project project) {
    // Per-test coverage is off (see canHavePerTestCoverage), so no tests are ever found by name.
    final List list = Collections.emptyList();
    return list;
  }

  @Nullable
  public String getTestMethodName(@NotNull PsiElement element, @NotNull AbstractTestProxy testProxy) {
    // No test method is ever linked, for the same reason.
    return null;
  }

  private CoverageSuite createSuite(CoverageRunner covRunner, String name, CoverageFileProvider fileProvider,
                                    long timeStamp, boolean trackTestFolders, boolean trackPerTestCoverage,
                                    @Nullable String workingDirectory, Project project, @Nullable Module module) {
    // The literal false fills the fifth constructor argument; every other value is passed through
    // from the caller in a new order.
    return new RubyCoverageSuite(name, fileProvider, timeStamp, trackPerTestCoverage,
                                 false, trackTestFolders, covRunner, workingDirectory, this, project, module);
  }

  public boolean isReportGenerationAvailable(@NotNull Project project,
                                             @NotNull DataContext dataContext,
                                             @NotNull CoverageSuitesBundle currentSuite) {
    // Availability depends only on whether the project's Ruby-enabled module has a Ruby SDK; the
    // suite bundle is not consulted.
    Module module = RModuleUtil.getInstance().getModuleWithRubySupport(project);
    return RModuleUtil.getInstance().findRubySdkForModule(module) != null;
  }

  public void generateReport(@NotNull Project project,
                             @NotNull DataContext dataContext,
                             @NotNull CoverageSuitesBundle currentSuite) {
    RCovReportGenerator.generate(project, currentSuite);
  }

  @Override
  @NotNull
  public ExportToHTMLDialog createGenerateReportDialog(@NotNull Project project,
                                                       @NotNull DataContext dataContext,
                                                       @NotNull CoverageSuitesBundle currentSuite) {
    ExportToHTMLSettings settings = ExportToHTMLSettings.getInstance(project);
    Module module = RModuleUtil.getInstance().getModule(dataContext);
    // A default is filled in only when the user has not set an output folder. The change is
    // written into the shared project settings, so it stays for later exports.
    if (StringUtil.isEmpty(settings.OUTPUT_DIRECTORY) && module != null) {
      VirtualFile firstRoot = RModuleUtil.getInstance().getFirstContentRoot(module);
      if (firstRoot != null && firstRoot.isValid()) {
        // For example, a first content root at /work/app gives /work/app/coverage, with separators
        // converted for the current OS.
        settings.OUTPUT_DIRECTORY = FileUtil.toSystemDependentName(firstRoot.getPath()) +
                                    File.separator + "coverage";
      }
    }
    return super.createGenerateReportDialog(project, dataContext, currentSuite);
  }

  public CoverageViewExtension createCoverageViewExtension(@NotNull final Project project, CoverageSuitesBundle suiteBundle, CoverageViewManager.StateBean stateBean) {
    // A single-project setup uses the stock directory view rooted at the project.
    if (!RModuleUtil.getInstance().isMultiProject(project)) {
      return new DirectoryCoverageViewExtension(project, getCoverageAnnotator(project), suiteBundle, stateBean);
    }
    return new DirectoryCoverageViewExtension(project, getCoverageAnnotator(project), suiteBundle, stateBean) {

      @NotNull
      @Override
      public AbstractTreeNode createRootNode() {
        final Module primaryModule = ModuleAttachProcessor.getPrimaryModule(project);
        final Module moduleForLastSuite = getModuleForLastSuite(mySuitesBundle);
        // If the newest suite has no module, or belongs to the primary module, the project base
        // folder is the root. Otherwise the root is the folder two levels above that module's
        // file, so /work/lib2/.idea/lib2.iml gives /work/lib2.
        final VirtualFile baseDir =
          moduleForLastSuite == null || moduleForLastSuite.equals(primaryModule) ? myProject.getBaseDir() : moduleForLastSuite.getModuleFile().getParent().getParent();
        // If no PSI directory is found for baseDir, the root node gets null as its directory.
        return new CoverageListRootNode(myProject, PsiManager.getInstance(myProject).findDirectory(baseDir), mySuitesBundle, myStateBean);
      }
    };
  }

  @Nullable
  private static Module getModuleForLastSuite(@Nullable final CoverageSuitesBundle suitesBundle) {
    final RubyCoverageSuite lastSuite = getLastSuite(suitesBundle);
    return lastSuite == null ? null : lastSuite.getModule();
  }

  @Nullable
  public static RubyCoverageSuite getLastSuite(@Nullable final CoverageSuitesBundle suitesBundle) {
    // A null bundle, an empty bundle, or a bundle with no Ruby suites gives null.
    if (suitesBundle == null) return null;
    RubyCoverageSuite lastSuite = null;
    long lastTimeStamp = -1;
    for (CoverageSuite suite : suitesBundle.getSuites()) {
      // Starting from -1 lets a suite stamped 0 still count. The strict > means that on a tie the
      // suite met first is kept. Non-Ruby suites are skipped however new they are.
      if (suite.getLastCoverageTimeStamp() > lastTimeStamp && suite instanceof RubyCoverageSuite) {
        lastTimeStamp = suite.getLastCoverageTimeStamp();
        lastSuite = (RubyCoverageSuite)suite;
      }
    }
    return lastSuite;
  }

  public String getPresentableText() {
    return "RCoverage";
  }

}
