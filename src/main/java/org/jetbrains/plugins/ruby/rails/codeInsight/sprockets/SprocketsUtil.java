package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets;

import java.util.Collection;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;

/**
 * The asset pipeline (Sprockets) of Rails 3.1 and newer: app/assets, lib/assets and vendor/assets hold the
 * stylesheets, scripts and images that Sprockets serves.
 */
public final class SprocketsUtil {
  private static final String ASSETS_FOLDER = "assets";

  private SprocketsUtil() {
  }

  /**
   * @return true if the module's Rails has the asset pipeline (3.1 or newer)
   */
  public static boolean railsWithAssetsSupport(@Nullable Module module) {
    return RailsFacetUtil.hasRailsSupport(module) && RailsUtil.isRails31OrHigher(module);
  }

  public static boolean areAssetsEnabled(@Nullable RailsApp app) {
    return app != null && railsWithAssetsSupport(app.getModule());
  }

  /**
   * @return true if child is the "assets" folder right under dir and an assets root of the application
   */
  public static boolean isStdAssetsRoot(@Nullable Collection<VirtualFile> assetsRoots, @NotNull VirtualFile dir,
                                        @NotNull VirtualFile child) {
    // Child must be a directory named "assets" lying directly inside dir.
    if (!child.isDirectory() || !ASSETS_FOLDER.equals(child.getName()) || !dir.equals(child.getParent())) return false;
    // With no known roots, any such folder counts.
    if (assetsRoots == null) return true;
    for (VirtualFile root : assetsRoots) {
      // Either the assets folder is a root itself, or it is the parent of one, as app/assets is
      // for app/assets/javascripts.
      if (root.equals(child) || child.equals(root.getParent())) return true;
    }
    return false;
  }

  /**
   * @return true for a file whose extensions name a stylesheet ("app.css", "app.css.scss")
   */
  public static boolean isStylesheet(@Nullable PsiFile file) {
    return hasExtensionOf(file, AssetsGroup.STYLESHEETS);
  }

  /**
   * @return true for a stylesheet or a script that Sprockets can require
   */
  public static boolean isSprocketsSupportedFile(@Nullable PsiFile file) {
    return hasExtensionOf(file, AssetsGroup.STYLESHEETS) || hasExtensionOf(file, AssetsGroup.JAVASCRIPTS);
  }

  private static boolean hasExtensionOf(@Nullable PsiFile file, @NotNull AssetsGroup group) {
    if (file == null) return false;
    String name = file.getName();
    // Everything after the first dot is split into extensions: "app.css.scss" gives "css" and
    // "scss", and one supported extension is enough.
    for (String extension : name.substring(name.indexOf('.') + 1).split("\\.")) {
      // A name without a dot would be split whole, since indexOf gives -1; this check rejects it.
      if (name.indexOf('.') >= 0 && group.isExtensionSupported(extension)) return true;
    }
    return false;
  }
}
