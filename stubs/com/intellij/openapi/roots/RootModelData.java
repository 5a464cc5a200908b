// Stand-in for the host platform: the data behind a module's roots, shared by its manager and its modifiable models.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.impl.libraries.LibraryTableImpl;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

/** Content entries, SDK, module libraries and dependencies on other modules and application libraries. */
final class RootModelData {
  final Module myModule;
  final List<ContentEntry> myContentEntries = new ArrayList<>();
  Sdk mySdk;
  boolean mySdkInherited = true;
  final LibraryTableImpl myModuleLibraries;
  final List<Library> myLibraries = new ArrayList<>();
  final List<String> myModuleNames = new ArrayList<>();
  final java.util.Map<Object, DependencyScope> myScopes = new java.util.HashMap<>();
  final java.util.Set<Object> myExported = new java.util.HashSet<>();

  RootModelData(Module module, LibraryTableImpl moduleLibraries) {
    myModule = module;
    myModuleLibraries = moduleLibraries;
  }

  RootModelData copy() {
    RootModelData copy = new RootModelData(myModule, myModuleLibraries);
    copyTo(copy);
    return copy;
  }

  void copyTo(RootModelData target) {
    target.myContentEntries.clear();
    for (ContentEntry entry : myContentEntries) target.myContentEntries.add(entry.copy());
    target.mySdk = mySdk;
    target.mySdkInherited = mySdkInherited;
    target.myLibraries.clear();
    target.myLibraries.addAll(myLibraries);
    target.myModuleNames.clear();
    target.myModuleNames.addAll(myModuleNames);
    target.myScopes.clear();
    target.myScopes.putAll(myScopes);
    target.myExported.clear();
    target.myExported.addAll(myExported);
  }

  Sdk sdk() {
    return mySdkInherited ? ProjectRootManager.getInstance(myModule.getProject()).getProjectSdk() : mySdk;
  }

  /**
   * Entries come in a fixed order here: the SDK if there is one, then module source, module
   * dependencies, module libraries and other libraries. In the platform, a module keeps its order
   * entries in the order it stores them, and users can rearrange that order.
   */
  OrderEntry[] orderEntries() {
    List<OrderEntry> result = new ArrayList<>();
    Sdk sdk = sdk();
    if (sdk != null) result.add(new OrderEntries.Jdk(myModule, sdk));
    result.add(new OrderEntries.ModuleSource(myModule, this));
    for (String name : myModuleNames) result.add(new OrderEntries.ModuleDependency(myModule, name, this));
    for (Library library : myModuleLibraries.getLibraries()) result.add(new OrderEntries.LibraryEntry(myModule, library, true, this));
    for (Library library : myLibraries) result.add(new OrderEntries.LibraryEntry(myModule, library, false, this));
    return result.toArray(OrderEntry.EMPTY_ARRAY);
  }

  /** The modules named in this model's dependencies. */
  Module findModule(String name) {
    return ModuleManager.getInstance(myModule.getProject()).findModuleByName(name);
  }

  static VirtualFile[] files(Library library, OrderRootType type) {
    return library.getFiles(type);
  }
}
