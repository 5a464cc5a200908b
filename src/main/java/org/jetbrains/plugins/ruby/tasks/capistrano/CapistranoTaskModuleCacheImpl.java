/*
 * Keeps a per-module cache of Capistrano tasks. It runs the gem's cap script with a listing option
 * and parses each output line into a task name and a description. The constructor fills the cache,
 * registers one IDE action for each task whose prefixed id is not yet registered, and subscribes a
 * listener tied to the module that rebuilds everything when a file named Capfile is created or
 * changed. refresh clears the name map first, because parsing only adds entries, and getTasks
 * rebuilds its set from that map on every call.
 */
package org.jetbrains.plugins.ruby.tasks.capistrano;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.intellij.lang.annotations.Language;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.RubyGemExecutionContext;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.run.RunnerUtil;
import org.jetbrains.plugins.ruby.tasks.capistrano.actions.CapistranoAction;
import org.jetbrains.plugins.ruby.tasks.capistrano.task.CapistranoTask;
import org.jetbrains.plugins.ruby.tasks.capistrano.task.CapistranoTaskImpl;

public class CapistranoTaskModuleCacheImpl extends CapistranoTaskModuleCache {
  private static final Logger LOG = Logger.getInstance(CapistranoTaskModuleCache.class);

  @Language("RegExp")
  private static final String TASK_INFO_PATTERN_STR = "^cap\\s([\\w:]+)\\s+#?(.*)";
  private static final Pattern TASK_INFO_PATTERN = Pattern.compile(TASK_INFO_PATTERN_STR);
  /**
   * Produces action ids such as "capistrano: deploy:setup". myActions itself is keyed by the bare
   * task name.
   */
  private static final String ACTION_ID_PREFIX = "capistrano: ";

  @NotNull
  private final Module myModule;
  @NotNull
  private final Project myProject;
  /**
   * Filled only by initializeTasks. A task name listed twice keeps the description from its last
   * line.
   */
  private final Map<String,String> myTaskNamesToDescriptions = new HashMap<String,String>();
  /**
   * Reused across getTasks calls, so every caller holds the same instance, and its contents change
   * on the next call.
   */
  private final Set<CapistranoTask> myTasks = new HashSet<CapistranoTask>();
  /**
   * Keyed by bare task name. Entries are only added here, never removed.
   */
  private final Map<String, CapistranoAction> myActions = new HashMap<String, CapistranoAction>();


  public CapistranoTaskModuleCacheImpl(@NotNull final Module module) {
    myModule = module;
    myProject = module.getProject();

    // Must run before registration, because registerCapistranoActions builds actions from
    // getTasks, which reads the map filled here.
    initializeTasks();

    final ActionManager actionManager = ActionManager.getInstance();
    registerCapistranoActions(actionManager);

    VirtualFileManager.getInstance().addVirtualFileListener(new CapistranoFileChangeListener(), myModule);
  }

  @Override
  public Collection<CapistranoAction> getActions(){
    return myActions.values();
  }

  /**
   * Returns without changes if the project is disposed or the SDK, base directory or cap script
   * cannot be found. Otherwise it blocks the caller while cap runs under a modal progress that
   * cannot be cancelled. It only adds to the map and never clears it.
   */
  public void initializeTasks() {
    if (myProject.isDisposed())
      return;

    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(myModule);
    final VirtualFile baseDir = myProject.getBaseDir();
    final String executable = CapistranoUtil.getCapistranoExecutable(sdk, myModule);

    LOG.info("Initializing tasks for " + myModule.getName());

    if (sdk != null && baseDir != null && executable != null) {
      Runnable runnable = () -> {
        // Run cap with the listing option to find all available capistrano tasks
        try {
          // inSameThread keeps execution inside this runnable, so the output is ready on the next
          // line.
          final ProcessOutput capOutput = RubyGemExecutionContext.create(sdk, "capistrano")
                                                                 .withGemScriptName("cap")
                                                                 .withModule(myModule)
                                                                 .withWorkingDir(baseDir)
                                                                 .inSameThread()
                                                                 .withArguments(CapistranoUtil.getTaskListingArgs(myModule))
                                                                 .executeScript();
          if (capOutput == null) {
            LOG.warn("No capistrano tasks listed, output is null for module " + myModule.getName());
            return;
          }
          // Stderr is reported, but stdout is still parsed afterwards.
          RunnerUtil.reportErrorsIfNeeded(myProject, "Errors", executable, capOutput.getStderr());

          String stdoutText = capOutput.getStdout();
          LOG.debug("output of `cap -vT`\n" + stdoutText);
          String[] lines = StringUtil.splitByLines(stdoutText);
          for (String line : lines) {
            Matcher matcher = TASK_INFO_PATTERN.matcher(line);
            if (matcher.matches()) {
              String taskName = matcher.group(1).trim();
              String taskDescription = matcher.group(2).trim();
              myTaskNamesToDescriptions.put(taskName, taskDescription);
            } else {
              LOG.debug("Unable to parse line \"" + line + "\"");
            }
          }
        } catch (ExecutionException e) {
          // A failed run is only logged, and the map keeps whatever it held before.
          LOG.error(e);
        }
        LOG.info("Tasks for " + myModule.getName() + " initialized");
        if(LOG.isDebugEnabled()){
          for(Map.Entry<String,String> entry : myTaskNamesToDescriptions.entrySet()){
            LOG.debug(entry.getKey() + " - " + entry.getValue());
          }
        }
      };

      ProgressManager.getInstance().runProcessWithProgressSynchronously(
                runnable,
                "Getting Capistrano Tasks", false, myProject);
    } else {
      LOG.info("Unable to initialize tasks for " + myModule.getName());
    }
  }


  @Override
  public CapistranoAction getActionByName(final String name){
    return myActions.get(name);
  }

  @Override
  public Set<CapistranoTask> getTasks(){
    // Clearing first drops tasks that have left the map since the last call. Because the field
    // itself is returned, sets handed out earlier change too.
    myTasks.clear();

    for(final String taskName : myTaskNamesToDescriptions.keySet()){
      CapistranoTaskImpl capistranoTask = new CapistranoTaskImpl(taskName, myTaskNamesToDescriptions.get(taskName));
      myTasks.add(capistranoTask);
    }

    return myTasks;
  }

  /**
   * Any task whose prefixed id the action manager already knows is skipped. This includes ids
   * registered by an earlier refresh or another module's cache. Such a task gets no entry in
   * myActions, and the existing action keeps its old task object.
   */
  private void registerCapistranoActions(@NotNull final ActionManager actionManager){
    final Set<CapistranoTask> tasks = getTasks();
    for (final CapistranoTask task : tasks) {
      final String taskName = task.getName();
      final String actionId = generateActionId(taskName);

      if (!isRegistered(actionManager, actionId)) {

        final CapistranoAction capistranoAction = new CapistranoAction(task);
        myActions.put(taskName, capistranoAction);
        actionManager.registerAction(actionId, capistranoAction);
      }
    }
  }

  @Override
  public void refresh(){
    myTaskNamesToDescriptions.clear();
    initializeTasks();
    final ActionManager actionManager = ActionManager.getInstance();
    registerCapistranoActions(actionManager);
  }

  private static String generateActionId(@NotNull final String taskName) {
    return ACTION_ID_PREFIX + taskName;
  }

  /**
   * Receives the full prefixed action id despite the parameter name.
   */
  private static boolean isRegistered(final ActionManager manager, final String taskName) {
    final AnAction action = manager.getAction(taskName);
    return action != null;
  }

  /**
   * Both handlers compare the name with exactly "Capfile", case-sensitively. They react to such a
   * file wherever the virtual file manager reports it, not only inside this module's roots.
   */
  private class CapistranoFileChangeListener implements VirtualFileListener {
    public void contentsChanged(@NotNull VirtualFileEvent event) {
      VirtualFile file = event.getFile();
      if(CapistranoUtil.CAPFILE.equals(file.getName())){
        refresh();
        return;
      }
    }

    public void fileCreated(@NotNull VirtualFileEvent event) {
      VirtualFile file = event.getFile();
      if(CapistranoUtil.CAPFILE.equals(file.getName())){
        refresh();
        return;
      }
    }
  }

}
