// Stand-in for the host platform's com.intellij.openapi.roots.ModuleRootModificationUtil.
package com.intellij.openapi.roots;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.Consumer;

public class ModuleRootModificationUtil {
  /** Changes a module's roots through a modifiable model, committed in a write action. */
  public static void updateModel(Module module, Consumer<? super ModifiableRootModel> task) {
    ModifiableRootModel model = ModuleRootManager.getInstance(module).getModifiableModel();
    try {
      task.consume(model);
      ApplicationManager.getApplication().runWriteAction(model::commit);
    }
    finally {
      if (!model.isDisposed()) model.dispose();
    }
  }

  public static void setModuleSdk(Module module, Sdk sdk) {
    updateModel(module, model -> model.setSdk(sdk));
  }

  public static void setSdkInherited(Module module) {
    updateModel(module, ModifiableRootModel::inheritSdk);
  }
}
