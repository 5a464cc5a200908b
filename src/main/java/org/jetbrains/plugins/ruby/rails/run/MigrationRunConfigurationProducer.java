/*
 * Offers a Rake run configuration for a Rails migration file. When the element in the run context
 * lies in a file that RailsMigration recognises, it creates a db:migrate Rake configuration for
 * that migration's module and lets the registered Ruby extensions adjust it. The triggering
 * element is stored so that getSourceElement can hand it back later.
 */
package org.jetbrains.plugins.ruby.rails.run;

import com.intellij.execution.Location;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.junit.RuntimeConfigurationProducer;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.plugins.ruby.rails.model.RailsMigration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationExtensionsManager;
import org.jetbrains.plugins.ruby.tasks.rake.runConfigurations.RakeRunConfiguration;
import org.jetbrains.plugins.ruby.tasks.rake.runConfigurations.RakeRunConfigurationType;

public class MigrationRunConfigurationProducer extends RuntimeConfigurationProducer implements Cloneable {

  public MigrationRunConfigurationProducer() {
    super(RakeRunConfigurationType.getInstance());
  }

  public PsiElement getSourceElement() {
    return restoreSourceElement();
  }

  protected RunnerAndConfigurationSettings createConfigurationByElement(Location location, ConfigurationContext configurationContext) {
    PsiElement element = location.getPsiElement();
    final PsiFile psiFile = element.getContainingFile();
    // An element with no containing file yields null, so this producer offers nothing for that
    // context.
    if (psiFile == null)
      return null;

    final RailsMigration migration = RailsMigration.fromFile(psiFile);
    if (migration == null)
      return null;

    // This is stored only after the file is known to be a migration, so restoreSourceElement
    // returns the element that actually produced a configuration.
    storeSourceElement(element);

    final RunnerAndConfigurationSettings settings =
      RakeRunConfigurationType.getInstance().createConfiguration(migration.getModule(), "db:migrate");
    final RakeRunConfiguration config = (RakeRunConfiguration)settings.getConfiguration();

    RubyRunConfigurationExtensionsManager.getInstance().extendCreatedConfiguration(config, location);

    return settings;
  }

  public int compareTo(Object o) {
    // Returns -1 whatever the argument, so this producer reports itself as less than anything it
    // is compared with.
    return -1;
  }
}
