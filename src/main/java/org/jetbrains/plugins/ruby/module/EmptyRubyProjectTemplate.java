/*
 * Defines the "empty" Ruby project type for the new-project wizard, listed under the "Ruby" group.
 * Its UI comes from RubyEmptyGeneratorPeer, which asks only for a Ruby SDK. Generation adds
 * nothing beyond marking the standard test source roots under the base directory. That change
 * waits until the project has finished initializing.
 */
package org.jetbrains.plugins.ruby.module;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootModificationUtil;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.ProjectGeneratorPeer;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.wizard.RubyFrameworkProjectGenerator;
import org.jetbrains.plugins.ruby.wizard.RubyProjectSettings;
import org.jetbrains.plugins.ruby.wizard.RubyProjectSharedSettings;

public class EmptyRubyProjectTemplate extends RubyFrameworkProjectGenerator<RubyProjectSettings> {
  @Override
  @Nls
  @NotNull
  public String getName() {
    return RBundle.message("empty.project.generator.name");
  }

  @Override
  @Nullable
  public Icon getLogo() {
    return AllIcons.Welcome.CreateNewProject;
  }

  @Override
  public void generateProjectInner(@NotNull final Project project,
                                   @NotNull final VirtualFile baseDir,
                                   @NotNull final RubyProjectSettings settings,
                                   @NotNull final Module module) {
    // The root change is queued until the project is initialized. updateModel commits the model
    // once the lambda returns, and the cast is needed because setupStandardTestSourceRoots takes a
    // ModifiableRootModel.
    StartupManager.getInstance(project).runWhenProjectIsInitialized(() -> ModuleRootModificationUtil.updateModel(module, model -> {
      setupStandardTestSourceRoots(baseDir, (ModifiableRootModel)model);
    }));
  }

  @NotNull
  protected ProjectGeneratorPeer<RubyProjectSettings> createPeer(@NotNull RubyProjectSharedSettings sharedSettings) {
    // Each call returns a new peer, which holds its own lazily built tab.
    return new RubyEmptyGeneratorPeer(sharedSettings);
  }

  @Override
  @NotNull
  public String getParentGroupName() {
    // Fixed group name under which this template appears in the wizard.
    return "Ruby";
  }
}
