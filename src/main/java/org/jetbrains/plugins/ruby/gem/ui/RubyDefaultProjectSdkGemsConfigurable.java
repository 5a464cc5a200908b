/*
 * Settings page for the SDK and per-SDK gemsets that serve as defaults for new projects, built on
 * the shared gems configurable base. Settings are read as a copy of the stored default map and
 * saved by replacing it. isModified also compares the stored map with the page's edited
 * mySdkGemsetsMap. On apply, the checked SDK is set on the held project and, when that project is
 * not the real default project, on the application's default project too.
 */
package org.jetbrains.plugins.ruby.gem.ui;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.SdkConfigurationUtil;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.util.containers.MultiMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;

public class RubyDefaultProjectSdkGemsConfigurable extends RubySdkGemsConfigurableBase {

  @NotNull protected final Project myDefaultProject;

  public RubyDefaultProjectSdkGemsConfigurable(@NotNull Project defaultProject) {
    super();
    myDefaultProject = defaultProject;
    init();
  }

  @Override
  protected MultiMap<String, String> getSettingsMap() {
    // A copy is returned so that edits made in the page leave the stored map untouched until it is
    // saved.
    return RubySdkGemsetsSettings.getInstance().getOrCreateDefaultProjectSdkGemsetsMap().copy();
  }

  @Override
  void saveSettingsMap(@NotNull MultiMap<String, String> map) {
    RubySdkGemsetsSettings.getInstance().setDefaultProjectSdkGemsetsMap(map);
  }

  @Override
  @NotNull
  protected Project getProject() {
    return myDefaultProject;
  }

  @Override
  @Nullable
  protected Sdk getSdk() {
    return ProjectRootManager.getInstance(myDefaultProject).getProjectSdk();
  }

  @Override
  @NotNull
  protected String getErrorMessage() {
    return RBundle.message("ruby.ide.sdk.configurable.no.default.project.sdk.marked");
  }

  @Override
  public boolean isModified() {
    return super.isModified() || !RubySdkGemsetsSettings.getInstance().getOrCreateDefaultProjectSdkGemsetsMap().equals(mySdkGemsetsMap);
  }

  @Override
  protected void doApply() throws ConfigurationException {
    super.doApply();
    Sdk selectedSdk = getCheckedSdk();
    SdkConfigurationUtil.setDirectoryProjectSdk(myDefaultProject, selectedSdk);
    // The held project may be an ordinary project, so the SDK is also written to the real default
    // project.
    if (!myDefaultProject.isDefault()) {
      Project defaultProject = ProjectManager.getInstance().getDefaultProject();
      SdkConfigurationUtil.setDirectoryProjectSdk(defaultProject, selectedSdk);
    }
    // A copy is stored so that later edits in the still-open page do not change the saved
    // settings.
    RubySdkGemsetsSettings.getInstance().setDefaultProjectSdkGemsetsMap(mySdkGemsetsMap.copy());
  }
}
