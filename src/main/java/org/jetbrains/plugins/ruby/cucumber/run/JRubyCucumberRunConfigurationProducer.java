/*
 * Decides when a JRuby Cucumber configuration can be made from a context, and fills in its
 * JRuby-specific parts. Applicability depends only on the module: the PSI element is ignored, and
 * the module must have a JRuby facet. The base producer fills the common Cucumber settings, then
 * the main class is set to JRuby's entry point. Java run configuration extensions then get to
 * adjust the newly created configuration for its location.
 */
package org.jetbrains.plugins.ruby.cucumber.run;

import com.intellij.execution.JavaRunConfigurationExtensionManager;
import com.intellij.execution.Location;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.jruby.facet.JRubyFacet;

/**
 * Creates JRuby Cucumber run configurations for a feature file or scenario in a module with a JRuby
 * facet; they run through JRuby's Java main class.
 */
public class JRubyCucumberRunConfigurationProducer extends BaseCucumberRunConfigurationProducer {
  @NotNull
  @Override
  public ConfigurationFactory getConfigurationFactory() {
    // The base producer uses this factory to create new configurations of this type.
    return JRubyCucumberRunConfigurationType.getInstance();
  }

  @Override
  protected boolean isApplicable(@Nullable final PsiElement element, final Module module) {
    // The element plays no part; a module with a JRuby facet is enough, whatever was clicked.
    return isApplicable(module);
  }

  /**
   * Only a module with a JRuby facet runs JRuby Cucumber configurations.
   */
  protected static boolean isApplicable(@Nullable final Module module) {
    // A null module gives false.
    return module != null && JRubyFacet.getInstance(module) != null;
  }

  @Override
  protected boolean isSameRunConfigurationType(final RunConfiguration conf) {
    // Lets the base producer recognise existing configurations of this kind.
    return conf instanceof JRubyCucumberRunConfiguration;
  }

  @Override
  protected void initCucumberSpecificSettings(@NotNull final BaseCucumberRunConfiguration conf,
                                              @NotNull final Project project,
                                              @Nullable final Module module,
                                              @NotNull final VirtualFile file,
                                              @Nullable final String scenarioName) {
    // The base call fills the common Cucumber fields first; the JVM then starts org.jruby.Main, so
    // the run goes through JRuby.
    super.initCucumberSpecificSettings(conf, project, module, file, scenarioName);
    ((JRubyCucumberRunConfiguration)conf).setMainClassName("org.jruby.Main");
  }

  @Override
  protected void applyExtensionsToConfiguration(final Location location, final RunConfiguration conf) {
    // Passes the new configuration and its location to the Java run configuration extensions; the
    // cast requires conf to extend RunConfigurationBase.
    JavaRunConfigurationExtensionManager.getInstance().extendCreatedConfiguration((RunConfigurationBase)conf, location);
  }
}
