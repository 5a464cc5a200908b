/*
 * Builds the gem settings panel for the new-module wizard and passes the chosen settings to the
 * provider when support is added. The constructor calls getComponent right away, which creates the
 * settings holder, the tab and an error panel, seeds the holder's SDK from the module builder and
 * registers an SDK validator with the provider. addSupport copies the tab's values into the holder
 * and assigns it to the provider's mySettingsHolder before the base addSupport runs, because the
 * provider's addSupport logs an error and generates nothing while that field is null.
 */
package org.jetbrains.plugins.ruby.ruby.gem.facet;

import com.intellij.facet.impl.ui.FacetErrorPanel;
import com.intellij.facet.ui.FacetEditorValidator;
import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.facet.ui.ValidationResult;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportConfigurableBase;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportModel;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.libraries.Library;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.application.wizard.GemWizardSettingsHolder;
import org.jetbrains.plugins.ruby.ruby.module.wizard.RubyModuleBuilder;

public class GemConfigurable extends FrameworkSupportConfigurableBase {
  private final GemFacetSupportProvider myProvider;

  /**
   * Null only until getComponent runs, and the constructor calls getComponent, so the validator
   * and addSupport find it set.
   */
  @Nullable protected GemWizardSettingsHolder mySettingsHolder;
  @Nullable private JPanel myPanel;
  @Nullable private GemProjectGeneratorTab myTab;

  public GemConfigurable(GemFacetSupportProvider provider, FrameworkSupportModel model) {
    super(provider, model);
    myProvider = provider;
    // Building the panel eagerly makes the holder and tab exist before any validation or
    // addSupport call, even if the panel is never shown.
    getComponent();
  }

  @Override
  public JComponent getComponent() {
    // The lazy guard means the listener and the validator are registered once, however often the
    // wizard asks for the component.
    if (myPanel == null) {
      myPanel = new JPanel(new BorderLayout());
      mySettingsHolder = GemWizardSettingsHolder.createDefaultConf();
      myTab = new GemProjectGeneratorTab(mySettingsHolder);

      // The cast assumes the wizard's builder is a RubyModuleBuilder; any other type fails here,
      // and a missing builder trips the assert.
      RubyModuleBuilder builder = (RubyModuleBuilder)myFrameworkSupportModel.getModuleBuilder();
      assert builder != null;
      // This listener only forwards later SDK changes to the tab; the holder's starting SDK is set
      // on the next line.
      builder.addSdkChangedListener(() -> myTab.sdkChangedInRubyPluginWizard(builder.getEffectiveSdk()));
      mySettingsHolder.setSdk(builder.getEffectiveSdk());

      FacetErrorPanel errorPanel = new FacetErrorPanel();
      JComponent componentError = errorPanel.getComponent();

      JPanel compoundPanel = new JPanel(new BorderLayout());

      // addInstallBundlerShortcut returns the container, and the tab's main panel is placed in its
      // centre.
      JComponent mainPanel = myTab.addInstallBundlerShortcut();
      mainPanel.add(myTab.getMainPanel(), BorderLayout.CENTER);

      compoundPanel.add(mainPanel, BorderLayout.CENTER);
      compoundPanel.add(componentError, BorderLayout.SOUTH);
      myPanel.add(compoundPanel, BorderLayout.CENTER);

      FacetEditorValidator sdkValidator = createSdkValidator();
      FacetValidatorsManager validatorsManager = errorPanel.getValidatorsManager();
      // The provider registers the validator, runs it once at once, and on a GemModuleBuilder runs
      // it again after every SDK change.
      myProvider.registerErrorMsgUpdater(myFrameworkSupportModel, validatorsManager, sdkValidator);
    }
    return myPanel;
  }

  private FacetEditorValidator createSdkValidator() {
    return new FacetEditorValidator() {
      @NotNull
      @Override
      public ValidationResult check() {
        // When the gem framework is not selected the check always returns OK, so an unticked gem
        // option never blocks the wizard.
        if (myFrameworkSupportModel.isFrameworkSelected(myProvider.getId())) {
          // getSDK returns null for any builder that is not a GemModuleBuilder, which is reported
          // as the no-SDK error below.
          Sdk sdk = myProvider.getSDK(myFrameworkSupportModel);
          assert mySettingsHolder != null;
          // Every check writes the current SDK into the holder, so the holder follows the builder
          // even between listener events.
          mySettingsHolder.setSdk(sdk);

          if (sdk == null) {
            return new ValidationResult(RBundle.message("gem.facet.wizard.error.no.skd"));
          }
          if (mySettingsHolder.getBundlerVersion() == null) {
            return new ValidationResult(RBundle.message("gem.facet.wizard.error.no.bundler"));
          }
        }
        return ValidationResult.OK;
      }
    };
  }

  @Override
  public void addSupport(@NotNull Module module, @NotNull ModifiableRootModel rootModel, @Nullable Library library) {
    // myTab is always set after construction, so in practice fillSettings always runs first and
    // the holder carries the user's final choices.
    if (myTab  != null) {
      myTab.fillSettings();
    }
    myProvider.mySettingsHolder = mySettingsHolder;
    super.addSupport(module, rootModel, library);
  }
}
