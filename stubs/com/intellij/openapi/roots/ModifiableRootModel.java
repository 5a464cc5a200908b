// Stand-in for the host platform's com.intellij.openapi.roots.ModifiableRootModel.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.vfs.VirtualFile;

/** A copy of a module's roots that can be changed; commit writes it back and tells the roots listeners. */
public class ModifiableRootModel implements ModuleRootModel {
  private final ModuleRootManager myManager;
  private final RootModelData myData;
  private boolean myDisposed;
  private boolean myChanged;

  ModifiableRootModel(ModuleRootManager manager, RootModelData data) {
    myManager = manager;
    myData = data;
  }

  @Override
  public Module getModule() {
    return myManager.getModule();
  }

  public Project getProject() {
    return getModule().getProject();
  }

  @Override
  public ContentEntry[] getContentEntries() {
    return myData.myContentEntries.toArray(new ContentEntry[0]);
  }

  @Override
  public OrderEntry[] getOrderEntries() {
    return myData.orderEntries();
  }

  @Override
  public Sdk getSdk() {
    return myData.sdk();
  }

  @Override
  public boolean isSdkInherited() {
    return myData.mySdkInherited;
  }

  @Override
  public LibraryTable getModuleLibraryTable() {
    return myData.myModuleLibraries;
  }

  public ContentEntry addContentEntry(VirtualFile root) {
    return addContentEntry(root.getUrl());
  }

  public ContentEntry addContentEntry(String url) {
    for (ContentEntry entry : myData.myContentEntries) {
      if (entry.getUrl().equals(url)) return entry;
    }
    ContentEntry entry = new ContentEntry(url);
    myData.myContentEntries.add(entry);
    myChanged = true;
    return entry;
  }

  public void clear() {
    myData.myContentEntries.clear();
    myData.myLibraries.clear();
    myData.myModuleNames.clear();
    myChanged = true;
  }

  public void setSdk(Sdk sdk) {
    myData.mySdk = sdk;
    myData.mySdkInherited = false;
    myChanged = true;
  }

  public void inheritSdk() {
    myData.mySdk = null;
    myData.mySdkInherited = true;
    myChanged = true;
  }

  /**
   * Unlike the platform, which adds a new library entry on every call, a library already listed is
   * not added again here, and the entry already there is returned.
   */
  public LibraryOrderEntry addLibraryEntry(Library library) {
    if (!myData.myLibraries.contains(library)) myData.myLibraries.add(library);
    myChanged = true;
    for (OrderEntry entry : getOrderEntries()) {
      if (entry instanceof LibraryOrderEntry && ((LibraryOrderEntry)entry).getLibrary() == library) return (LibraryOrderEntry)entry;
    }
    return null;
  }

  public ModuleOrderEntry addModuleOrderEntry(Module module) {
    if (!myData.myModuleNames.contains(module.getName())) myData.myModuleNames.add(module.getName());
    myChanged = true;
    for (OrderEntry entry : getOrderEntries()) {
      if (entry instanceof ModuleOrderEntry && ((ModuleOrderEntry)entry).getModuleName().equals(module.getName())) return (ModuleOrderEntry)entry;
    }
    return null;
  }

  public void removeOrderEntry(OrderEntry entry) {
    if (entry instanceof LibraryOrderEntry) {
      Library library = ((LibraryOrderEntry)entry).getLibrary();
      if (((LibraryOrderEntry)entry).isModuleLevel()) myData.myModuleLibraries.removeLibrary(library);
      else myData.myLibraries.remove(library);
    }
    else if (entry instanceof ModuleOrderEntry) {
      myData.myModuleNames.remove(((ModuleOrderEntry)entry).getModuleName());
    }
    myChanged = true;
  }

  /**
   * Here this turns true after any changing call, even one that changed nothing, such as adding a
   * library already listed; the platform compares the model with the committed roots.
   */
  public boolean isChanged() {
    return myChanged;
  }

  public boolean isWritable() {
    return !myDisposed;
  }

  /**
   * Here commit needs no write action and still runs on a disposed model, unlike the platform,
   * which asserts write access and that the model is writable.
   */
  public void commit() {
    myManager.commit(myData);
    myDisposed = true;
  }

  public void dispose() {
    myDisposed = true;
  }

  public boolean isDisposed() {
    return myDisposed;
  }
}
