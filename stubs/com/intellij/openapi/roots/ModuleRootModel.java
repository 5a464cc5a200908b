// Stand-in for the host platform's com.intellij.openapi.roots.ModuleRootModel.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

/** A module's roots: content entries, SDK and dependencies. */
public interface ModuleRootModel {
  Module getModule();

  ContentEntry[] getContentEntries();

  OrderEntry[] getOrderEntries();

  Sdk getSdk();

  boolean isSdkInherited();

  LibraryTable getModuleLibraryTable();

  default VirtualFile[] getContentRoots() {
    List<VirtualFile> result = new ArrayList<>();
    for (ContentEntry entry : getContentEntries()) {
      VirtualFile file = entry.getFile();
      if (file != null) result.add(file);
    }
    return result.toArray(VirtualFile.EMPTY_ARRAY);
  }

  default String[] getContentRootUrls() {
    List<String> result = new ArrayList<>();
    for (ContentEntry entry : getContentEntries()) result.add(entry.getUrl());
    return result.toArray(new String[0]);
  }

  default VirtualFile[] getExcludeRoots() {
    List<VirtualFile> result = new ArrayList<>();
    for (ContentEntry entry : getContentEntries()) result.addAll(List.of(entry.getExcludeFolderFiles()));
    return result.toArray(VirtualFile.EMPTY_ARRAY);
  }

  default String[] getExcludeRootUrls() {
    List<String> result = new ArrayList<>();
    for (ContentEntry entry : getContentEntries()) result.addAll(entry.getExcludeFolderUrls());
    return result.toArray(new String[0]);
  }

  default VirtualFile[] getSourceRoots() {
    return getSourceRoots(true);
  }

  default VirtualFile[] getSourceRoots(boolean includingTests) {
    List<VirtualFile> result = new ArrayList<>();
    for (ContentEntry entry : getContentEntries()) {
      for (SourceFolder folder : entry.getSourceFolders()) {
        VirtualFile file = folder.getFile();
        if (file != null && (includingTests || !folder.isTestSource())) result.add(file);
      }
    }
    return result.toArray(VirtualFile.EMPTY_ARRAY);
  }

  default String[] getSourceRootUrls() {
    List<String> result = new ArrayList<>();
    for (ContentEntry entry : getContentEntries()) {
      for (SourceFolder folder : entry.getSourceFolders()) result.add(folder.getUrl());
    }
    return result.toArray(new String[0]);
  }

  default Module[] getModuleDependencies() {
    List<Module> result = new ArrayList<>();
    for (OrderEntry entry : getOrderEntries()) {
      if (entry instanceof ModuleOrderEntry && ((ModuleOrderEntry)entry).getModule() != null) result.add(((ModuleOrderEntry)entry).getModule());
    }
    return result.toArray(Module.EMPTY_ARRAY);
  }

  default Module[] getDependencies() {
    return getModuleDependencies();
  }

  default String[] getDependencyModuleNames() {
    List<String> result = new ArrayList<>();
    for (OrderEntry entry : getOrderEntries()) {
      if (entry instanceof ModuleOrderEntry) result.add(((ModuleOrderEntry)entry).getModuleName());
    }
    return result.toArray(new String[0]);
  }

  default OrderEnumerator orderEntries() {
    return new OrderEnumerator(this);
  }

  default String getSdkName() {
    Sdk sdk = getSdk();
    return sdk == null ? null : sdk.getName();
  }
}
