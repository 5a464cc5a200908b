// Stand-in for the host platform's com.intellij.openapi.roots.ContentEntry.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** A content root of a module with its source and excluded folders. */
public class ContentEntry {
  private final String myUrl;
  private final List<SourceFolder> mySourceFolders = new ArrayList<>();
  private final List<ExcludeFolder> myExcludeFolders = new ArrayList<>();
  private final List<String> myExcludePatterns = new ArrayList<>();

  public ContentEntry(String url) {
    myUrl = url;
  }

  ContentEntry copy() {
    ContentEntry copy = new ContentEntry(myUrl);
    for (SourceFolder folder : mySourceFolders) copy.mySourceFolders.add(new SourceFolder(copy, folder.getUrl(), folder.getRootType()));
    for (ExcludeFolder folder : myExcludeFolders) copy.myExcludeFolders.add(new ExcludeFolder(folder.getUrl()));
    copy.myExcludePatterns.addAll(myExcludePatterns);
    return copy;
  }

  public String getUrl() {
    return myUrl;
  }

  public VirtualFile getFile() {
    return VirtualFileManager.getInstance().findFileByUrl(myUrl);
  }

  public SourceFolder[] getSourceFolders() {
    return mySourceFolders.toArray(new SourceFolder[0]);
  }

  public List<SourceFolder> getSourceFolders(JpsModuleSourceRootType<?> rootType) {
    List<SourceFolder> result = new ArrayList<>();
    for (SourceFolder folder : mySourceFolders) {
      if (folder.getRootType().equals(rootType)) result.add(folder);
    }
    return result;
  }

  public List<SourceFolder> getSourceFolders(Set<? extends JpsModuleSourceRootType<?>> rootTypes) {
    List<SourceFolder> result = new ArrayList<>();
    for (SourceFolder folder : mySourceFolders) {
      if (rootTypes.contains(folder.getRootType())) result.add(folder);
    }
    return result;
  }

  public VirtualFile[] getSourceFolderFiles() {
    List<VirtualFile> result = new ArrayList<>();
    for (SourceFolder folder : mySourceFolders) {
      VirtualFile file = folder.getFile();
      if (file != null) result.add(file);
    }
    return result.toArray(VirtualFile.EMPTY_ARRAY);
  }

  public ExcludeFolder[] getExcludeFolders() {
    return myExcludeFolders.toArray(new ExcludeFolder[0]);
  }

  public List<String> getExcludeFolderUrls() {
    List<String> result = new ArrayList<>();
    for (ExcludeFolder folder : myExcludeFolders) result.add(folder.getUrl());
    return result;
  }

  public VirtualFile[] getExcludeFolderFiles() {
    List<VirtualFile> result = new ArrayList<>();
    for (ExcludeFolder folder : myExcludeFolders) {
      VirtualFile file = folder.getFile();
      if (file != null) result.add(file);
    }
    return result.toArray(VirtualFile.EMPTY_ARRAY);
  }

  public SourceFolder addSourceFolder(VirtualFile file, boolean isTestSource) {
    return addSourceFolder(file.getUrl(), SourceFolder.type(isTestSource));
  }

  public SourceFolder addSourceFolder(String url, boolean isTestSource) {
    return addSourceFolder(url, SourceFolder.type(isTestSource));
  }

  public <P> SourceFolder addSourceFolder(VirtualFile file, JpsModuleSourceRootType<P> type) {
    return addSourceFolder(file.getUrl(), type);
  }

  public SourceFolder addSourceFolder(String url, JpsModuleSourceRootType<?> type) {
    // Any URL is taken here, unlike the platform, whose entry fails when the folder is not under
    // its own URL or its model is not modifiable.
    SourceFolder folder = new SourceFolder(this, url, type);
    mySourceFolders.add(folder);
    return folder;
  }

  public ExcludeFolder addExcludeFolder(VirtualFile file) {
    return addExcludeFolder(file.getUrl());
  }

  public ExcludeFolder addExcludeFolder(String url) {
    for (ExcludeFolder folder : myExcludeFolders) {
      if (folder.getUrl().equals(url)) return folder;
    }
    ExcludeFolder folder = new ExcludeFolder(url);
    myExcludeFolders.add(folder);
    return folder;
  }

  public void removeExcludeFolder(ExcludeFolder folder) {
    myExcludeFolders.remove(folder);
  }

  public boolean removeExcludeFolder(String url) {
    return myExcludeFolders.removeIf(folder -> folder.getUrl().equals(url));
  }

  public boolean isSynthetic() {
    return false;
  }
}
