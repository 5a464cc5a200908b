package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets;

import com.intellij.util.ArrayUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Names that the asset pipeline gives a meaning to.
 */
public final class SprocketsConstants {
  /**
   * This class only holds static helpers and has no instances.
   */
  private SprocketsConstants() {
  }

  /**
   * @return true if the name is one of the folders that hold an assets group ("stylesheets",
   * "javascripts", "images", ...), as found right under an "assets" folder
   */
  public static boolean isMatchesAssetsGroup(@NotNull String name) {
    for (AssetsGroup group : AssetsGroup.values()) {
      // The name must equal one of a group's folder names exactly; any other name gives false.
      if (ArrayUtil.contains(name, group.getDirectoryNames())) return true;
    }
    return false;
  }
}
