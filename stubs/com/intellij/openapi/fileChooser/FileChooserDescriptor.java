// Stand-in for the host platform's com.intellij.openapi.fileChooser.FileChooserDescriptor.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What a file chooser offers: files or folders, one or many, from which roots, under which title. */
public class FileChooserDescriptor implements Cloneable {
  private final boolean myChooseFiles;
  private final boolean myChooseFolders;
  private final boolean myChooseJars;
  private final boolean myChooseJarsAsFiles;
  private final boolean myChooseJarContents;
  private final boolean myChooseMultiple;
  private final List<VirtualFile> myRoots = new ArrayList<>();
  private String myTitle = "Select Path";
  private String myDescription;
  private boolean myShowFileSystemRoots = true;
  private boolean myTreeRootVisible;
  private boolean myHideIgnored = true;
  private boolean myShowHiddenFiles;
  private com.intellij.openapi.util.Condition<? super VirtualFile> myFileFilter;

  public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars, boolean chooseJarsAsFiles,
                               boolean chooseJarContents, boolean chooseMultiple) {
    myChooseFiles = chooseFiles;
    myChooseFolders = chooseFolders;
    myChooseJars = chooseJars;
    myChooseJarsAsFiles = chooseJarsAsFiles;
    myChooseJarContents = chooseJarContents;
    myChooseMultiple = chooseMultiple;
  }

  public FileChooserDescriptor(FileChooserDescriptor d) {
    this(d.myChooseFiles, d.myChooseFolders, d.myChooseJars, d.myChooseJarsAsFiles, d.myChooseJarContents, d.myChooseMultiple);
    myRoots.addAll(d.myRoots);
    myTitle = d.myTitle;
    myDescription = d.myDescription;
    myShowFileSystemRoots = d.myShowFileSystemRoots;
    myTreeRootVisible = d.myTreeRootVisible;
    myHideIgnored = d.myHideIgnored;
    myShowHiddenFiles = d.myShowHiddenFiles;
    myFileFilter = d.myFileFilter;
  }

  public String getTitle() { return myTitle; }
  public void setTitle(String title) { myTitle = title; }
  public FileChooserDescriptor withTitle(String title) { setTitle(title); return this; }
  public String getDescription() { return myDescription; }
  public void setDescription(String description) { myDescription = description; }

  public List<VirtualFile> getRoots() { return myRoots; }

  public void setRoots(VirtualFile... roots) {
    myRoots.clear();
    for (VirtualFile root : roots) if (root != null) myRoots.add(root);
  }

  public void setRoots(List<VirtualFile> roots) {
    setRoots(roots.toArray(new VirtualFile[0]));
  }

  /** Offers only the files the filter accepts (folders are always offered). */
  public FileChooserDescriptor withFileFilter(com.intellij.openapi.util.Condition<? super VirtualFile> filter) {
    myFileFilter = filter;
    return this;
  }

  /**
   * The jar flags given to the constructor are stored but never read here, so archives are judged
   * like any other file; in the platform class those flags decide whether archives can be picked.
   */
  public boolean isFileSelectable(VirtualFile file) {
    if (file == null) return false;
    if (file.isDirectory()) return myChooseFolders;
    return myChooseFiles && (myFileFilter == null || myFileFilter.value(file));
  }

  public void setShowFileSystemRoots(boolean show) { myShowFileSystemRoots = show; }
  public FileChooserDescriptor withTreeRootVisible(boolean visible) { myTreeRootVisible = visible; return this; }
  public void setHideIgnored(boolean hide) { myHideIgnored = hide; }

  @Override
  public FileChooserDescriptor clone() {
    return new FileChooserDescriptor(this);
  }

  @Override
  public String toString() {
    return myTitle + " (files: " + myChooseFiles + ", folders: " + myChooseFolders + ", multiple: " + myChooseMultiple
           + ", roots: " + Arrays.toString(myRoots.toArray()) + ")";
  }
}
