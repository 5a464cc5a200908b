// Stand-in for the host platform's com.intellij.openapi.roots.SourceFolder.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import org.jetbrains.jps.model.java.JavaSourceRootType;
import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

/** A source folder of a content entry, with its root type. */
public class SourceFolder {
  private final ContentEntry myContentEntry;
  private final String myUrl;
  private final JpsModuleSourceRootType<?> myRootType;
  private String myPackagePrefix = "";

  SourceFolder(ContentEntry contentEntry, String url, JpsModuleSourceRootType<?> rootType) {
    myContentEntry = contentEntry;
    myUrl = url;
    myRootType = rootType;
  }

  public String getUrl() {
    return myUrl;
  }

  public VirtualFile getFile() {
    return VirtualFileManager.getInstance().findFileByUrl(myUrl);
  }

  public boolean isTestSource() {
    return myRootType.isForTests();
  }

  public JpsModuleSourceRootType<?> getRootType() {
    return myRootType;
  }

  /**
   * The prefix is only stored: this stub has no getPackagePrefix to read it back, unlike the
   * platform's SourceFolder.
   */
  public void setPackagePrefix(String packagePrefix) {
    myPackagePrefix = packagePrefix;
  }

  static JpsModuleSourceRootType<?> type(boolean isTest) {
    return isTest ? JavaSourceRootType.TEST_SOURCE : JavaSourceRootType.SOURCE;
  }
}
