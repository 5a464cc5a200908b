/*
 * Matches and creates Ruby script run configurations from a location in the editor.
 * findExistingByElement looks for a RubyRunConfiguration whose script path equals the file's path,
 * ignoring surrounding whitespace. createConfigurationByElement builds a new configuration named
 * after the file and sets its module, working directory and script path. It also stores the source
 * element, which getSourceElement later returns.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.Location;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.junit.RuntimeConfigurationProducer;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RFileImpl;
import org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript.RubyRunConfiguration;

public class RubyRunConfigurationProducer  extends RuntimeConfigurationProducer {

  public RubyRunConfigurationProducer() {
    super(RubyRunConfigurationType.getInstance());
  }

  @Override
  public PsiElement getSourceElement() {
    // Returns the element recorded by storeSourceElement at the end of
    // createConfigurationByElement.
    return restoreSourceElement();
  }

  @Override
  protected RunnerAndConfigurationSettings findExistingByElement(final Location location,
                                                                 @NotNull final List<? extends RunnerAndConfigurationSettings> existingConfigurations,
                                                                 final ConfigurationContext context) {
    final PsiFile containingFile = location.getPsiElement().getContainingFile();
    // Only Ruby files (RFileImpl) are matched; any other file yields no existing configuration.
    if (!(containingFile instanceof RFileImpl)) {
      return null;
    }

    final VirtualFile vFile = containingFile.getVirtualFile();
    // A file without a virtual file has no path to compare against.
    if (vFile == null) {
      return null;
    }

    for (RunnerAndConfigurationSettings candSettings : existingConfigurations) {
      final RunConfiguration configuration = candSettings.getConfiguration();
      if (configuration instanceof RubyRunConfiguration) {
        final String candidateScriptPath = ((RubyRunConfiguration)configuration).getScriptPath();
        // Both sides are trimmed before comparing, so a stored "/p/a.rb " matches the file
        // "/p/a.rb". The first match in list order is returned.
        if (candidateScriptPath.trim().equals(vFile.getPath().trim())) {
          return candSettings;
        }
      }
    }
    return null;
  }

  @Override
  protected RunnerAndConfigurationSettings createConfigurationByElement(final Location location, final ConfigurationContext context) {
    final PsiFile psiFile = location.getPsiElement().getContainingFile();
    if (!(psiFile instanceof RFileImpl)) {
      return null;
    }

    final Module module = ModuleUtilCore.findModuleForPsiElement(psiFile);

    // Filters are consulted only for files in a module with Ruby support; files outside such a
    // module skip them. A single rejecting filter is enough to stop creation.
    if (module != null && RModuleUtil.getInstance().hasRubySupport(module)) {
      final List<RunnableScriptFilter> filters = RunnableScriptFilter.EP_NAME.getExtensionList();
      for (RunnableScriptFilter filter : filters) {
        if (!filter.isRunnableScript(psiFile, module)) {
          return null;
        }
      }
    }

    final VirtualFile virtualFile = psiFile.getVirtualFile();
    // The configuration is named after the file without its extension; for example, server.rb
    // gives "server".
    final String name = virtualFile.getNameWithoutExtension();

    final RunnerAndConfigurationSettings settings =
      RunManager.getInstance(location.getProject()).createConfiguration(name, getConfigurationFactory());
    final AbstractRubyRunConfiguration templateConfiguration = (AbstractRubyRunConfiguration)settings.getConfiguration();
    templateConfiguration.setModule(module);
    // if working dir wasn't set in execution config then its value is derived from current script location
    if (StringUtil.isEmptyOrSpaces(templateConfiguration.getWorkingDirectory())) {
      final VirtualFile parentDir = virtualFile.getParent();
      // A file with no parent directory leaves the working directory null.
      final String dir = parentDir != null ? parentDir.getPath() : null;
      templateConfiguration.setWorkingDirectory(dir);
    }
    // The cast inside initScriptConfiguration relies on the factory of RubyRunConfigurationType,
    // whose factory method builds a RubyRunConfiguration.
    initScriptConfiguration(virtualFile, templateConfiguration);

    RubyRunConfigurationExtensionsManager.getInstance().extendCreatedConfiguration(templateConfiguration, location);
    // Recorded so that getSourceElement can return the element this configuration was created
    // from.
    storeSourceElement(location.getPsiElement());
    return settings;
  }

  private static void initScriptConfiguration(final VirtualFile file, final AbstractRubyRunConfiguration configuration) {
    final RubyRunConfiguration conf = (RubyRunConfiguration)configuration;
    conf.setScriptPath(file.getPath());
  }

  @Override
  public int compareTo(final Object o) {
    return -1;
  }
}
