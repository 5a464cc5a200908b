// Stand-in for the host platform's com.intellij.ide.projectWizard.FrameworkBasedOptionsStep.
package com.intellij.ide.projectWizard;

import com.intellij.ide.util.frameworkSupport.FrameworkSupportConfigurableBase;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportProviderBase;
import com.intellij.ide.util.newProjectWizard.impl.FrameworkSupportModelBase;
import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.ide.util.projectWizard.WizardContext;

import javax.swing.JComponent;

/** A wizard page with one framework's form; the framework is selected in the page's model. */
public abstract class FrameworkBasedOptionsStep<T extends FrameworkSupportProviderBase, B extends ModuleBuilder> extends ModuleWizardStep {
  protected final T myProvider;
  protected final B myBuilder;
  protected final FrameworkSupportModelBase myFrameworkSupportModel;
  private final FrameworkSupportConfigurableBase myConfigurable;

  protected FrameworkBasedOptionsStep(T provider, B builder, WizardContext context) {
    myProvider = provider;
    myBuilder = builder;
    myFrameworkSupportModel = new FrameworkSupportModelBase(context.getProject(), builder);
    myFrameworkSupportModel.setFrameworkComponentEnabled(provider.getId(), true);
    myConfigurable = createConfigurable(provider, myFrameworkSupportModel);
  }

  protected abstract FrameworkSupportConfigurableBase createConfigurable(T provider, FrameworkSupportModelBase model);

  @Override
  public JComponent getComponent() {
    return myConfigurable.getComponent();
  }

  /**
   * Empty in this stub; the platform's step registers the framework's setup with the module
   * builder here.
   */
  @Override
  public void updateDataModel() {
  }
}
