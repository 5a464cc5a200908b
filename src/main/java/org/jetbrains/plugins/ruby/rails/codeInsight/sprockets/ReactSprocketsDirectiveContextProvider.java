/*
 * Adds the build folder of the react-source gem as an extra Sprockets directive context for a
 * module. It also filters completion so that, of that folder's entries, only react.js is offered.
 * Both methods locate the folder afresh through the gem lookup. Modules without the gem get no
 * extra context and a filter that lets everything pass.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;

public class ReactSprocketsDirectiveContextProvider implements SprocketsDirectiveContextProvider {
  @NotNull
  @Override
  public Collection<? extends PsiFileSystemItem> getExtraContexts(@NotNull Module module) {
    VirtualFile buildFile = findReactGemBuildFile(module);

    return buildFile != null
                                               ? Collections.singletonList(PsiManager.getInstance(module.getProject()).findDirectory(buildFile))
                                               : Collections.emptyList();
  }

  @NotNull
  @Override
  public Condition<PsiFileSystemItem> getCompletionFilter(@NotNull Module module) {
    Condition<PsiFileSystemItem> result = item -> {
      // The gem lookup runs on every filter call rather than once, so each check sees the gem as
      // it is at that moment.
      VirtualFile buildFile = findReactGemBuildFile(module);
      VirtualFile buildFileChild = buildFile != null ? buildFile.findChild(item.getName()) : null;
      // Items with no same-named child in the build folder pass. A same-named child passes only if
      // it is react.js, so an item named like another build file is hidden.
      return buildFileChild == null || "react.js".equals(buildFileChild.getName());
    };
    return result;
  }

  @Nullable
  private static VirtualFile findReactGemBuildFile(@NotNull Module module) {
    GemInfo reactSourceGem = GemManager.findGem(module, "react-source");
    VirtualFile gemFolder = reactSourceGem != null ? reactSourceGem.getFile() : null;
    return gemFolder != null ? gemFolder.findChild("build") : null;
  }
}
