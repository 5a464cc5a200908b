/*
 * Builds and recognises Cucumber run configurations from a location in a Gherkin feature file.
 * Both entry points read the context location, let the subclass judge whether its element applies,
 * and map it to the feature file. Setup then fills module, name, working directory, preload
 * servers, script path and scenario filter, and lets the subclass add its own settings last. The
 * match check instead compares configuration type, test type, script path and scenario name filter
 * with an existing configuration. The public static setWorkingDirectory fills only a blank working
 * directory.
 */
package org.jetbrains.plugins.ruby.cucumber.run;

import com.intellij.execution.Location;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.LazyRunConfigurationProducer;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.NullableLazyValue;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinFileType;
import org.jetbrains.plugins.cucumber.psi.GherkinPsiUtil;
import org.jetbrains.plugins.cucumber.psi.GherkinScenario;
import org.jetbrains.plugins.cucumber.psi.GherkinStepsHolder;
import org.jetbrains.plugins.ruby.cucumber.CucumberUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfigurationParams;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyTestsRunConfigurationParams;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

public abstract class BaseCucumberRunConfigurationProducer extends LazyRunConfigurationProducer<BaseCucumberRunConfiguration> {
  /**
   * @param runConfiguration run config to check
   * @return true if this {@link BaseCucumberRunConfigurationProducer} can be applied to this RC
   */
  protected abstract boolean isSameRunConfigurationType(final RunConfiguration runConfiguration);

  /**
   * Applies additional settings to run configuration
   *
   * @param location location element is located in
   * @param cfg      configuration to extend
   */
  protected abstract void applyExtensionsToConfiguration(final Location location, final RunConfiguration cfg);

  /**
   * @param element element to check
   * @param module  module
   * @return true if an element is applicable for the produced run configuration
   */
  protected abstract boolean isApplicable(@Nullable final PsiElement element, final Module module);


  @Override
  public boolean isConfigurationFromContext(@NotNull final BaseCucumberRunConfiguration configuration, @NotNull final ConfigurationContext context) {
    final Location location = context.getLocation();
    if (location == null) {
      return false;
    }
    final PsiElement locationElement = location.getPsiElement();
    if (!isApplicable(locationElement, context.getModule())) {
      return false;
    }
    final VirtualFile vFile = location.getVirtualFile();
    final VirtualFile file = getFeatureFileBy(vFile, locationElement);
    if (file == null) {
      return false;
    }
    final String featurePath = file.getPath();
    // The scenario name is computed lazily, so the PSI lookup runs only if the configuration type,
    // test type and script path checks all pass first.
    final NullableLazyValue<String> featureNameFilter = new NullableLazyValue<String>() {
      @Override
      protected String compute() {
        return CucumberUtil.determineCurrentScenarioName(locationElement);
      }
    };

    if (!isSameRunConfigurationType(configuration)) {
      return false;
    }
    if (configuration.getTestType() != AbstractRubyTestsRunConfigurationParams.TestType.TEST_SCRIPT) {
      return false;
    }
    if (!featurePath.equals(configuration.getTestScriptPath())) {
      return false;
    }
    final String candidateFeatureElemFilter = configuration.getFeatureElementNameFilter();
    // A location outside any scenario yields null, which notNullize turns into an empty string, so
    // it matches only a configuration whose name filter is also empty.
    final String filter = StringUtil.notNullize(featureNameFilter.getValue());
    if (candidateFeatureElemFilter.equals(filter)) {
      return true;
    }
    return false;
  }

  @Override
  protected boolean setupConfigurationFromContext(@NotNull final BaseCucumberRunConfiguration configuration,
                                                  @NotNull final ConfigurationContext context,
                                                  @NotNull final Ref sourceElement) {
    final Location location = context.getLocation();
    if (location == null) {
      return false;
    }
    final PsiElement locationElement = location.getPsiElement();
    if (!isApplicable(locationElement, context.getModule())) {
      return false;
    }
    final Project project = location.getProject();

    // Now we determine feature file by location
    final VirtualFile file = getFeatureFileBy(location.getVirtualFile(), locationElement);
    if (file == null) {
      return false;
    }
    // A feature file outside every module cannot be run, so setup gives up here before touching
    // any further setting.
    final Module module = ModuleUtilCore.findModuleForFile(file, project);
    if (module == null) {
      return false;
    }
    configuration.setModule(module);

    // The non-strict lookup counts the element itself if it is a steps holder. A Background block
    // is handled like no scenario: the name stays the file name and no filter is set. Otherwise,
    // keyword Scenario and name Login give the name "Scenario: Login" and the filter "Login".
    final GherkinStepsHolder scenario = PsiTreeUtil.getNonStrictParentOfType(locationElement, GherkinStepsHolder.class);
    String scenarioName = null;
    String configurationName = file.getName();
    if (scenario != null && !isScenarioBackground(scenario)) {
      scenarioName = scenario.getScenarioName();
      configurationName = scenario.getScenarioKeyword() + ": " + scenarioName;
    }
    configuration.setName(configurationName);

    setWorkingDirectory(file, configuration, project, module);
    PreLoadUtil.setPreloadServersIfRunning(module, SupportedTestFramework.CUCUMBER, configuration);

    initCucumberSpecificSettings(configuration, project, module, file, scenarioName);
    // Subclass extensions are applied after every base setting, so whatever they set wins over the
    // values filled in above.
    applyExtensionsToConfiguration(location, configuration);
    return true;
  }

  /**
   * True only for a GherkinScenario flagged as background; null and every other GherkinStepsHolder
   * kind give false.
   */
  private static boolean isScenarioBackground(@Nullable final GherkinStepsHolder scenario) {
    return scenario instanceof GherkinScenario && ((GherkinScenario)scenario).isBackground();
  }

  /**
   * Forces a single-script run of the given feature file. The name filter is set only for a
   * non-empty scenario name, so otherwise the configuration's existing filter is left as it is.
   */
  protected void initCucumberSpecificSettings(@NotNull final BaseCucumberRunConfiguration conf,
                                              @NotNull final Project project,
                                              @Nullable final Module module,
                                              @NotNull final VirtualFile file, @Nullable final String scenarioName) {
    conf.setTestType(AbstractRubyTestsRunConfigurationParams.TestType.TEST_SCRIPT);
    conf.setTestScriptPath(file.getPath());
    PreLoadUtil.setPreloadServersIfRunning(module, SupportedTestFramework.CUCUMBER, conf);
    JRubySdkUtil.enableObjectSpaceIfNotOverriddenByUser(conf);
    if (!StringUtil.isEmpty(scenarioName)) {
      conf.setFeatureElementNameFilter(scenarioName);
    }
  }


  /**
   * Returns the given file only when the element belongs to a Gherkin file and the virtual file is
   * non-null; the file-type assert is checked only when assertions are enabled.
   */
  @Nullable
  private static VirtualFile getFeatureFileBy(final VirtualFile file, final PsiElement locationElement) {
    if (GherkinPsiUtil.getGherkinFile(locationElement) == null || file == null) {
      return null;
    }
    assert FileTypeRegistry.getInstance().isFileOfType(file, GherkinFileType.INSTANCE);
    return file;
  }

  /**
   * Sets working directory to the directory that contains feature folder
   *
   * @param file                  file feature file or scenario is in
   * @param templateConfiguration configuration to set the working directory for
   * @param project               project
   * @param module                module, may be null
   */
  public static void setWorkingDirectory(final VirtualFile file, final AbstractRubyRunConfigurationParams templateConfiguration, final Project project, final Module module) {
    // A working directory that already holds any non-blank text is never overwritten.
    if (!StringUtil.isEmptyOrSpaces(templateConfiguration.getWorkingDirectory())) {
      return;
    }
    String dir;
    if (module == null || !RailsFacetUtil.hasRailsSupport(module)) {
      // for Ruby projects or rails plugin disabled in a Rails project
      VirtualFile featuresFolder = null;
      VirtualFile parent = file.getParent();
      ProjectFileIndex fileIndex = ProjectRootManager.getInstance(project).getFileIndex();
      // Walks up from the feature file's directory while still inside project content and stops at
      // the first directory named "features". For /p/features/login/a.feature with /p in content,
      // login is passed over, features is found, and the working directory becomes /p.
      while (parent != null && fileIndex.isInContent(parent)) {
        if (parent.isDirectory() && parent.getName().equals("features")) {
          featuresFolder = parent;
          break;
        }
        parent = parent.getParent();
      }

      // Falls back to the feature file's own directory when no features folder was found inside
      // content.
      if (featuresFolder == null) {
        final VirtualFile parentDir = file.getParent();
        dir = parentDir != null ? parentDir.getPath() : null;
      }
      else {
        final VirtualFile parentForFeatures = featuresFolder.getParent();
        // The parent of the features folder is used only if it is still project content; otherwise
        // the same fallback as above applies.
        if (parentForFeatures != null && fileIndex.isInContent(parentForFeatures)) {
          dir = parentForFeatures.getPath();
        }
        else {
          final VirtualFile parentDir = file.getParent();
          dir = parentDir != null ? parentDir.getPath() : null;
        }
      }
    }
    else {
      // for Rails projects
      dir = RailsFacetUtil.getRailsAppHomeDirPath(module);
    }

    // A null result, from a missing parent or from the Rails home lookup, leaves the working
    // directory unset.
    if (dir != null) {
      templateConfiguration.setWorkingDirectory(dir);
    }
  }
}
