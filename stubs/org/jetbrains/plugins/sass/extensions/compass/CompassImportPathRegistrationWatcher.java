// Stand-in for the Sass plug-in: org.jetbrains.plugins.sass.extensions.compass.CompassImportPathRegistrationWatcher.
package org.jetbrains.plugins.sass.extensions.compass;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;

import java.util.List;

/** Keeps a module's Compass import paths as its config file sets them. */
public class CompassImportPathRegistrationWatcher {
  private final Module myModule;
  private final CompassConfigParser myParser;
  private CompassConfig myConfig = CompassConfig.EMPTY_COMPASS_CONFIG;

  public CompassImportPathRegistrationWatcher(Module module, CompassConfigParser parser) {
    myModule = module;
    myParser = parser;
  }

  public Module getModule() {
    return myModule;
  }

  /** Reads the config file again, relative paths taken against the root. */
  public List<String> update(VirtualFile configFile, String importPathsRoot, PsiManager psiManager) {
    myConfig = myParser.parse(configFile, importPathsRoot, psiManager);
    return myConfig.getImportPaths();
  }

  public List<String> getImportPaths() {
    return myConfig.getImportPaths();
  }
}
