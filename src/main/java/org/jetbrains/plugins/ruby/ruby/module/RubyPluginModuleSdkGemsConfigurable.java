/*
 * Gives the module SDK and gems settings page a view of Ruby SDKs taken from the Project Structure
 * dialog's SDK model. Listing, adding and removing SDKs therefore work on that editable model
 * rather than through the superclass defaults.
 */
package org.jetbrains.plugins.ruby.ruby.module;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ui.configuration.ProjectStructureConfigurable;
import com.intellij.openapi.roots.ui.configuration.projectRoot.ProjectSdksModel;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Condition;
import com.intellij.util.Consumer;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.ui.RubyModuleSdkGemsConfigurable;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

public class RubyPluginModuleSdkGemsConfigurable extends RubyModuleSdkGemsConfigurable {
  /**
   * Field initializers run after the superclass constructor, so getProject() here relies on state
   * that the superclass constructor has already set.
   */
  private final ProjectSdksModel mySdksModel = ProjectStructureConfigurable.getInstance(getProject()).getProjectJdksModel();

  public RubyPluginModuleSdkGemsConfigurable(@NotNull final Module module,
                                             @NotNull final Computable<? extends ModifiableRootModel> modelComputable,
                                             @NotNull final Consumer<? super Sdk> setSdkConsumer) {
    super(module, modelComputable, setSdkConsumer);
  }

  @NotNull
  @Override
  protected Collection<Sdk> getAllRubySdks() {
    // Without a Project Structure SDK model, the listing falls back to the superclass's own
    // lookup.
    if (mySdksModel == null) {
      return super.getAllRubySdks();
    }

    final Collection<Sdk> sdks = mySdksModel.getProjectSdks().values();
    return ContainerUtil.filter(sdks, new Condition<Sdk>() {
      @Override
      public boolean value(final Sdk sdk) {
        // Keeps only SDKs whose type is a RubySdkType, dropping other SDKs from the project model.
        return sdk.getSdkType() instanceof RubySdkType;
      }
    });
  }

  @Override
  protected void removeSdk(@NotNull final Sdk sdk) {
    mySdksModel.removeSdk(sdk);
  }

  @Override
  protected void addSdk(@NotNull Sdk sdk) {
    mySdksModel.addSdk(sdk);
  }

  @Override
  protected void addSdkInPlugin(@NotNull Sdk sdk) {
    // In this configurable, adding an SDK from the plugin goes to the same SDK model as a regular
    // add.
    addSdk(sdk);
  }
}
