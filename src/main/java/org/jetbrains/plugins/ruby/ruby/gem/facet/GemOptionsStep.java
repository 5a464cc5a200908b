/*
 * Wizard options step for the gem framework, showing a GemConfigurable built on a fresh
 * GemFacetSupportProvider paired with the given builder.
 */
package org.jetbrains.plugins.ruby.ruby.gem.facet;

import com.intellij.ide.projectWizard.FrameworkBasedOptionsStep;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportConfigurableBase;
import com.intellij.ide.util.newProjectWizard.impl.FrameworkSupportModelBase;
import com.intellij.ide.util.projectWizard.WizardContext;

public class GemOptionsStep extends FrameworkBasedOptionsStep<GemFacetSupportProvider, GemModuleBuilder> {
  public GemOptionsStep(WizardContext context, GemModuleBuilder builder) {
    // Each step creates its own provider, so the settings holder later assigned to it belongs only
    // to this wizard run.
    super(new GemFacetSupportProvider(), builder, context);
  }

  @Override
  protected FrameworkSupportConfigurableBase createConfigurable(GemFacetSupportProvider provider, FrameworkSupportModelBase model) {
    return new GemConfigurable(provider, model);
  }
}
