/*
 * Creates and recognizes Ruby run configurations that run all tests in a selected directory, with
 * the concrete configuration type supplied by subclasses. Each method gets the directory from the
 * IDE context through getTestDirectoryFromContext. Matching compares the test type and the stored
 * folder path. Setup writes the type and path, then further Ruby settings when the configuration
 * supports them.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.Location;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.LazyRunConfigurationProducer;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;

public abstract class AbstractAllInFolderRunConfigurationProducer<T extends RubyRunConfigurationWithTestPath> extends LazyRunConfigurationProducer<T> {

  /**
   * Returns the context location's PSI element only when it is a directory, and null when there is
   * no location or the element is a file or anything else.
   */
  @Nullable
  public PsiDirectory getTestDirectoryFromContext(@NotNull final ConfigurationContext context) {
    final Location contextLocation = context.getLocation();
    PsiDirectory testDirectory = null;

    if (contextLocation == null) return null;
    final PsiElement testDirectoryRef = contextLocation.getPsiElement();
    if (testDirectoryRef instanceof PsiDirectory) {
      testDirectory = (PsiDirectory) testDirectoryRef;
    }

    return testDirectory;
  }


  /**
   * Matches only ALL_IN_FOLDER configurations whose stored path equals the selected directory's
   * virtual file path exactly, so a non-directory selection never matches.
   */
  @Override
  public boolean isConfigurationFromContext(@NotNull T configuration, @NotNull ConfigurationContext context) {
    if (configuration.getTestType() != AbstractRubyTestsRunConfigurationParams.TestType.ALL_IN_FOLDER) return false;

    final PsiDirectory testDirectory = getTestDirectoryFromContext(context);
    return testDirectory != null && testDirectory.getVirtualFile().getPath().equals(configuration.getTestsFolderPath());
  }

  /**
   * The null check on module comes first, so a directory outside any module is rejected before
   * Ruby support is queried.
   */
  protected boolean isApplicable(@NotNull final PsiElement element, @Nullable final Module module) {
    return module != null && RModuleUtil.getInstance().hasRubySupport(module) &&
           element instanceof PsiDirectory;
  }

  /**
   * On either false return nothing has been written to the configuration yet, because all setters
   * run after both checks.
   */
  protected boolean setupConfigurationForAllFilesInFolder(@NotNull final T configuration,
                                                          @NotNull final ConfigurationContext context) {

    final PsiDirectory testDirectory = getTestDirectoryFromContext(context);
    if (testDirectory == null) return false;

    final VirtualFile folder = testDirectory.getVirtualFile();
    final Module module = ModuleUtilCore.findModuleForPsiElement(testDirectory);
    if (! RModuleUtil.getInstance().hasRubySupport(module)) return false;

    configuration.setTestType(AbstractRubyTestsRunConfigurationParams.TestType.ALL_IN_FOLDER);
    configuration.setTestsFolderPath(folder.getPath());

    // Module, Rails test environment, extensions and the JRuby ObjectSpace option apply only to
    // AbstractRubyRunConfiguration instances. Other configurations get just the test type and
    // folder path.
    if (configuration instanceof AbstractRubyRunConfiguration) {
      final AbstractRubyRunConfiguration rubyRunConfiguration = (AbstractRubyRunConfiguration)configuration;
      rubyRunConfiguration.setModule(module);
      RunConfigurationUtil.setRailsDefaultTestEnvironment(rubyRunConfiguration, module);
      RubyRunConfigurationExtensionsManager.getInstance().extendCreatedConfiguration(rubyRunConfiguration, context.getLocation());
      JRubySdkUtil.enableObjectSpaceIfNotOverriddenByUser(rubyRunConfiguration);
    }

    return true;
  }
}
