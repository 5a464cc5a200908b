// Stand-in for the host platform's com.intellij.openapi.roots.ModifiableModelsProvider.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.impl.libraries.LibraryTableImpl;
import com.intellij.openapi.roots.libraries.LibraryTable;

/** Hands out modifiable models of modules and of the application's library table. */
public class ModifiableModelsProvider {
  private static final ModifiableModelsProvider ourInstance = new ModifiableModelsProvider();

  /** Kept for callers that reach the provider through SERVICE.getInstance(). */
  public static final Service SERVICE = new Service();

  public static final class Service {
    public ModifiableModelsProvider getInstance() {
      return ourInstance;
    }
  }

  public static ModifiableModelsProvider getInstance() {
    return ourInstance;
  }

  public ModifiableRootModel getModuleModifiableModel(Module module) {
    return ModuleRootManager.getInstance(module).getModifiableModel();
  }

  public void commitModuleModifiableModel(ModifiableRootModel model) {
    model.commit();
  }

  public void disposeModuleModifiableModel(ModifiableRootModel model) {
    model.dispose();
  }

  /** Drops the changes of a library table's modifiable model: they stay in the model, which is not committed. */
  public void disposeLibraryTableModifiableModel(LibraryTable.ModifiableModel model) {
  }

  public LibraryTable.ModifiableModel getLibraryTableModifiableModel() {
    return LibraryTableImpl.APPLICATION.getModifiableModel();
  }
}
