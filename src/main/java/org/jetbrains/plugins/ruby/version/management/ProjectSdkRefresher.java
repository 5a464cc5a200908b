/*
 * Startup activity for each opened project. On a pooled thread it first removes Ruby SDKs whose
 * additional data is empty. Then, for a non-default project, it initializes every registered
 * SdkRefresher once and asks it to refresh asynchronously and handle the opened project. The
 * constructor opts out in headless environments.
 */
package org.jetbrains.plugins.ruby.version.management;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.ExtensionNotApplicableException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.startup.StartupActivity;

import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;

final class ProjectSdkRefresher implements StartupActivity.DumbAware {

  private static final Logger LOG = Logger.getInstance(ProjectSdkRefresher.class);

  ProjectSdkRefresher() {
    final Application application = ApplicationManager.getApplication();
    // Throwing ExtensionNotApplicableException from the constructor makes the platform skip this
    // activity, so headless runs do no SDK scanning.
    if (application.isHeadlessEnvironment()) {
      throw ExtensionNotApplicableException.INSTANCE;
    }
  }

  @Override
  public void runActivity(@NotNull final Project project) {
    // Pooled thread because initializeIfNecessary asserts that it is off the dispatch thread and
    // has no read access.
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      // Runs even for the default project, since the isDefault check is only inside the
      // per-refresher loop.
      removeInvalidSdks();
      SdkRefresher.forEach(it -> {
        // default project would require no SDK
        if (project.isDefault()) {
          return;
        }

        // perform initialization only once; consequently refreshSDKs() would have all
        // the needed data to produce results
        it.initializeIfNecessary();

        // ask for refresh async in the read action (to not break things on concurrent project close)
        ReadAction.run(() -> {
          if (!project.isDisposed()) {
            it.refreshAsynchronously();
            // Called after the refresh is queued and under the same disposal check.
            it.onProjectOpened(project);
          }
        });
      });
    });
  }

  public static void removeInvalidSdks() {
    final ProjectJdkTable jdkTable = ProjectJdkTable.getInstance();
    Stream.of(jdkTable.getAllJdks())
      .filter((sdk) -> RubySdkUtil.isRubySDK(sdk) && RubySdkAdditionalData.isEmpty(sdk))
      .forEach((sdk) -> {
        LOG.info("Removing corrupted: " + sdk);
        // Each removal blocks the pooled thread on invokeAndWait and takes a write action on the
        // dispatch thread, so there is one round trip per corrupted SDK.
        ApplicationManager.getApplication().invokeAndWait(() -> WriteAction.run(() -> jdkTable.removeJdk(sdk)));
      });
  }
}
