/*
 * Framework support provider for gems, offered only for Ruby module types. It reads the SDK only
 * from a GemModuleBuilder, registers a validator that runs again whenever that builder's SDK
 * changes, and keeps the settings holder's SDK current when one is set. On addSupport it runs
 * GemProjectGenerator in the module's first content root, using the holder that GemConfigurable
 * assigned just before.
 */
package org.jetbrains.plugins.ruby.ruby.gem.facet;

import com.intellij.facet.ui.FacetEditorValidator;
import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportModel;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportProviderBase;
import com.intellij.ide.util.frameworkSupport.FrameworkVersion;
import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.application.wizard.GemWizardSettingsHolder;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class GemFacetSupportProvider extends FrameworkSupportProviderBase {
  public static final String TITLE = "Gem";
  @NotNull
  public static final String ID = "gem";
  /**
   * Assigned by GemConfigurable.addSupport; until then it is null, the SDK listener skips it and
   * addSupport logs an error and generates nothing.
   */
  @Nullable protected GemWizardSettingsHolder mySettingsHolder;

  private static final Logger LOG = Logger.getInstance(GemFacetSupportProvider.class);

  public GemFacetSupportProvider() {
    super(ID, TITLE);
  }

  @Override
  public boolean isEnabledForModuleType(@NotNull ModuleType moduleType) {
    return RModuleUtil.getInstance().isRubyModuleType(moduleType);
  }

  @Nullable
  protected Sdk getSDK(FrameworkSupportModel frameworkSupportModel) {
    ModuleBuilder builder = frameworkSupportModel.getModuleBuilder();
    // Any builder that is not a GemModuleBuilder gives null, even though that builder may have an
    // SDK of its own.
    return builder instanceof GemModuleBuilder ? ((GemModuleBuilder)(builder)).getEffectiveSdk() : null;
  }

  public void registerErrorMsgUpdater(FrameworkSupportModel frameworkSupportModel,
                                      FacetValidatorsManager validatorsManager,
                                      FacetEditorValidator sdkValidator) {
    validatorsManager.registerValidator(sdkValidator);
    // Validating once right after registration makes the error panel show the starting state
    // before any SDK change.
    validatorsManager.validate();
    ModuleBuilder builder = frameworkSupportModel.getModuleBuilder();
    if (builder instanceof GemModuleBuilder) {
      GemModuleBuilder gemModuleBuilder = (GemModuleBuilder)builder;
      gemModuleBuilder.addSdkChangedListener(() -> {
        // During the wizard this field is usually still null, since it is assigned only in
        // addSupport; the validator call still runs regardless.
        if (mySettingsHolder != null) {
          mySettingsHolder.setSdk(gemModuleBuilder.getEffectiveSdk());
        }
        validatorsManager.validate();
      });
    }
  }

  @Override
  protected void addSupport(@NotNull Module module,
                            @NotNull ModifiableRootModel rootModel,
                            FrameworkVersion frameworkVersion,
                            @Nullable Library library) {
    final GemProjectGenerator gemProjectGenerator = new GemProjectGenerator();

    // The first content root is the directory the gem is generated into; the assert assumes the
    // module has at least one.
    final VirtualFile baseDir = ArrayUtil.getFirstElement(rootModel.getContentRoots());
    assert baseDir != null;
    if (mySettingsHolder == null) {
      LOG.error("No new gem project settings; ");
      return;
    }
    gemProjectGenerator.generateProject(rootModel.getProject(), baseDir, mySettingsHolder, rootModel.getModule());
  }
}
