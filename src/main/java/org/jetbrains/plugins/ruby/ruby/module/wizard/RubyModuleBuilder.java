/*
 * Creates Ruby modules in the IDE project wizard and keeps track of which SDK they will use. The
 * wizard's settings step lists only Ruby SDKs that are not rbenv gemsets. Choosing one calls
 * setSdk, which stores both the chosen SDK and the wizard's project SDK, then notifies the
 * registered listeners. Later, setupRootModel either applies the chosen SDK or falls back to
 * inheriting the project SDK. It then adds the content entry, and createModule refreshes Ruby
 * module content once the base class has built the module.
 */
package org.jetbrains.plugins.ruby.ruby.module.wizard;

import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.ide.util.projectWizard.SdkSettingsStep;
import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.ide.util.projectWizard.SourcePathsBuilder;
import com.intellij.openapi.module.ModifiableModuleModel;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.module.ModuleWithNameAlreadyExists;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ui.configuration.ProjectStructureConfigurable;
import com.intellij.openapi.roots.ui.configuration.projectRoot.ProjectSdksModel;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.Pair;
import com.intellij.util.containers.ContainerUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.JDOMException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.module.RubyModuleType;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.version.management.SdkRefresher;
import org.jetbrains.plugins.ruby.version.management.rbenv.gemsets.RbenvGemsetManager;

public class RubyModuleBuilder extends ModuleBuilder implements SourcePathsBuilder {

  /**
   * Stays null until it is set or until the first addSourcePath call creates it.
   */
  private List<Pair<String, String>> mySourcePaths;
  /**
   * A copy-on-write list, so setSdk loops over a snapshot while other code may still add
   * listeners.
   */
  private final List<Runnable> mySdkChangedListeners;
  /**
   * The SDK picked in the wizard step; null means the module inherits the project SDK.
   */
  private @Nullable Sdk mySdk;
  /**
   * The wizard context's project SDK, used by getEffectiveSdk as the fallback when no module SDK
   * is chosen.
   */
  private @Nullable Sdk myProjectSdk;

  public RubyModuleBuilder() {
    mySdkChangedListeners = ContainerUtil.createLockFreeCopyOnWriteList();
  }

  @Override
  public @NotNull Module createModule(@NotNull ModifiableModuleModel moduleModel)
      throws InvalidDataException, IOException, ModuleWithNameAlreadyExists, JDOMException, ConfigurationException {
    // The base class must create the module first, because the Ruby content refresh below works on
    // that module.
    final Module myModule = super.createModule(moduleModel);
    RModuleUtil.getInstance().refreshRubyModuleTypeContent(myModule);
    return myModule;
  }

  @Override
  public ModuleType getModuleType() {
    return RubyModuleType.getInstance();
  }

  public @Nullable Sdk getSdk() {
    return mySdk;
  }

  /**
   * For example, if no module SDK is picked and the project SDK is X, this returns X; a picked SDK
   * always wins.
   */
  public @Nullable Sdk getEffectiveSdk() {
    return mySdk == null ? myProjectSdk : mySdk;
  }

  @Override
  public void setupRootModel(@NotNull ModifiableRootModel rootModel) throws ConfigurationException {
    if (mySdk != null) {
      rootModel.setSdk(mySdk);
      final Project project = rootModel.getModule().getProject();
      // Registers the chosen SDK in the project structure's SDK model, with the SDK as both key
      // and value.
      final ProjectSdksModel projectJdksModel = ProjectStructureConfigurable.getInstance(project).getProjectJdksModel();
      projectJdksModel.getProjectSdks().put(mySdk, mySdk);
    }
    else {
      // No SDK was picked, so the module follows the project SDK.
      rootModel.inheritSdk();
    }

    doAddContentEntry(rootModel);
  }

  /**
   * Fields are compared by reference. If both SDKs change, the listeners still run only once, and
   * if neither changes they do not run at all.
   */
  public void setSdk(@Nullable Sdk mySdk, @Nullable Sdk projectSdk) {
    boolean fireListeners = false;
    if (myProjectSdk != projectSdk) {
      myProjectSdk = projectSdk;
      fireListeners = true;
    }

    // The parameter shadows the field, which is why the field is reached through this.
    if (this.mySdk != mySdk) {
      this.mySdk = mySdk;
      fireListeners = true;
    }

    if (fireListeners) {
      for (Runnable runnable : mySdkChangedListeners) {
        runnable.run();
      }
    }
  }

  @Override
  public void setSourcePaths(List<Pair<String, String>> sourcePaths) {
    mySourcePaths = sourcePaths;
  }

  @Override
  public List<Pair<String, String>> getSourcePaths() {
    return mySourcePaths;
  }

  @Override
  public void addSourcePath(Pair<String, String> sourcePathInfo) {
    // The list is created lazily, so the first added path works even if setSourcePaths was never
    // called.
    if (mySourcePaths == null) {
      mySourcePaths = new ArrayList<Pair<String, String>>();
    }
    mySourcePaths.add(sourcePathInfo);
  }

  public void addSdkChangedListener(Runnable runnable) {
    mySdkChangedListeners.add(runnable);
  }

  @Nullable
  @Override
  public ModuleWizardStep modifyProjectTypeStep(@NotNull SettingsStep settingsStep) {
    // All SDKs are refreshed before the step is built, so the step works from the refreshed SDK
    // list.
    SdkRefresher.refreshAll();
    return new RubySdkSettingsStep(settingsStep);
  }

  protected Condition<Sdk> getSdkFilter() {
    return sdk -> {
      // Accepts a Ruby SDK only when it is not an rbenv gemset SDK.
      return RubySdkUtil.isRubySDK(sdk) && !RbenvGemsetManager.isGemsetSdk(sdk);
    };
  }

  private class RubySdkSettingsStep extends SdkSettingsStep {

    RubySdkSettingsStep(SettingsStep settingsStep) {
      // Combines an SDK type check with the instance filter from getSdkFilter, which subclasses
      // may override.
      super(settingsStep, RubyModuleBuilder.this, RubySdkUtil::isRubySdkType, getSdkFilter());
    }

    @Override
    protected void onSdkSelected(Sdk sdk) {
      // Passes along the wizard's project SDK together with the pick, so getEffectiveSdk has a
      // fallback.
      RubyModuleBuilder.this.setSdk(sdk, myWizardContext.getProjectJdk());
    }
  }
}
