/*
 * Finds Ruby content roots while the IDE imports a project from existing sources. The importer
 * walks the directory tree and calls detectRoots once per directory. A directory becomes a root as
 * soon as one child looks like Ruby code or build setup, and its subtree is then not scanned
 * further. setupProjectStructure then hands the collected roots to the builder, which makes
 * modules from them.
 */
package org.jetbrains.plugins.ruby.ruby.module;

import com.intellij.ide.util.importProject.ProjectDescriptor;
import com.intellij.ide.util.projectWizard.importSources.DetectedContentRoot;
import com.intellij.ide.util.projectWizard.importSources.DetectedProjectRoot;
import com.intellij.ide.util.projectWizard.importSources.ProjectFromSourcesBuilder;
import com.intellij.ide.util.projectWizard.importSources.ProjectStructureDetector;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.module.WebModuleTypeBase;
import com.intellij.openapi.util.io.FileUtilRt;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;

public class RubyProjectStructureDetector extends ProjectStructureDetector {
  @NotNull
  @Override
  public DirectoryProcessingResult detectRoots(@NotNull File dir, @NotNull File[] children, @NotNull File base, @NotNull List<DetectedProjectRoot> result) {
    // A directory named node_modules is not searched, nor are any of its subdirectories.
    if ("node_modules".equals(dir.getName())) {
      return DirectoryProcessingResult.SKIP_CHILDREN;
    }
    // The first matching child ends the scan, so a directory is added at most once however many
    // Ruby files it holds.
    for (File child : children) {
      final String name = child.getName();
      // Matches a .rb extension, any name accepted by BundlerUtil as a Gemfile, or exactly
      // "Capfile".
      if (FileUtilRt.extensionEquals(name, "rb") || BundlerUtil.isGemfileName(name) || "Capfile".equals(name)) {
        // The root is tagged with the Ruby module type and type name "Ruby", and the web module
        // type is passed as the extra module type array.
        result.add(new DetectedContentRoot(dir, "Ruby", RubyModuleType.getInstance(), new ModuleType[]{WebModuleTypeBase.getInstance()}));
        // Skipping children stops nested directories inside a detected root from becoming roots of
        // their own.
        return DirectoryProcessingResult.SKIP_CHILDREN;
      }
    }
    return DirectoryProcessingResult.PROCESS_CHILDREN;
  }

  @Override
  public void setupProjectStructure(@NotNull Collection<DetectedProjectRoot> roots, @NotNull ProjectDescriptor projectDescriptor, @NotNull ProjectFromSourcesBuilder builder) {
    builder.setupModulesByContentRoots(projectDescriptor, roots);
  }
}
