/*
 * Supplies the Cucumber-specific parts of a run configuration producer whose shared flow lives in
 * the base class. It picks the Cucumber type's factory, decides applicability by module alone, and
 * recognises its own configurations by class. It also turns a scenario name into an anchored regex
 * name filter before passing settings to the base class. After the base settings are applied, Ruby
 * arguments are set up with an empty string, and each created configuration is handed to the Ruby
 * extensions manager.
 */
package org.jetbrains.plugins.ruby.cucumber.run;

import com.intellij.execution.Location;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationExtensionsManager;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;

public class CucumberRunConfigurationProducer extends BaseCucumberRunConfigurationProducer {

  @Override
  public @NotNull ConfigurationFactory getConfigurationFactory() {
    // Index 0 is the factory that the type's constructor adds with addFactory.
    return CucumberRunConfigurationType.getInstance().getConfigurationFactories()[0];
  }

  @Override
  protected boolean isApplicable(PsiElement element, Module module) {
    // The element is ignored, so applicability depends only on the module.
    return isApplicable(module);
  }

  protected static boolean isApplicable(final Module module) {
    // in internal mode, add run configuration only from ruby modules
    if (ApplicationManager.getApplication().isInternal() && module != null) {
      return RModuleUtil.getInstance().isRubyModule(module);
    }
    else {
      return true;
    }
  }

  @Override
  protected boolean isSameRunConfigurationType(final RunConfiguration conf) {
    return conf instanceof CucumberRunConfiguration;
  }

  @Override
  protected void initCucumberSpecificSettings(@NotNull final BaseCucumberRunConfiguration conf,
                                              @NotNull final Project project,
                                              @Nullable final Module module,
                                              @NotNull final VirtualFile file,
                                              @Nullable final String scenarioName) {
    // The name is converted to a filter before the base class stores it. A null scenario name
    // stays null, so no name filter is produced.
    super.initCucumberSpecificSettings(conf, project, module, file, getNameFilterByScenarioName(scenarioName));
    // Runs after the base setup. The cast holds for configurations built by this type's factory,
    // which creates CucumberRunConfiguration instances.
    RunConfigurationUtil.setupRubyArgs((CucumberRunConfiguration) conf, "");
  }

  /**
   * Every character except letters, digits, space, underscore and double quote gets a backslash
   * prefix, and a newline becomes the two characters backslash and n. For example, a.b (x) becomes
   * a\.b \(x\).
   */
  private static String escapeRegexExceptDoubleQuotes(final String name) {
    final StringBuilder buffer = new StringBuilder();
    for (int i = 0; i < name.length(); i++) {
      final char c = name.charAt(i);
      if (Character.isLetterOrDigit(c) ||
          c == ' ' ||
          c == '_' ||
          c == '"') {
        buffer.append(c);
      }
      else if (c == '\n') {
        buffer.append("\\n");
      }
      else {
        buffer.append('\\').append(c);
      }
    }
    return buffer.toString();
  }

  @Nullable
  private static String getNameFilterByScenarioName(@Nullable final String scenarioName) {
    if (scenarioName == null) {
      return null;
    }
    else {
      // The anchors make only an exact full-name match count. For example, Log in? becomes ^Log
      // in\?$, and an empty name gives ^$.
      return "^" + escapeRegexExceptDoubleQuotes(scenarioName) + "$";
    }
  }

  @Override
  protected void applyExtensionsToConfiguration(final Location location, final RunConfiguration conf) {
    // The cast assumes every configuration passed here is a Ruby run configuration.
    RubyRunConfigurationExtensionsManager.getInstance().extendCreatedConfiguration((AbstractRubyRunConfiguration) conf, location);
  }
}
