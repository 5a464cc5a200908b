// Stand-in for the host platform: the kinds of order entries of a module.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

final class OrderEntries {
  private OrderEntries() {
  }

  abstract static class Base implements OrderEntry {
    final Module myOwner;

    Base(Module owner) {
      myOwner = owner;
    }

    @Override
    public Module getOwnerModule() {
      return myOwner;
    }

    @Override
    public boolean isValid() {
      return !myOwner.isDisposed();
    }

    @Override
    public String toString() {
      return getPresentableName();
    }
  }

  static final class Jdk extends Base implements JdkOrderEntry {
    private final Sdk mySdk;

    Jdk(Module owner, Sdk sdk) {
      super(owner);
      mySdk = sdk;
    }

    @Override
    public Sdk getJdk() {
      return mySdk;
    }

    @Override
    public String getJdkName() {
      return mySdk.getName();
    }

    @Override
    public VirtualFile[] getFiles(OrderRootType type) {
      return mySdk.getRootProvider().getFiles(type);
    }

    @Override
    public String[] getUrls(OrderRootType rootType) {
      return mySdk.getRootProvider().getUrls(rootType);
    }

    @Override
    public String getPresentableName() {
      return "< " + mySdk.getName() + " >";
    }
  }

  static final class ModuleSource extends Base implements ModuleSourceOrderEntry {
    private final RootModelData myData;

    ModuleSource(Module owner, RootModelData data) {
      super(owner);
      myData = data;
    }

    @Override
    public VirtualFile[] getFiles(OrderRootType type) {
      if (type != OrderRootType.SOURCES) return VirtualFile.EMPTY_ARRAY;
      List<VirtualFile> result = new ArrayList<>();
      for (ContentEntry entry : myData.myContentEntries) result.addAll(List.of(entry.getSourceFolderFiles()));
      return result.toArray(VirtualFile.EMPTY_ARRAY);
    }

    @Override
    public String[] getUrls(OrderRootType rootType) {
      List<String> result = new ArrayList<>();
      for (VirtualFile file : getFiles(rootType)) result.add(file.getUrl());
      return result.toArray(new String[0]);
    }

    @Override
    public String getPresentableName() {
      return "<Module source>";
    }
  }

  static final class ModuleDependency extends Base implements ModuleOrderEntry {
    private final String myName;
    private final RootModelData myData;

    ModuleDependency(Module owner, String name, RootModelData data) {
      super(owner);
      myName = name;
      myData = data;
    }

    @Override
    public Module getModule() {
      return ModuleManager.getInstance(myOwner.getProject()).findModuleByName(myName);
    }

    @Override
    public String getModuleName() {
      return myName;
    }

    /**
     * Here every root type gives the dependency's source roots, where the platform picks the roots
     * by type.
     */
    @Override
    public VirtualFile[] getFiles(OrderRootType type) {
      Module module = getModule();
      return module == null ? VirtualFile.EMPTY_ARRAY : ModuleRootManager.getInstance(module).getSourceRoots();
    }

    @Override
    public String[] getUrls(OrderRootType rootType) {
      List<String> result = new ArrayList<>();
      for (VirtualFile file : getFiles(rootType)) result.add(file.getUrl());
      return result.toArray(new String[0]);
    }

    @Override
    public String getPresentableName() {
      return myName;
    }

    private Object key() {
      return myName;
    }

    @Override
    public boolean isExported() {
      return myData.myExported.contains(key());
    }

    /**
     * Here exported flags and scopes go straight into the data the entry was built on, so on an
     * entry of a committed model they take effect at once, with no roots event; the platform lets
     * only a modifiable model's entries be changed.
     */
    @Override
    public void setExported(boolean value) {
      if (value) myData.myExported.add(key());
      else myData.myExported.remove(key());
    }

    @Override
    public DependencyScope getScope() {
      return myData.myScopes.getOrDefault(key(), DependencyScope.COMPILE);
    }

    @Override
    public void setScope(DependencyScope scope) {
      myData.myScopes.put(key(), scope);
    }
  }

  static final class LibraryEntry extends Base implements LibraryOrderEntry {
    private final Library myLibrary;
    private final boolean myModuleLevel;
    private final RootModelData myData;

    LibraryEntry(Module owner, Library library, boolean moduleLevel, RootModelData data) {
      super(owner);
      myLibrary = library;
      myModuleLevel = moduleLevel;
      myData = data;
    }

    @Override
    public Library getLibrary() {
      return myLibrary;
    }

    @Override
    public String getLibraryName() {
      return myLibrary.getName();
    }

    /**
     * Here a library that is not module-level always reads as application-level, where the
     * platform gives the level of its own table, which can also be project.
     */
    @Override
    public String getLibraryLevel() {
      return myModuleLevel ? "module" : "application";
    }

    @Override
    public boolean isModuleLevel() {
      return myModuleLevel;
    }

    @Override
    public VirtualFile[] getRootFiles(OrderRootType type) {
      return myLibrary.getFiles(type);
    }

    @Override
    public String[] getRootUrls(OrderRootType type) {
      return myLibrary.getUrls(type);
    }

    @Override
    public VirtualFile[] getFiles(OrderRootType type) {
      return myLibrary.getFiles(type);
    }

    @Override
    public String[] getUrls(OrderRootType rootType) {
      return myLibrary.getUrls(rootType);
    }

    @Override
    public String getPresentableName() {
      return String.valueOf(myLibrary.getName());
    }

    private Object key() {
      return myLibrary;
    }

    @Override
    public boolean isExported() {
      return myData.myExported.contains(key());
    }

    @Override
    public void setExported(boolean value) {
      if (value) myData.myExported.add(key());
      else myData.myExported.remove(key());
    }

    @Override
    public DependencyScope getScope() {
      return myData.myScopes.getOrDefault(key(), DependencyScope.COMPILE);
    }

    @Override
    public void setScope(DependencyScope scope) {
      myData.myScopes.put(key(), scope);
    }
  }
}
