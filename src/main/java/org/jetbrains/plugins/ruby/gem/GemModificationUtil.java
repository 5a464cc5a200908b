/*
 * Thin static wrappers that fetch the ModifiableModelsProvider service on every call and forward
 * to it. A model taken from one of the getters is expected to be ended by the matching commit or
 * dispose wrapper.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModifiableModelsProvider;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.libraries.LibraryTable;

import org.jetbrains.annotations.NotNull;

public class GemModificationUtil {
  private GemModificationUtil() {
  }

  /**
   * The returned model is not committed; commitModuleModifiableModel or
   * disposeModuleModifiableModel must be called on it afterwards.
   */
  public static ModifiableRootModel getModuleModifiableModel(@NotNull Module module) {
    final ModifiableModelsProvider modifiableModelsProvider = getProvider();
    return modifiableModelsProvider.getModuleModifiableModel(module);
  }

  private static ModifiableModelsProvider getProvider() {
    return ModifiableModelsProvider.SERVICE.getInstance();
  }

  public static void commitModuleModifiableModel(ModifiableRootModel model) {
    final ModifiableModelsProvider modifiableModelsProvider = getProvider();
    modifiableModelsProvider.commitModuleModifiableModel(model);
  }

  /**
   * The returned library table model must later be released through
   * disposeLibraryTableModifiableModel; no commit wrapper for it is provided here.
   */
  public static LibraryTable.ModifiableModel getLibraryTableModifiableModel() {
    final ModifiableModelsProvider modifiableModelsProvider = getProvider();
    return modifiableModelsProvider.getLibraryTableModifiableModel();
  }

  public static void disposeModuleModifiableModel(ModifiableRootModel model) {
    final ModifiableModelsProvider modifiableModelsProvider = getProvider();
    modifiableModelsProvider.disposeModuleModifiableModel(model);
  }

  public static void disposeLibraryTableModifiableModel(LibraryTable.ModifiableModel rubyGemsLibraryTable) {
    final ModifiableModelsProvider modifiableModelsProvider = getProvider();
    modifiableModelsProvider.disposeLibraryTableModifiableModel(rubyGemsLibraryTable);
  }
}
