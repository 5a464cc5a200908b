// Stand-in for the host platform's com.intellij.openapi.roots.ExcludeFolder.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

/** A folder of a content entry that is not part of the module's content. */
public class ExcludeFolder {
  private final String myUrl;

  ExcludeFolder(String url) {
    myUrl = url;
  }

  public String getUrl() {
    return myUrl;
  }

  public VirtualFile getFile() {
    return VirtualFileManager.getInstance().findFileByUrl(myUrl);
  }
}
