/*
 * Describes a gem project backed by an IDE module, finding its gemspec, its built .gem files and
 * its lib directory. Instances come only from fromModule, which rejects null and non-gem modules.
 * The gemspec is looked up once at construction and kept, while built gems are rescanned on every
 * call. Only direct children of each content root are searched, not subfolders.
 */
package org.jetbrains.plugins.ruby.gem.application;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemUtil;

public class GemApp {
  private final Module myModule;
  private final VirtualFile myGemspecFile;

  private GemApp(@NotNull Module module) {
    myModule = module;
    // Runs once, so a gemspec created after construction is not seen by this instance.
    myGemspecFile = findGemspecFile();
  }

  @Nullable
  private VirtualFile findGemspecFile() {
    // When several gemspecs exist, the first one met in content-root and child order is returned.
    for (VirtualFile root : ModuleRootManager.getInstance(myModule).getContentRoots()) {
      for (VirtualFile file : root.getChildren()) {
        String ext = file.getExtension();
        if (ext != null && "gemspec".equals(ext)) {
          return file;
        }
      }
    }
    return null;
  }

  @Nullable
  public BuiltGem findLastBuiltGem() {
    final List<BuiltGem> gems = findBuiltGems();
    if (!gems.isEmpty()) {
      // Sorting ascending by version puts the highest version last, e.g. 0.9.0, 1.0.0, 1.10.0
      // yields 1.10.0.
      Collections.sort(gems);
      return gems.get(gems.size() - 1);
    }
    return null;
  }

  public List<BuiltGem> findBuiltGems() {
    final List<BuiltGem> builtGems = new ArrayList<>();
    for (VirtualFile root : ModuleRootManager.getInstance(myModule).getContentRoots()) {
      for (VirtualFile file : root.getChildren()) {
        final String ext = file.getExtension();
        // Comparing from the literal side also handles files with no extension, whose extension is
        // null.
        if ("gem".equals(ext)) {
          builtGems.add(new BuiltGem(file));
        }
      }
    }
    return builtGems;
  }

  @Nullable
  public VirtualFile getGemspecFile() {
    return myGemspecFile;
  }

  @Nullable
  public static GemApp fromModule(@Nullable Module module) {
    if (module != null && GemUtil.isGemModule(module)) {
      return new GemApp(module);
    }
    return null;
  }

  /**
   * Returns null when the base directory cannot be derived or has no lib child.
   */
  public String getLibPath() {
    final VirtualFile baseDir = getBaseDir(myModule);
    final VirtualFile libDir = baseDir != null ? baseDir.findChild("lib") : null;
    return libDir != null ? libDir.getPath() : null;
  }

  private static VirtualFile getBaseDir(@NotNull Module module) {
    final VirtualFile moduleFile = module.getModuleFile();
    // The base directory is the module file's grandparent, e.g. /proj/.idea/app.iml gives /proj.
    return (moduleFile == null || moduleFile.getParent() == null) ? null : moduleFile.getParent().getParent();
  }
}
