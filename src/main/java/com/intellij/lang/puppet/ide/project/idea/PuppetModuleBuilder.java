/*
 * Adds a Puppet module type to the Ruby module wizard, with one settings object shared by the
 * options step and module creation. The constructor copies the wizard's effective SDK into those
 * settings each time it changes, and the custom options step edits the same object. After the
 * superclass creates the module, Puppet files are generated in its first content root using the
 * qualified name from the settings. No ordinary wizard steps are returned, so the options step
 * from getCustomOptionsStep is the only one this builder supplies.
 */
package com.intellij.lang.puppet.ide.project.idea;

import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.lang.puppet.PuppetBundle;
import com.intellij.lang.puppet.ide.actions.CreatePuppetModuleAction;
import com.intellij.lang.puppet.ide.project.PuppetProjectGeneratorSettings;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.ModifiableModuleModel;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleWithNameAlreadyExists;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ui.configuration.ModulesProvider;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.vfs.VirtualFile;

import icons.PuppetIcons;

import java.io.IOException;

import javax.swing.Icon;

import org.jdom.JDOMException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.module.wizard.RubyModuleBuilder;

public class PuppetModuleBuilder extends RubyModuleBuilder {
  private static final String BUILDER_ID = "Puppet";
  /**
   * Each builder has one instance, and PuppetModuleBuilderOptions receives it by reference, so
   * what is entered in the options step is what createModule reads back.
   */
  private final PuppetProjectGeneratorSettings mySettings = new PuppetProjectGeneratorSettings();

  @Nullable
  @Override
  public String getBuilderId() {
    return BUILDER_ID;
  }

  @Override
  public String getPresentableName() {
    return PuppetBundle.message("puppet.project.puppet.module");
  }

  @Override
  public String getParentGroup() {
    // Uses the superclass's presentable name as the parent group, which files this builder under
    // that builder's node in the wizard.
    return super.getPresentableName();
  }


  @NotNull
  @Override
  public ModuleWizardStep[] createWizardSteps(@NotNull WizardContext wizardContext, @NotNull ModulesProvider modulesProvider) {
    // The empty array means no extra steps; options come only from getCustomOptionsStep.
    return ModuleWizardStep.EMPTY_ARRAY;
  }

  public PuppetModuleBuilder() {
    // Refreshes the settings' SDK on every SDK change, so the settings hold the last effective SDK
    // when createModule runs.
    addSdkChangedListener(() -> {
      mySettings.setSdk(getEffectiveSdk());
    });
  }

  @Nullable
  @Override
  public ModuleWizardStep getCustomOptionsStep(WizardContext context, Disposable parentDisposable) {
    return new PuppetModuleBuilderOptions(mySettings, parentDisposable);
  }

  @Override
  public Icon getNodeIcon() {
    return PuppetIcons.PuppetLogo;
  }

  @NotNull
  @Override
  public Module createModule(@NotNull final ModifiableModuleModel moduleModel)
    throws InvalidDataException, IOException, ModuleWithNameAlreadyExists, JDOMException, ConfigurationException {
    Module module = super.createModule(moduleModel);
    ModuleRootManager moduleRootManager = ModuleRootManager.getInstance(module);
    VirtualFile[] moduleRoots = moduleRootManager.getContentRoots();

    // If the module has no content root, no Puppet files are generated, and the module is still
    // returned without an error.
    if (moduleRoots.length > 0) {
      CreatePuppetModuleAction.createModule(module, moduleRoots[0], mySettings.getFullQualifiedName());
    }
    return module;
  }

}
