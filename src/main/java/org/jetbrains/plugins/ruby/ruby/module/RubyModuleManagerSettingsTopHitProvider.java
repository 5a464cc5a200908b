/*
 * Adds Ruby module manager options to the IDE's options search for a project. Three toggles read
 * and write the settings object taken from RubyModuleManager's state: notifications,
 * auto-creation, and placing .iml files inside modules. The first two exclude each other, since
 * setting either one clears the other. Turning either of them on also queues a full scan.
 */
package org.jetbrains.plugins.ruby.ruby.module;

import com.intellij.ide.ui.OptionsSearchTopHitProvider;
import com.intellij.ide.ui.search.BooleanOptionDescription;
import com.intellij.ide.ui.search.OptionDescription;
import com.intellij.openapi.project.Project;

import java.util.Arrays;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

final class RubyModuleManagerSettingsTopHitProvider implements OptionsSearchTopHitProvider.ProjectLevelProvider {
  @NotNull
  @Override
  public String getId() {
    return "ruby";
  }

  @NotNull
  @Override
  public Collection<OptionDescription> getOptions(@NotNull final Project project) {
    // Fetched once per getOptions call and shared by all three toggles below.
    final RubyModuleManagerSettings moduleManagerSettings = RubyModuleManager.getInstance(project).getState();
    return Arrays.asList(
      new BooleanOptionDescription(RBundle.message("module.manager.option.show.notifications"), null) {
        @Override
        public boolean isOptionEnabled() {
          return moduleManagerSettings.isShouldAskUser();
        }

        @Override
        public void setOptionState(boolean enabled) {
          moduleManagerSettings.setShouldAskUser(enabled);
          // Example: enabling notifications sets ask to true, create to false and queues a scan;
          // disabling it leaves both false and queues nothing.
          moduleManagerSettings.setShouldCreateModules(false);
          if (enabled) {
            RubyModuleManager.getInstance(project).queueFullScan();
          }
        }
      },
      new BooleanOptionDescription(RBundle.message("module.manager.option.auto.create"), null) {
        @Override
        public boolean isOptionEnabled() {
          return moduleManagerSettings.isShouldCreateModules();
        }

        @Override
        public void setOptionState(boolean enabled) {
          moduleManagerSettings.setShouldCreateModules(enabled);
          // Mirror of the notifications toggle: enabling sets create to true, ask to false and
          // queues a scan; disabling leaves both false.
          moduleManagerSettings.setShouldAskUser(false);
          if (enabled) {
            RubyModuleManager.getInstance(project).queueFullScan();
          }
        }
      },
      new BooleanOptionDescription(RBundle.message("module.manager.option.use.idea"), null) {
        @Override
        public boolean isOptionEnabled() {
          return moduleManagerSettings.isPutImlFilesInsideModules();

        }

        @Override
        public void setOptionState(boolean enabled) {
          // This option queues no scan and leaves the other two settings unchanged.
          moduleManagerSettings.setPutImlFilesInsideModules(enabled);
        }
      }
    );
  }
}
