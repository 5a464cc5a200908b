/*
 * Creates a Puppet module by running the puppet gem script with "module generate --skip-interview
 * <name>" in a chosen directory. actionPerformed asks for a "user-module" name and passes it
 * through the private createModule, which resolves the project, directory and IDE module before
 * calling the public createModule. The public createModule finds the module's Ruby SDK, builds a
 * cancellable background task, and queues that task from the callback of the gem presence check.
 * After a zero exit, the task refreshes the directory, opens the generated metadata.json and
 * offers to add the new directory to VCS. A nonzero exit is logged and shown as an error
 * notification instead.
 */
package com.intellij.lang.puppet.ide.actions;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionModes;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.ide.actions.CreateInDirectoryActionBase;
import com.intellij.ide.actions.OpenFileAction;
import com.intellij.lang.puppet.PuppetBundle;
import com.intellij.lang.puppet.project.PuppetEntity;
import com.intellij.lang.puppet.project.PuppetProjectManager;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.InputValidator;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.vcsUtil.VcsFileUtil;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.MissingGemNotificationWithFix;
import org.jetbrains.plugins.ruby.gem.RubyGemExecutionContext;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class CreatePuppetModuleAction extends CreateInDirectoryActionBase {
  /**
   * One or more word characters (letters, digits, underscore); a hyphen is not among them.
   */
  public static final Pattern PUPPET_USER_NAME_PATTERN = Pattern.compile("\\w+");
  /**
   * Must begin with a lowercase letter, so "ntp_2" passes and "2ntp" or "Ntp" fail.
   */
  public static final Pattern PUPPET_MODULE_NAME_PATTERN = Pattern.compile("[a-z][a-z0-9_]*");
  public static final String GEM_NAME = "puppet";
  /**
   * Neither part can contain a hyphen, so a matching name has exactly one: "acme-ntp" matches,
   * "acme-Ntp" and "acme-my-ntp" do not.
   */
  private static final Pattern PUPPET_FULL_MODULE_NAME_PATTERN = Pattern.compile(PUPPET_USER_NAME_PATTERN + "-" + PUPPET_MODULE_NAME_PATTERN);
  private static final String GEM_SCRIPT_NAME = "puppet";
  private static final Logger LOG = Logger.getInstance(CreatePuppetModuleAction.class);

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    // checkInput keeps OK disabled until the text matches the full pattern, and canClose then
    // never vetoes; cancelling the dialog yields null.
    final String newName = Messages.showInputDialog(e.getProject(), PuppetBundle.message("puppet.create.module.text"),
                                                    PuppetBundle.message("puppet.create.module.title"), getTemplatePresentation().getIcon(), null,
                                                    new InputValidator() {
                                                      @Override
                                                      public boolean checkInput(String inputString) {
                                                        return PUPPET_FULL_MODULE_NAME_PATTERN.matcher(inputString).matches();
                                                      }

                                                      @Override
                                                      public boolean canClose(String inputString) {
                                                        return true;
                                                      }
                                                    });
    // Covers both a cancelled dialog (null) and empty text.
    if (!StringUtil.isEmpty(newName)) {
      createModule(newName, e);
    }
  }

  @Override
  protected boolean isAvailable(final DataContext dataContext) {
    // Offered only on a valid directory that has a Ruby SDK and is either outside any Puppet
    // module or environment or is one of its dependency roots.
    if (super.isAvailable(dataContext)) {
      final VirtualFile rootDirectory = getValidRootDirectory(dataContext);
      if (rootDirectory == null) return false;
      final Project project = CommonDataKeys.PROJECT.getData(dataContext);
      assert project != null : "Should be checked by super-method";
      final Sdk fileSdk = RModuleUtil.getInstance().findRubySdkForVirtualFile(project, rootDirectory);
      if (fileSdk == null) return false;
      PuppetEntity<?> puppetEntity = PuppetProjectManager.getInstance(project).findModuleOrEnvironmentForFile(rootDirectory);
      // A directory that belongs to no Puppet module or environment is always allowed.
      if (puppetEntity == null) return true;

      // Inside a module or environment, only a directory equal to one of its dependency roots
      // qualifies, so a module's own subfolder hides the action.
      for (VirtualFile dependencyRoot : puppetEntity.getAllDependenciesRoots()) {
        if (rootDirectory.equals(dependencyRoot)) return true;
      }
    }
    return false;
  }

  private static void createModule(@NotNull final String name, final AnActionEvent e) {
    // Callers must already hold read access.
    ApplicationManager.getApplication().assertReadAccessAllowed();

    final Project project = e.getProject();
    // Each of these guards returns silently, with no message to the user.
    if (project == null || project.isDisposed()) return;

    final VirtualFile rootDirectory = getValidRootDirectory(e.getDataContext());
    if (rootDirectory == null || !rootDirectory.isValid()) return;

    final Module fileModule = ModuleUtilCore.findModuleForFile(rootDirectory, project);
    if (fileModule == null || fileModule.isDisposed()) return;
    createModule(fileModule, rootDirectory, name);
  }

  public static void createModule(@NotNull final Module fileModule,
                                  @NotNull final VirtualFile rootDirectory,
                                  @NotNull final String name) {
    final Project project = fileModule.getProject();

    // The SDK is looked up per IDE module here, whereas isAvailable looks it up per directory.
    final Sdk fileSdk = RModuleUtil.getInstance().findRubySdkForModule(fileModule);

    if (fileSdk == null) return;

    // The progress title includes the requested name; the true argument makes the task
    // cancellable.
    Task gemExecTask = new Task.Backgroundable(project, PuppetBundle.message("puppet.create.module.progress", name), true) {

      @Override
      public void run(@NotNull final ProgressIndicator indicator) {
        try {
          LOG.info("Creating puppet module " + name);
          final ProcessOutput output = RubyGemExecutionContext.create(fileSdk, GEM_NAME)
            .withGemScriptName(GEM_SCRIPT_NAME)
            .withModule(fileModule)
            .withWorkingDir(rootDirectory)
            .withExecutionMode(new ExecutionModes.SameThreadMode(true))
            .withArguments("module", "generate", "--skip-interview", name)
            .executeScript();
          // A null output skips this branch and goes on to the refresh as if it had succeeded.
          if (output != null && output.getExitCode() != 0) {
            final String errorHeader = PuppetBundle.message("puppet.external.script.error.header", output.getExitCode());
            LOG.info(errorHeader);
            final String stderr = output.getStderr();
            if (StringUtil.isNotEmpty(stderr)) {
              LOG.info("STDERR: " + stderr);
            }
            final String stdout = output.getStdout();
            if (StringUtil.isNotEmpty(stdout)) {
              LOG.info("STDOUT: " + stdout);
            }
            // Stderr is XML-escaped so its text shows literally inside the pre block of the
            // notification.
            Notifications.Bus.notify(new Notification("PUPPET_ERROR", errorHeader, "<pre>" + StringUtil.escapeXmlEntities(stderr) + "</pre>", NotificationType.ERROR));
            return;
          }
        }
        catch (ExecutionException e) {
          // A launch failure is logged as an error and ends the task before any file lookup.
          LOG.error(e.getMessage());
          return;
        }
        // Synchronous, non-recursive refresh so the directory the script just created is visible
        // to the lookup below.
        rootDirectory.refresh(false, false);
        // the generated directory is named after the part of the full name following the user prefix
        final VirtualFile moduleDirectory = rootDirectory.findFileByRelativePath(name.substring(name.indexOf('-') + 1));
        // With no generated directory, nothing is opened and nothing is offered to VCS.
        if (moduleDirectory == null) return;
        final VirtualFile moduleMetaFile = moduleDirectory.findFileByRelativePath("metadata.json");
        if (moduleMetaFile != null) {
          // Opening an editor must happen on the UI thread, so it is posted there from the
          // background task.
          ApplicationManager.getApplication().invokeLater(() -> OpenFileAction.openFile(moduleMetaFile, project), ModalityState.NON_MODAL);
        }
        VcsFileUtil.addFilesToVcsWithConfirmation(project, moduleDirectory);
      }
    };
    // The callback ignores its success flag and queues the task in every case.
    MissingGemNotificationWithFix.checkGemExecPresenceOrInstall(fileModule, fileSdk, GEM_NAME, success -> gemExecTask.queue());

  }

  /**
   * Shared by isAvailable and the private createModule; it returns null unless the selected file
   * is a valid directory.
   */
  @Nullable
  private static VirtualFile getValidRootDirectory(@NotNull DataContext dataContext) {
    VirtualFile rootDirectory = CommonDataKeys.VIRTUAL_FILE.getData(dataContext);
    return rootDirectory == null || !rootDirectory.isDirectory() || !rootDirectory.isValid() ? null : rootDirectory;
  }

}
