/*
 * Adds a Rake group to the keymap settings so task actions can be bound to shortcuts. createGroup
 * finds, under a read action, the modules whose Rake home dir holds a Rakefile. It then walks each
 * module's cached task tree through fillKeymapGroup. That method mirrors namespaces as nested
 * keymap groups and adds the action ids of tasks that pass the filter.
 */
package org.jetbrains.plugins.ruby.tasks.rake;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.keymap.KeymapExtension;
import com.intellij.openapi.keymap.KeymapGroup;
import com.intellij.openapi.keymap.KeymapGroupFactory;
import com.intellij.openapi.keymap.impl.ui.Group;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeTask;

public class RakeKeymapExtension implements KeymapExtension {
  @Nullable
  public KeymapGroup createGroup(final Condition<AnAction> filtered, final Project project) {
    // Module and file lookups run inside a read action. If no module matches, the result is no
    // group at all, not an empty one.
    final List<Module> modulesWithRake = ReadAction.compute(() -> findModulesWithRakefile(project));
    if (modulesWithRake.isEmpty()) {
      return null;
    }
    final KeymapGroup rakeGroup = KeymapGroupFactory.getInstance().createGroup(RBundle
                                                                                  .message("keymap.extension.rake.group.name"));

    for (Module module : modulesWithRake) {
      // A module can be disposed after the read action ends; such modules are skipped.
      if (module.isDisposed()) {
        continue;
      }
      final RakeTaskModuleCache moduleCache = RakeTaskModuleCache.getInstance(module);
      final RakeTask tasks = moduleCache.getRakeTasks();
      // Modules whose tasks were never loaded add nothing, so the returned group can still be
      // empty.
      if (tasks != null) {
        fillKeymapGroup(rakeGroup, module, tasks, filtered);
      }
    }

    return rakeGroup;
  }

  private static void fillKeymapGroup(@NotNull final KeymapGroup rakeGroup,
                               @NotNull final Module module,
                               @NotNull final RakeTask rakeTask,
                               @Nullable final Condition<AnAction> filtered) {
    for (RakeTask task : rakeTask.getSubTasks()) {
      if (task.isGroup()) {
        // The cast relies on the factory returning the platform Group type, whose getSize is used
        // below.
        final Group group = (Group) KeymapGroupFactory.getInstance().createGroup(task.getId());
        fillKeymapGroup(group, module, task, filtered);
        // A namespace left empty, for example when the filter rejected all of its tasks, is
        // dropped instead of shown as an empty folder.
        if (group.getSize() > 0) {
          rakeGroup.addGroup(group);
        }
      } else {
        String cmd = task.getFullCommand();
        assert cmd != null;
        // The id comes from RakeTaskModuleCache.getActionId, which is "rake:" plus the full
        // command.
        final String actionId = RakeTaskModuleCache.getActionId(cmd);
        // With a filter, the action or its stub is fetched and tasks it rejects are skipped. A
        // null filter keeps every task.
        if (filtered != null && !filtered.value(ActionManager.getInstance().getActionOrStub(actionId))) {
          continue;
        }
        rakeGroup.addActionId(actionId);
      }
    }
  }

  @NotNull
  private static List<Module> findModulesWithRakefile(final Project project) {
    final List<Module> modulesWith = new ArrayList<>();

    // A null project gives an empty list, which makes createGroup return null.
    if (project != null) {
      for (Module module : ModuleManager.getInstance(project).getModules()) {
        final VirtualFile homeDir = RakeUtil.getRakeHomeDir(module);
        // A module qualifies when it has a Rake home dir and a Rakefile exists there.
        if (homeDir != null && RakeUtil.rakeFileExists(homeDir)) {
          modulesWith.add(module);
        }
      }
    }

    return modulesWith;
  }

}
