/*
 * Settings page for one module's Ruby SDK and its per-SDK gemsets. The constructor records the
 * name of the module's current Ruby SDK. If the page is closed with unapplied changes,
 * disposeUIResources pushes that SDK back through the consumer, and doApply clears the name so
 * that nothing is restored after an apply. Applying sets the SDK and stores a copy of the gemsets
 * map. It then updates the rbenv config for rbenv SDKs, refreshes gems under a modal progress, and
 * in a write action commits or disposes a fresh modifiable model.
 */
package org.jetbrains.plugins.ruby.gem.ui;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ModuleRootModificationUtil;
import com.intellij.openapi.util.Computable;
import com.intellij.util.Consumer;
import com.intellij.util.containers.MultiMap;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemModificationUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.version.management.rbenv.gemsets.RbenvGemsetManager;
import org.jetbrains.plugins.ruby.version.management.rvm.RVMSupportUtil;

public class RubyModuleSdkGemsConfigurable extends RubySdkGemsConfigurableBase {

  @NotNull protected Module myModule;
  @NotNull protected final Consumer<? super Sdk> mySetSdkConsumer;
  @NotNull protected final Computable<? extends ModifiableRootModel> myModelComputable;
  @Nullable private String mySelectedSdkName;

  /**
   * The default wiring takes the modifiable model from GemModificationUtil and changes the SDK
   * through RModuleUtil for this module.
   */
  public RubyModuleSdkGemsConfigurable(@NotNull Module module) {
    this(module, () -> GemModificationUtil.getModuleModifiableModel(module),
         sdk -> RModuleUtil.getInstance().changeModuleSdk(sdk, module));
  }

  public RubyModuleSdkGemsConfigurable(@NotNull Module module, @NotNull Computable<? extends ModifiableRootModel> modelComputable, @NotNull Consumer<? super Sdk> setSdkConsumer) {
    super();
    mySetSdkConsumer = setSdkConsumer;
    myModule = module;
    myModelComputable = modelComputable;
    Sdk selectedSdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    mySelectedSdkName = selectedSdk == null ? null : selectedSdk.getName();
    init();
  }


  @Override
  @NotNull
  protected Project getProject() {
    return myModule.getProject();
  }

  @Override
  protected MultiMap<String, String> getSettingsMap() {
    return RubySdkGemsetsSettings.getInstance().getOrCreateModuleSdkGemsetsMap(myModule).copy();
  }

  @Override
  void saveSettingsMap(@NotNull MultiMap<String, String> map) {
    RubySdkGemsetsSettings.getInstance().putModuleSdkGemsetsMap(myModule, map);
  }

  @Override
  @Nullable
  protected Sdk getSdk() {
    return ModuleRootManager.getInstance(myModule).getSdk();
  }

  @Override
  @NotNull
  protected String getErrorMessage() {
    return RBundle.message("ruby.ide.sdk.configurable.no.module.sdk.marked", myModule.getName());
  }

  @Override
  public boolean isModified() {
    return super.isModified() || !RubySdkGemsetsSettings.getInstance().getOrCreateModuleSdkGemsetsMap(myModule).equals(mySdkGemsetsMap);
  }

  @Override
  public void disposeUIResources() {
    // This is evaluated before super is called, so the modified check sees the page's state before
    // disposal.
    boolean needToSetSdk = mySelectedSdkName != null && isModified();
    super.disposeUIResources();
    // changes were not applied: restore the SDK selected initially
    if (needToSetSdk) {
      mySetSdkConsumer.consume(ProjectJdkTable.getInstance().findJdk(mySelectedSdkName));
    }
  }

  @Override
  protected void doApply() throws ConfigurationException {
    super.doApply();
    // The name is cleared first so that a later dispose does not restore the initial SDK over the
    // one being applied.
    mySelectedSdkName = null;
    Sdk selectedSdk = getCheckedSdk();
    // With no checked SDK, only the base's apply takes effect.
    if (selectedSdk == null) return;

    // Once the page is disposed, the SDK is written straight into the module root model rather
    // than through the consumer.
    if (myIsDisposed) {
      ModuleRootModificationUtil.updateModel(myModule, rootModel -> rootModel.setSdk(selectedSdk));
    }
    else {
      mySetSdkConsumer.consume(selectedSdk);
    }
    RubySdkGemsetsSettings.getInstance().putModuleSdkGemsetsMap(myModule, mySdkGemsetsMap.copy());

    // Gemsets are keyed by the SDK home path, the same key the base map uses.
    Collection<String> gemsets = mySdkGemsetsMap.get(selectedSdk.getHomePath());
    if (RbenvGemsetManager.isRbenvSdk(selectedSdk)) {
      RbenvGemsetManager.applyRbenvGemsetsToConfig(myModule, gemsets);
    }

    Application application = ApplicationManager.getApplication();
    // The refresh runs synchronously and can be cancelled, so it finishes before the write action
    // below reads gem data.
    ProgressManager.getInstance().runProcessWithProgressSynchronously(
      () -> GemManager.getInstance().refresh(selectedSdk),
      RBundle.message("module.settings.refreshing.sdk"), true, getProject());
    application.runWriteAction(() -> {
      ModifiableRootModel commitModel = myModelComputable.compute();

      // If updateGemset reports a change, the model is committed; otherwise it is disposed so the
      // unused modifiable model is released.
      if (GemManager.updateGemset(commitModel, selectedSdk)) {
        GemModificationUtil.commitModuleModifiableModel(commitModel);
      }
      else {
        GemModificationUtil.disposeModuleModifiableModel(commitModel);
      }
      GemManager.getInstance().flushLibrariesIfNeeded(getProject());
    });
  }

  @Nullable
  @Override
  protected Sdk getPreferableRVMSdk(@Nullable Sdk selectedSdk) {
    // A local-root RVM SDK is preferred: first the selected one, then the module's current Ruby
    // SDK, and otherwise the base's choice.
    if (RVMSupportUtil.isLocalRootRVMSdk(selectedSdk)) {
      return selectedSdk;
    }
    Sdk sdkForModule = RModuleUtil.getInstance().findRubySdkForModule(myModule);
    if (RVMSupportUtil.isLocalRootRVMSdk(sdkForModule)) {
      return sdkForModule;
    }
    return super.getPreferableRVMSdk(selectedSdk);
  }
}
