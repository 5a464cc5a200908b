/*
 * Lists the gems in the gems child of a gem path directory that a subclass supplies. Each gem's
 * name, version, git flag and ref are read from its parsed gem spec, which is located through
 * GemUtil.getSpecFile and parsed by GemSpecParser. Each hook calls getGemSpec on its own, so one
 * directory's spec is requested up to four times while its gem is built.
 */
package org.jetbrains.plugins.ruby.rails.gems;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDataContext;
import org.jetbrains.plugins.ruby.gem.GemSpecParser;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.GemsDataKeys;

abstract public class GemsWithSpecsProvider extends DirectoryGemsProvider {

  @Override
  @NotNull
  protected List<VirtualFile> getGemsDirectories(@NotNull Module module) {
    VirtualFile root = getGemPathDirectory(module);
    VirtualFile child = root != null ? root.findChild("gems") : null;
    // With no gem path directory, or no gems directory inside it, the module has no roots and
    // contributes no gems.
    return child != null && child.isDirectory() ? Collections.singletonList(child) : Collections.emptyList();
  }

  @Nullable
  protected abstract VirtualFile getGemPathDirectory(Module module);

  @Nullable
  private static GemDataContext getGemSpec(@NotNull VirtualFile gemFile) {
    VirtualFile specsRoot = GemUtil.getSpecFile(gemFile);
    return GemSpecParser.getInstance().getGemSpec(gemFile, specsRoot);
  }

  @Override
  @Nullable
  protected String getGemName(@NotNull VirtualFile gemDir) {
    final GemDataContext context = getGemSpec(gemDir);
    // If no spec is found, the name is null, so createDirectoryGem leaves the directory out.
    return context != null ? GemsDataKeys.NAME.getData(context) : null;
  }

  @Override
  protected String getGemVersion(@NotNull VirtualFile gemDir) {
    final GemDataContext context = getGemSpec(gemDir);
    return context != null ? GemsDataKeys.VERSION.getData(context) : null;
  }

  @Override
  protected boolean isGitGem(@NotNull VirtualFile gemDir) {
    final GemDataContext context = getGemSpec(gemDir);
    final Boolean isGit = context != null ? GemsDataKeys.GIT.getData(context) : null;
    // A missing spec or a missing GIT value both count as not git.
    return isGit != null && isGit;
  }

  @Override
  protected String getGemRef(@NotNull VirtualFile gemDir) {
    final GemDataContext context = getGemSpec(gemDir);
    return context != null ? GemsDataKeys.REF.getData(context) : null;
  }
}
