// Stand-in for the Sass plug-in: org.jetbrains.plugins.sass.extensions.SassExtension.
package org.jetbrains.plugins.sass.extensions;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Something that adds functions and stylesheet roots to Sass, such as a gem or Compass. */
public abstract class SassExtension {
  public static final ExtensionPointName<SassExtension> EXTENSION_POINT_NAME = ExtensionPointName.create("org.jetbrains.plugins.sass.extension");

  public abstract String getName();

  protected abstract boolean isAvailableInModule(Module module);

  public abstract Collection<SassExtensionFunctionInfo> getCustomFunctions();

  public abstract SassExtensionFunctionInfo findCustomFunctionByName(String name);

  public abstract Collection<? extends VirtualFile> getStylesheetsRoots(Module module);

  /** The Ruby modules whose methods are Sass functions of this extension. */
  public Collection<String> getRubyModulesWithFunctionExtensions() {
    return Collections.emptyList();
  }

  /** The stylesheet roots (where @import looks besides the file's folder) of the registered extensions available in the module. */
  public static Set<VirtualFile> getStylesheetsRootsInModule(Module module) {
    Set<VirtualFile> result = new LinkedHashSet<>();
    for (SassExtension extension : EXTENSION_POINT_NAME.getExtensionList()) {
      if (extension.isAvailableInModule(module)) result.addAll(extension.getStylesheetsRoots(module));
    }
    return result;
  }

  /** The Ruby modules of all registered extensions whose methods are Sass functions. */
  public static Set<String> getAppropriateRubyModules() {
    Set<String> result = new LinkedHashSet<>();
    for (SassExtension extension : EXTENSION_POINT_NAME.getExtensionList()) {
      result.addAll(extension.getRubyModulesWithFunctionExtensions());
    }
    return result;
  }
}
