/*
 * Fills in a Test::Unit run configuration that runs every test file in a folder chosen in the IDE.
 * The steps run in a fixed order: the base folder setup, then finding the test directory from the
 * context, then naming the configuration from the folder and its module. After that it sets a
 * default file mask if none is set, picks the working directory, and attaches any running preload
 * servers. The method returns false when the base setup or the directory lookup fails, and then
 * the configuration is not offered.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractAllInFolderRunConfigurationProducer;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

public class AllTestsInFolderRunConfigurationProducer extends AbstractAllInFolderRunConfigurationProducer<RTestUnitRunConfiguration> {

  @NotNull
  @Override
  public ConfigurationFactory getConfigurationFactory() {
    // The first factory of the Test::Unit configuration type builds the configurations this
    // producer fills in.
    return TestUnitRunConfigurationType.getInstance().getConfigurationFactories()[0];
  }

  @Override
  protected boolean setupConfigurationFromContext(@NotNull RTestUnitRunConfiguration configuration,
                                                  @NotNull ConfigurationContext context,
                                                  @NotNull Ref<PsiElement> sourceElement) {
    // The base class must accept the context as a folder run first; otherwise nothing below runs.
    if (!setupConfigurationForAllFilesInFolder(configuration, context)) {
      return false;
    }

    final PsiDirectory psiDirectory = getTestDirectoryFromContext(context);
    if (psiDirectory == null) {
      return false;
    }

    final VirtualFile folder = psiDirectory.getVirtualFile();

    final Module module = ModuleUtilCore.findModuleForPsiElement(psiDirectory);
    // A test directory from the context is expected to belong to a module. With assertions off, a
    // null module fails at module.getName() below.
    assert (module != null);

    final String name = RBundle.message("run.configuration.test.default.name", folder.getName(), module.getName());
    configuration.setName(name);

    final String testFileMask = configuration.getTestFileMask();
    // An existing non-blank mask is kept. A null, empty or whitespace-only mask is replaced by the
    // default search mask.
    if (StringUtil.isEmptyOrSpaces(testFileMask)) {
      configuration.setTestFileMask(RTestUnitRunConfiguration.DEFAULT_TESTS_SEARCH_MASK);
    }

    // The working directory is worked out from the module and the chosen folder.
    TestUnitRunConfigurationProducer.determineAndSetWorkingDir(configuration, module, folder);

    // Preload servers are attached to the configuration only if they are running for this module
    // under Test::Unit.
    PreLoadUtil.setPreloadServersIfRunning(module, SupportedTestFramework.TEST_UNIT, configuration);

    return true;
  }
}
