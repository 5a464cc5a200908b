/*
 * Registers "Puppet module" as a Ruby framework project type in the new-project wizard, with its
 * name, logo, parent group and a PuppetGeneratorPeer for settings. Project generation reuses
 * CreatePuppetModuleAction.createModule, so a wizard-made project follows the same path as the
 * menu action.
 */
package com.intellij.lang.puppet.ide.project;

import com.intellij.lang.puppet.PuppetBundle;
import com.intellij.lang.puppet.ide.actions.CreatePuppetModuleAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.ProjectGeneratorPeer;

import icons.PuppetIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.wizard.RubyFrameworkProjectGenerator;
import org.jetbrains.plugins.ruby.wizard.RubyProjectSharedSettings;

public class PuppetProjectGenerator extends RubyFrameworkProjectGenerator<PuppetProjectGeneratorSettings> {

  @Nls
  @NotNull
  @Override
  public String getName() {
    return PuppetBundle.message("puppet.project.puppet.module");
  }

  @Nullable
  @Override
  public Icon getLogo() {
    return PuppetIcons.PuppetLogo;
  }

  @NotNull
  @Override
  protected ProjectGeneratorPeer<PuppetProjectGeneratorSettings> createPeer(final @NotNull RubyProjectSharedSettings sharedSettings) {
    // A fresh peer is built for each call and shares the wizard's Ruby settings.
    return new PuppetGeneratorPeer(sharedSettings);
  }

  @NotNull
  @Override
  public String getParentGroupName() {
    return PuppetBundle.message("puppet.project.group.name");
  }

  @Override
  public void generateProjectInner(@NotNull final Project project,
                                   @NotNull final VirtualFile baseDir,
                                   @NotNull final PuppetProjectGeneratorSettings settings,
                                   @NotNull final Module module) {

    // Module generation runs in a background task queued after the gem check, so this method
    // returns before any files exist. Without a Ruby SDK for the module it does nothing. No name
    // pattern is checked on this path, so any checking must come from the settings pane. The
    // output lands in a subdirectory of baseDir named after the part after the hyphen.
    CreatePuppetModuleAction.createModule(module, baseDir, settings.getFullQualifiedName());
  }
}
