/*
 * Provides Compass support for Ruby modules by finding gems through GemSearchUtil. The extension
 * is available only for a Ruby module that has the compass gem. The import roots come from the
 * first of two gem directory layouts that exists.
 */
package org.jetbrains.plugins.sass.extensions;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.sass.extensions.compass.CompassSassExtension;

/**
 * Compass in Ruby modules: available when the module's SDK has the compass gem, whose stylesheets
 * ({@code compass-core/stylesheets} since Compass 1.0, {@code compass/frameworks/compass/stylesheets}
 * before) are the import roots.
 */
public class RubyCompassExtension extends CompassSassExtension {
  @Override
  protected boolean isAvailableInModule(@NotNull Module module) {
    return RModuleUtil.getInstance().isRubyModule(module) && GemSearchUtil.findGem(module, "compass") != null;
  }

  @NotNull
  @Override
  public Collection<? extends VirtualFile> getStylesheetsRoots(@NotNull Module module) {
    // The stylesheets of compass-core are tried first. The older layout inside the compass gem is
    // tried only when that gem or directory is missing, and an empty list means neither was found.
    VirtualFile core = findDirectory(GemSearchUtil.findGem(module, "compass-core"), "stylesheets");
    if (core != null) return Collections.singletonList(core);
    VirtualFile old = findDirectory(GemSearchUtil.findGem(module, "compass"), "frameworks/compass/stylesheets");
    return old != null ? Collections.singletonList(old) : Collections.emptyList();
  }

  @Nullable
  private static VirtualFile findDirectory(@Nullable GemInfo gem, @NotNull String path) {
    // Each step yields null when the one before did: no gem, no gem root, no such path, or a path
    // that is a file and not a directory.
    VirtualFile root = gem != null ? gem.getFile() : null;
    VirtualFile directory = root != null ? root.findFileByRelativePath(path) : null;
    return directory != null && directory.isDirectory() ? directory : null;
  }
}
