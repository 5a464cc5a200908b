// Stand-in for the host platform's com.intellij.ide.impl.ProjectUtil.
package com.intellij.ide.impl;

import java.io.File;

/** Project helpers of the host's frame. */
public final class ProjectUtil {
  private ProjectUtil() {
  }

  /** The folder where new projects go by default. */
  public static String getBaseDir() {
    return System.getProperty("user.home") + File.separator + "RubyProjects";
  }
}
