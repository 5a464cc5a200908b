// Stand-in for the host platform's com.intellij.ide.scratch.ScratchUtil.
package com.intellij.ide.scratch;

import com.intellij.openapi.vfs.VirtualFile;

/** Scratch files: files kept outside the project, in the host's scratches folder. */
public final class ScratchUtil {
  /** The folder of scratch files, under the host's configuration folder. */
  public static final String SCRATCHES_PATH = System.getProperty("user.home") + "/.standin/scratches";

  private ScratchUtil() {
  }

  public static boolean isScratch(VirtualFile file) {
    return file != null && file.getPath().startsWith(SCRATCHES_PATH + "/");
  }
}
