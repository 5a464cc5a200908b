/*
 * Registers a listener at project startup on the project structure's SDK model, so that any SDK
 * about to be removed there is passed to RubySdkInvalidator.markAsInvalid. Unit-test and headless
 * runs return before anything is registered. The listener is added inside a read action.
 */
package org.jetbrains.plugins.ruby.ruby.module.sdk;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkModel;
import com.intellij.openapi.roots.ui.configuration.ProjectStructureConfigurable;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.ultimate.PluginVerifier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkInvalidator;

/**
 * Adds listener in SdkModel (i.e. for SDK removal in Module Settings->Project Jdks )
 *
 */
public class RubyProjectSdkInvalidator implements StartupActivity.DumbAware {
  public void runActivity(final @NotNull Project project) {
      PluginVerifier.verifyUltimatePlugin();
    if (ApplicationManager.getApplication().isUnitTestMode() || ApplicationManager.getApplication().isHeadlessEnvironment()) {
      return;
    }

    ApplicationManager.getApplication().runReadAction(() ->
      ProjectStructureConfigurable.getInstance(project).getProjectJdksModel().addListener(new SdkModel.Listener() {
        // Called before the SDK leaves the model, so the same Sdk object is still available to be
        // marked.
        public void beforeSdkRemove(@NotNull Sdk sdk) {
          RubySdkInvalidator.markAsInvalid(sdk);
        }
      }));
  }
}
