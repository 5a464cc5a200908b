// Stand-in for the Sass plug-in: org.jetbrains.plugins.sass.extensions.compass.CompassConfigParser.
package org.jetbrains.plugins.sass.extensions.compass;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;

import java.io.File;

/** Reads a Compass config file (config.rb). */
public abstract class CompassConfigParser {
  public abstract CompassConfig parse(VirtualFile file, String importPathsRoot, PsiManager psiManager);

  /** The path made absolute against the root, "/"-separated. */
  protected static String normalizePath(String path, String root) {
    File file = new File(path);
    if (!file.isAbsolute()) file = new File(root, path);
    return file.toPath().normalize().toString().replace(File.separatorChar, '/');
  }
}
