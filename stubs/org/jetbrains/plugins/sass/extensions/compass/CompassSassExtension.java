// Stand-in for the Sass plug-in: org.jetbrains.plugins.sass.extensions.compass.CompassSassExtension.
package org.jetbrains.plugins.sass.extensions.compass;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.plugins.sass.extensions.SassExtension;
import org.jetbrains.plugins.sass.extensions.SassExtensionFunctionInfo;

import java.util.Collection;
import java.util.Collections;

/** The Compass framework as a Sass extension. */
public abstract class CompassSassExtension extends SassExtension {
  @Override
  public String getName() {
    return "compass";
  }

  @Override
  public Collection<SassExtensionFunctionInfo> getCustomFunctions() {
    // Always empty here, so no Compass function completes or resolves; the plug-in's extension
    // lists them.
    return Collections.emptyList();
  }

  @Override
  public SassExtensionFunctionInfo findCustomFunctionByName(String name) {
    return null;
  }

  @Override
  public Collection<? extends VirtualFile> getStylesheetsRoots(Module module) {
    return Collections.emptyList();
  }
}
