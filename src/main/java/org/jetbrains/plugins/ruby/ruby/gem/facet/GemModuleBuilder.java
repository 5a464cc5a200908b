/*
 * Module builder for a Ruby gem project. It is grouped under the Ruby builder's presentable name,
 * and its only wizard page is the GemOptionsStep custom options step, since createWizardSteps adds
 * none.
 */
package org.jetbrains.plugins.ruby.ruby.gem.facet;

import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.roots.ui.configuration.ModulesProvider;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.module.wizard.RubyModuleBuilder;

public class GemModuleBuilder extends RubyModuleBuilder {

  @Override
  @Nullable
  public String getBuilderId() {
    return "RubyGem";
  }

  @Override
  public String getPresentableName() {
    return RBundle.message("gem.project.generator.name");
  }

  @Override
  public int getWeight() {
    // The weight is one more than the Ruby builder's, so the two builders sort next to each other.
    return super.getWeight() + 1;
  }

  @Override
  public String getParentGroup() {
    // The parent group uses the superclass's presentable name, not this builder's own overridden
    // one.
    return super.getPresentableName();
  }

  @Override
  @Nullable
  public ModuleWizardStep getCustomOptionsStep(WizardContext context, Disposable parentDisposable) {
    return new GemOptionsStep(context, this);
  }

  @Override
  public ModuleWizardStep[] createWizardSteps(@NotNull WizardContext wizardContext, @NotNull ModulesProvider modulesProvider) {
    // An empty array leaves GemOptionsStep, returned above, as the only gem-specific page.
    return ModuleWizardStep.EMPTY_ARRAY;
  }

  @Override
  public Icon getNodeIcon() {
    return RubyIcons.Ruby.Rubygems;
  }
}
