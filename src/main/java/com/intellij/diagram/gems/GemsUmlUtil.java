/*
 * Static helpers that locate gem models and gem dependencies for the diagram. getModelsFolder
 * finds the app/models directory directly under a gem's root, and getModelFilesFromDirectory
 * collects the Ruby files directly inside it. addRelationInGemModelsMap combines the two to record
 * a gem's top-level classes. getDependentGems resolves each declared dependency of a gem against a
 * given gem set.
 */
package com.intellij.diagram.gems;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;

public class GemsUmlUtil {

  /**
   * Keeps the text before the first space. Example: "foo 1.2 (ruby)" gives "foo".
   */
  public static String getExactGemName(String libraryName) {
    int spacePos = libraryName.indexOf(" ");
    // a library name without a space is taken whole
    if (spacePos < 0) return libraryName;
    return libraryName.substring(0, spacePos);
  }

  @Nullable
  public static VirtualFile getModelsFolder(GemInfo gem) {
    // A gem with no file, or without an app child holding a models child, yields null; the first
    // models folder found under an app child is returned.
    VirtualFile gemFile = gem.getFile();
    if (gemFile == null) return null;
    VirtualFile[] children = gemFile.getChildren();
    for (VirtualFile child : children) {
      if (child.getName().equals("app")) {
        for (VirtualFile subFolder : child.getChildren()) {
          if (subFolder.getName().equals("models")) {
            return subFolder;
          }
        }
      }
    }
    return null;
  }

  public static Set<GemInfo> getDependentGems(GemInfo gem, Set<GemInfo> sdkGems) {
    Set<GemInfo> dependentGems = new HashSet<>();
    GemDependency[] dependencies = gem.getDependencies();
    for (GemDependency dependency : dependencies) {
      // Dependencies with no match in sdkGems are skipped, and a gem matched more than once
      // appears once in the set.
      GemInfo g = GemSearchUtil.findGem(sdkGems, dependency);
      if (g != null) {
        dependentGems.add(g);
      }
    }
    return dependentGems;
  }

  /**
   * Collects the resolved dependencies of every gem in sdkGems, that is, each gem that some gem in
   * the set depends on.
   */
  public static Set<GemInfo> getMajorGems(GemInfo gem, Set<GemInfo> sdkGems) {
    Set<GemInfo> majorGems = new HashSet<>();
    for (GemInfo sdkGem : sdkGems) {
      for (GemDependency dependency : sdkGem.getDependencies()) {
        majorGems.add(GemSearchUtil.findGem(sdkGems, dependency));
      }
    }
    return majorGems;
  }


  public static Set<RFile> getModelFilesFromDirectory(VirtualFile modelDir, Project project) {
    Set<RFile> files = new HashSet<>();
    PsiManager psiManager = PsiManager.getInstance(project);
    // A path that is not a directory gives an empty set; subdirectories are not searched, and
    // children that are not Ruby files are skipped.
    if (modelDir.isDirectory()) {
      VirtualFile[] children = modelDir.getChildren();
      for (VirtualFile child : children) {
        PsiFile file = psiManager.findFile(child);
        if (file instanceof RFile) {
          files.add((RFile)file);
        }
      }
    }
    return files;
  }

  public static void addRelationInGemModelsMap(@NotNull Map<GemInfo, Set<RClass>> map, @NotNull GemInfo gem, @NotNull Project project) {
    VirtualFile modelsDirectory = getModelsFolder(gem);
    if (modelsDirectory != null) {
      Set<RFile> modelFiles = getModelFilesFromDirectory(modelsDirectory, project);
      // A gem whose models folder holds no Ruby files gets no entry, while one whose files declare
      // no top-level class gets an empty set; an existing entry for the gem is replaced.
      if (!modelFiles.isEmpty()) {
        Set<RClass> classes = new HashSet<>();
        for (RFile modelFile : modelFiles) {
          classes.addAll(RContainerUtil.getTopLevelClasses(modelFile));
        }
        map.put(gem, classes);
      }
    }
  }
}
