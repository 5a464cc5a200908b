/*
 * Downloads a RailsApps template application from the master branch zipball of its GitHub
 * repository and keeps the generated project's Ruby version files in step with the module's SDK.
 * install stores the repository name and registers a virtual file listener tied to the module
 * before it starts generation. When a version config file appears under the base directory, the
 * listener rewrites that file, and the .ruby-gemset beside it, to the SDK's version and gemset. A
 * warning notification then offers a Revert link, and its listener runs a chained restore action
 * inside a write action. getGithubRepositoryName returns the name stored by install, so install
 * must run first.
 */
package org.jetbrains.plugins.ruby.rails.facet.ui.wizard.ui.tabs;

import com.intellij.lang.javascript.boilerplate.AbstractGithubTagDownloadedProjectGenerator;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.impl.LoadTextUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.platform.templates.github.GithubTagInfo;

import icons.RubyIcons;

import java.io.IOException;

import javax.swing.Icon;
import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.version.management.rvm.RVMSupportUtil;
import org.jetbrains.plugins.ruby.version.management.rvm.RvmSdkRefresher;

public class RailsAppSampleProjectGenerator extends AbstractGithubTagDownloadedProjectGenerator {
  private static final Logger LOG = Logger.getInstance(RailsAppSampleProjectGenerator.class);

  /**
   * Takes two %s arguments, the GitHub user and then the repository, and yields that repository's
   * master zipball address.
   */
  private static final String MASTER_ZIPBALL_URL = "https://github.com/%s/%s/zipball/master";
  static final String RAILS_APPS_USERNAME = "RailsApps";

  public static final Key<String> RAILS_APP_SAMPLE_NAME = new Key<String>("RAILS_APP_TEMPLATE_NAME");

  /**
   * Assigned only in install and returned as the repository name, so it holds no value until
   * install runs.
   */
  @NotNull
  private String myRailTemplateAppId;

  public void install(@NotNull Project project, @NotNull final VirtualFile baseDir, @NotNull final Module module,
                      @NotNull String railsAppTemplateName) {
    // For a template name such as foo, the tag is named master and points at the master zipball of
    // RailsApps/foo.
    GithubTagInfo masterTag = new GithubTagInfo("master", String.format(MASTER_ZIPBALL_URL, RAILS_APPS_USERNAME, railsAppTemplateName));
    // Stored before generateProject so that getGithubRepositoryName already returns this template
    // while the project is generated.
    myRailTemplateAppId = railsAppTemplateName;

    // The module is passed as the parent disposable, so the listener lives until the module is
    // disposed and still reacts to files created after generation.
    VirtualFileManager.getInstance().addVirtualFileListener(new VirtualFileListener() {
                                                              public void fileCreated(@NotNull VirtualFileEvent event) {
                                                                final VirtualFile file = event.getFile();
                                                                // Reacts only to files whose name is one of the
                                                                // known version config names and that lie under
                                                                // baseDir; because the check is not strict, baseDir
                                                                // itself also counts.
                                                                if (RvmSdkRefresher.VERSION_CONFIG_FILE_NAMES.contains(file.getName()) &&
                                                                    VfsUtilCore.isAncestor(baseDir, file, false)) {
                                                                  try {
                                                                    applySdkToRubyVersionFile(module, file);
                                                                  }
                                                                  catch (IOException e) {
                                                                    // A failure is only logged, so project generation
                                                                    // carries on.
                                                                    LOG.error("Cannot apply sdk version/gemset to the project; " + e.getMessage());
                                                                  }
                                                                }
                                                              }
                                                            }, module);
    generateProject(project, baseDir, masterTag, module);
  }

  /**
   * Does nothing if the module has no Ruby SDK, if the SDK reports no version, or if the file's
   * current reference already matches that version.
   */
  private static void applySdkToRubyVersionFile(@NotNull final Module module, @NotNull VirtualFile versionConfig) throws IOException {
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    if (sdk == null) {
      return;
    }

    // The text is read before anything is written, so the revert action can put back the file's
    // first contents.
    final String oldVersion = StringUtil.trim(VfsUtilCore.loadText(versionConfig));

    String sdkVersion = RvmSdkRefresher.getVersion(sdk);
    if (sdkVersion != null && !RVMSupportUtil.sdkRefMatches(oldVersion, sdkVersion)) {

      LoadTextUtil.write(module.getProject(), versionConfig, RvmSdkRefresher.REQUESTOR, sdkVersion, -1);

      Runnable revertAction = getVersionCallback(versionConfig, oldVersion);
      // Starts as the bare version and gains @gemset only when the gemset file really changes;
      // version 2.3.1 with gemset app gives 2.3.1@app.
      String versionGemset = sdkVersion;

      final String gemset = RVMSupportUtil.getGemsetName(sdk);
      // The .ruby-gemset file is created next to the version file whenever the version is
      // rewritten, even if no gemset is applied afterwards.
      final VirtualFile gemsetConfig = versionConfig.getParent().findOrCreateChildData(versionConfig.getParent(), ".ruby-gemset");
      final String oldGemset = StringUtil.trim(VfsUtilCore.loadText(gemsetConfig));
      if (gemset != null && !StringUtil.equals(gemset, oldGemset)) {
        LoadTextUtil.write(module.getProject(), gemsetConfig, RvmSdkRefresher.REQUESTOR, gemset, -1);
        // Wraps the version restore, so a single Revert click restores the version file first and
        // then the gemset file.
        revertAction = getGemsetCallback(gemsetConfig, oldGemset, revertAction);
        versionGemset += "@" + gemset;
      }

      // versionGemset is built from a non-null sdkVersion, so it is empty only when the SDK
      // reports an empty version.
      if (!versionGemset.isEmpty()) {
        final Notification notification =
          new Notification(
            "RailsApp Support",
            RBundle.message("rails.app.sample.version.change.notification"),
            "Ruby '" + versionGemset + "' has been applied to the project. <a href='revert'>Revert</a>",
            NotificationType.WARNING,
            new SdkVersionNotificationListener(revertAction)
          );
        Notifications.Bus.notify(notification, module.getProject());
      }
    }
  }

  @NotNull
  private static Runnable getGemsetCallback(final VirtualFile gemsetConfig, final String oldGemset, final Runnable versionCallback) {
    // Runs the earlier restore first and then saves the old gemset text; if saving fails, the
    // error is logged and the version file stays restored.
    return new Runnable() {
      public void run() {
        versionCallback.run();
        try {
          VfsUtil.saveText(gemsetConfig, oldGemset);
        }
        catch (IOException e) {
          LOG.error("Cannot save " + gemsetConfig.getName() + "; " + e.getMessage());
        }
      }
    };
  }

  @NotNull
  private static Runnable getVersionCallback(final VirtualFile versionConfig, final String configFileVersion) {
    // Writes the captured text back through the VFS, so the caller must run it inside a write
    // action, as the notification listener does.
    return new Runnable() {
      public void run() {
        try {
          VfsUtil.saveText(versionConfig, configFileVersion);
        }
        catch (IOException e) {
          LOG.error("Cannot save " + versionConfig.getName() + "; " + e.getMessage());
        }
      }
    };
  }

  @NotNull
  protected String getDisplayName() {
    return "Rails Template";
  }

  @NotNull
  public String getGithubUserName() {
    return "RailsApps";
  }

  @NotNull
  public String getGithubRepositoryName() {
    return myRailTemplateAppId;
  }

  @Nullable
  public String getDescription() {
    return "<html>This project is a rails template application";
  }

  public Icon getIcon() {
    return RubyIcons.Rails.Rails_server_run_configuration;
  }

  /**
   * Returns null for every tag; install supplies the download address through the master tag it
   * builds.
   */
  @Nullable
  public String getPrimaryZipArchiveUrlForDownload(@NotNull GithubTagInfo tag) {
    return null;
  }

  /**
   * Handles clicks on the notification's links and owns the restore action built for that
   * notification.
   */
  private static class SdkVersionNotificationListener implements NotificationListener {
    private final Runnable myRevertAction;

    SdkVersionNotificationListener(@NotNull Runnable revertAction) {
      myRevertAction = revertAction;
    }

    public void hyperlinkUpdate(@NotNull Notification notification, @NotNull HyperlinkEvent event) {
      // Only the link with href revert runs the restore, but a click on any link expires the
      // notification.
      if (event.getDescription().equals("revert")) {
        ApplicationManager.getApplication().runWriteAction(myRevertAction);
      }
      notification.expire();
    }
  }

}
