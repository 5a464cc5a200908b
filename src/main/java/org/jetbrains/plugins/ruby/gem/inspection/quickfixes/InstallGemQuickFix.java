/*
 * Quick fix that installs one gem dependency into the module's SDK as a background task, then
 * refreshes the module's gemset and reloads rake tasks and generators. With no SDK it only shows
 * an error and installs nothing. The label names the dependency's source URL when it has one.
 */
package org.jetbrains.plugins.ruby.gem.inspection.quickfixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInstallUtil;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.ui.GemUiUtil;

public class InstallGemQuickFix implements LocalQuickFix {
  private final Sdk mySdk;
  private final Module myModule;
  private final GemDependency myRequirement;

  public InstallGemQuickFix(Sdk sdk, Module module, GemDependency requirement) {
    mySdk = sdk;
    myModule = module;
    myRequirement = requirement;
  }

  @NotNull
  @Override
  public String getName() {
    final String url = myRequirement.getUrl();
    final String name = myRequirement.getName();
    // A dependency without a URL gets the plain install message; one with a URL also names the
    // source it is installed from.
    if (url == null) {
      return RBundle.message("gems.inspection.try.to.install", name);
    }
    else {
      return RBundle.message("gems.inspection.try.to.install.from", name, url);
    }
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return RBundle.message("gems.gems");
  }

  @Override
  public boolean startInWriteAction() {
    // Returning false keeps the IDE from wrapping applyFix in a write action, since the work is
    // handed to a background install.
    return false;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    if (mySdk == null) {
      GemUiUtil.showNoSdkInstallError(project);
      return;
    }
    // Receives per-dependency error messages from the installer.
    final Map<GemDependency, String> errors = new HashMap<>();
    GemInstallUtil.installAndAddGemsInBackground(
      mySdk,
      myModule,
      Collections.singletonList(myRequirement),
      true,
      false, () -> {
      // The callback can run after the module has been disposed, so it stops early then. Otherwise
      // the gemset is refreshed first, and then the reload callback is built and run at once.
      if (myModule.isDisposed()) return;

      GemManager.updateGemset(myModule);
      GemInstallUtil.createReloadRakeTasksAndGeneratorsCallBack(myModule, mySdk).run();
    }, errors
    );
  }
}
