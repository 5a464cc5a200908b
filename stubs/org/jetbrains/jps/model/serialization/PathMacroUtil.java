// Stand-in for the host platform's org.jetbrains.jps.model.serialization.PathMacroUtil.
package org.jetbrains.jps.model.serialization;

import java.io.File;

public class PathMacroUtil {
  public static final String PROJECT_DIR_MACRO_NAME = "PROJECT_DIR";
  public static final String MODULE_DIR_MACRO_NAME = "MODULE_DIR";
  public static final String DIRECTORY_STORE_NAME = ".idea";

  /** The folder of a module: the one that holds the module file, or the project folder when that is ".idea". */
  public static String getModuleDir(String moduleFilePath) {
    File parent = new File(moduleFilePath).getParentFile();
    if (parent == null) return null;
    if (parent.getName().equals(DIRECTORY_STORE_NAME) && parent.getParentFile() != null) parent = parent.getParentFile();
    return parent.getPath().replace('\\', '/');
  }
}
