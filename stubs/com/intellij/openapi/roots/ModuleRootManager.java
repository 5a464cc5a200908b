// Stand-in for the host platform's com.intellij.openapi.roots.ModuleRootManager.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.impl.libraries.LibraryTableImpl;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.vfs.VfsUtilCore;

/** A module's roots. The module of a project folder starts with that folder as its content root. */
public class ModuleRootManager implements ModuleRootModel {
  private final Module myModule;
  private final RootModelData myData;

  public ModuleRootManager(Module module) {
    myModule = module;
    myData = new RootModelData(module, new LibraryTableImpl("module"));
    String base = module.getProject().getBasePath();
    if (base != null && module.getName().equals(module.getProject().getName())) {
      myData.myContentEntries.add(new ContentEntry(VfsUtilCore.pathToUrl(base)));
    }
  }

  public static ModuleRootManager getInstance(Module module) {
    return module.getService(ModuleRootManager.class);
  }

  RootModelData data() {
    return myData;
  }

  @Override
  public Module getModule() {
    return myModule;
  }

  @Override
  public synchronized ContentEntry[] getContentEntries() {
    return myData.myContentEntries.toArray(new ContentEntry[0]);
  }

  @Override
  public synchronized OrderEntry[] getOrderEntries() {
    return myData.orderEntries();
  }

  @Override
  public synchronized Sdk getSdk() {
    return myData.sdk();
  }

  @Override
  public synchronized boolean isSdkInherited() {
    return myData.mySdkInherited;
  }

  @Override
  public LibraryTable getModuleLibraryTable() {
    return myData.myModuleLibraries;
  }

  /**
   * Here each call builds a new index, so its cached lookups are not shared between calls; the
   * platform keeps one index per module.
   */
  public ModuleFileIndex getFileIndex() {
    return new ModuleFileIndex(myModule);
  }

  public synchronized ModifiableRootModel getModifiableModel() {
    return new ModifiableRootModel(this, myData.copy());
  }

  synchronized void commit(RootModelData data) {
    ProjectRootManager.getInstance(myModule.getProject()).makeRootsChange(() -> {
      synchronized (this) {
        data.copyTo(myData);
      }
    });
  }
}
