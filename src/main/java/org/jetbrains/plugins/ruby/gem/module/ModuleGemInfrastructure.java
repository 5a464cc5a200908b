/*
 * Installs and resolves a module's gems by passing each request to a gem infrastructure. On every
 * call it picks the first registered extension whose isApplicable accepts the module, or the
 * default if none does; nothing is cached. Requirements come from the module's
 * GemRequirementsHolder, and getModuleRequiredGems resolves them against the SDK's gems with the
 * chosen infrastructure's resolver. updateModuleGemset finds the module's Ruby SDK, installs what
 * is missing, and refreshes the gemset from the install callback.
 */
package org.jetbrains.plugins.ruby.gem.module;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.bundler.BundlerGemInfrastructure;
import org.jetbrains.plugins.ruby.gem.ui.GemUiUtil;
import org.jetbrains.plugins.ruby.gem.util.GemDependencyResolver;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class ModuleGemInfrastructure {
  @NotNull
  private final Module myModule;

  public ModuleGemInfrastructure(@NotNull Module module) {
    myModule = module;
  }

  public GemDependencyResolver getDependencyResolver(Collection<GemInfo> sdkGems, Set<GemDependency> myDeps) {
    return getInfrastructure().getDependencyResolver(myModule, sdkGems, myDeps);
  }

  /**
   * The infrastructure's answer is returned as is, null included; false is always passed as its
   * third argument.
   */
  @Nullable
  public Boolean hasMissingGems(@Nullable Sdk sdk) {
    return getInfrastructure().hasMissingGems(sdk, myModule, false);
  }

  /**
   * The missing set is computed even without an SDK, so the error appears only when something is
   * missing. The callback runs in both branches, so the gemset refresh is never skipped.
   */
  private void installMissing(Sdk sdk, Runnable callback) {
    Set<GemDependency> missingGems = GemUtil.getMissingDependencies(sdk, myModule, getRequirements());
    if (sdk != null) {
      getInfrastructure().runInstall(myModule, sdk, missingGems, callback);
    }
    else {
      if (!missingGems.isEmpty()) {
        GemUiUtil.showNoSdkInstallError(myModule.getProject());
      }
      callback.run();
    }
  }

  public void updateModuleGemset() {
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(myModule);
    installMissing(sdk, () -> {
      // The callback may run after the install has finished, and the module can be disposed by
      // then.
      if (myModule.isDisposed()) return;
      GemManager.updateGemset(myModule);
    });
  }

  @NotNull
  public static ModuleGemInfrastructure getInstance(@NotNull Module module) {
    // Throws NullPointerException when no ModuleGemInfrastructure service is registered for the
    // module.
    return Objects.requireNonNull(ModuleServiceManager.getService(module, ModuleGemInfrastructure.class));
  }

  @NotNull
  private GemInfrastructure getInfrastructure() {
    // The extension scan runs inside a read action. The first applicable extension in registration
    // order wins, even if later ones also apply.
    return ReadAction.compute(
      () -> {
        for (GemInfrastructure infra : GemInfrastructure.EP_NAME.getExtensions()) {
          if (infra.isApplicable(myModule)) {
            return infra;
          }
        }
        return GemInfrastructure.DEFAULT;
      });
  }

  @NotNull
  public Set<GemInfo> getModuleRequiredGems(@NotNull Collection<GemInfo> sdkGems) {
    final Set<GemDependency> requirements = getRequirements();
    final GemDependencyResolver resolver = getDependencyResolver(sdkGems, requirements);

    return resolver.resolveDependencies();
  }

  @NotNull
  public Set<GemDependency> getRequirements() {
    return GemRequirementsHolder.getInstance(myModule).getRequirements();
  }

  @Nullable
  public String getMissingGemMessage() {
    return getInfrastructure().getMissingGemMessage(myModule);
  }

  public boolean isDefaultGemInfrastructure() {
    // Compares identity with the DEFAULT constant, so it is true when no extension accepted the
    // module.
    return getInfrastructure() == GemInfrastructure.DEFAULT;
  }

  public boolean isBundlerGemInfrastrucutre() {
    return getInfrastructure() instanceof BundlerGemInfrastructure;
  }
}
