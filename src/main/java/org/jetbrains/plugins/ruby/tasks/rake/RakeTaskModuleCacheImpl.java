/*
 * Caches a module's Rake task tree together with one IDE action per runnable task, keyed by the
 * task's full command. The constructor first loads a stored tree for the module's Rake home
 * directory. If that yields nothing and the IDE is not in unit test mode, it schedules a rake run
 * for after project initialization. `setRakeTasks` flattens the tree into leaf tasks, registers
 * their actions, fills both maps and clears the loading flag. `reloadTasks` empties the maps and
 * hands this cache to `RakeUtil.loadRakeTasksTree`.
 */
package org.jetbrains.plugins.ruby.tasks.rake;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeTask;
import org.jetbrains.plugins.ruby.utils.ActionUtil;

public class RakeTaskModuleCacheImpl extends RakeTaskModuleCache {
  private static final Logger LOG = Logger.getInstance(RakeTaskModuleCacheImpl.class);

  @NotNull
  private final Module myModule;
  @Nullable
  private RakeTask myRootRakeTask;

  /**
   * Volatile so that a reader on any thread sees the latest value; `reloadTasks` checks it to skip
   * overlapping loads, and `setRakeTasks` resets it to false.
   */
  private volatile boolean myLoadingTasks = false;

  @NotNull
  private final Map<String, AnAction> myIdToActionMap = new HashMap<>(); // from fullCmd to rakeTaskAction
  @NotNull
  private final Map<String, RakeTask> myIdToTaskMap = new HashMap<>(); // from fullCmd to RakeTask

  /**
   * Leaf tasks of the current tree in depth-first order; null when no tree is set.
   */
  private List<RakeTask> taskCmds;

  public RakeTaskModuleCacheImpl(@NotNull Module module) {
    myModule = module;
    VirtualFile homeDir = RakeUtil.getRakeHomeDir(module);
    if (homeDir != null) {
      String railsApplicHomeDirPath = homeDir.getPath();
      RakeTasksExternalizer rakeTasksExt = new RakeTasksExternalizer();
      setRakeTasks(rakeTasksExt.loadRakeTasksTree(railsApplicHomeDirPath));
    }

    // invoke rake now
    if (myRootRakeTask == null && !ApplicationManager.getApplication().isUnitTestMode()) {
      StartupManager.getInstance(module.getProject()).runWhenProjectIsInitialized(() -> {
        // The module can be disposed before the callback fires, and its home directory is read
        // again because it may have changed since construction.
        if (module.isDisposed()) return;
        VirtualFile currentHomeDir = RakeUtil.getRakeHomeDir(module);
        if (currentHomeDir != null && RakeUtil.rakeFileExists(currentHomeDir)) {
          final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
          if (sdk != null) {
            reloadTasks(true, sdk);
          }
        }
      });
    }
  }

  @NotNull
  @Override
  public AnAction[] getRakeActions() {
    return myIdToActionMap.values().toArray(AnAction.EMPTY_ARRAY);
  }

  @Nullable
  @Override
  public AnAction getActionForTask(@NotNull String fullCmd) {
    return myIdToActionMap.get(fullCmd);
  }

  @Nullable
  @Override
  public RakeTask getTaskBy(@NotNull String fullCmd) {
    return myIdToTaskMap.get(fullCmd);
  }

  @Nullable
  @Override
  public RakeTask getRakeTasks() {
    return myRootRakeTask;
  }

  @Nullable
  @Override
  public List<RakeTask> getRakeTaskCmdsList() {
    return taskCmds;
  }

  @Override
  public boolean isLoadingTasks() {
    return myLoadingTasks;
  }

  @Override
  public void reloadTasks(final boolean forceRegenerate, final Sdk sdk) {
    // Maps are cleared only when a load is started; while a load is in progress the call just logs
    // and returns, leaving existing entries in place.
    if (!myLoadingTasks) {
      myIdToActionMap.clear();
      myIdToTaskMap.clear();
      RakeUtil.loadRakeTasksTree(forceRegenerate, myModule, sdk, this);
    } else {
      LOG.debug("We are already loading tasks");
    }
  }

  @Override
  public void setLoadingTasks(boolean loadingTasks) {
    myLoadingTasks = loadingTasks;
  }

  @Override
  public void setRakeTasks(@Nullable RakeTask task) {
    myRootRakeTask = task;
    if (myRootRakeTask != null) {
      // Groups are descended into but not added; e.g. root children [group db → db:migrate, leaf
      // test] give [db:migrate, test].
      taskCmds = collectTaskList(myRootRakeTask, new ArrayList<>());
      // The maps are not cleared here, so entries from an earlier tree stay unless `reloadTasks`
      // cleared them first.
      registerActionsForTask(taskCmds);
    } else {
      taskCmds = null;
    }
    myLoadingTasks = false;
  }

  private static List<RakeTask> collectTaskList(final RakeTask rakeTask, final List<RakeTask> taskList) {
    final List<? extends RakeTask> subTasks = rakeTask.getSubTasks();
    for (RakeTask subTask : subTasks) {
      if (subTask.isGroup()) {
        collectTaskList(subTask, taskList);
      } else {
        taskList.add(subTask);
      }
    }
    return taskList;
  }

  private static AnAction registerTaskIfNecessary(@NotNull final String fullCommand) {
    // The action ID is derived from the full command, and the factory lambda lets `ActionUtil`
    // decide whether a new generator action is built.
    return ActionUtil.registerActionIfNecessary(getActionId(fullCommand), () -> RakeActionGroup.createGeneratorAction(fullCommand));
  }

  private void registerActionsForTask(List<RakeTask> tasks) {
    for (RakeTask task : tasks) {
      String fullCommand = task.getFullCommand();
      // The full command is the key in both maps, so every leaf task must have one.
      assert fullCommand != null;
      AnAction action = registerTaskIfNecessary(fullCommand);
      // If two tasks share a full command, the later one replaces the earlier in both maps.
      myIdToActionMap.put(fullCommand, action);
      myIdToTaskMap.put(fullCommand, task);
    }
  }
}
