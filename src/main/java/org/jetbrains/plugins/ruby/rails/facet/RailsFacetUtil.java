package org.jetbrains.plugins.ruby.rails.facet;

import com.intellij.facet.FacetManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.facet.configuration.BaseRailsFacetConfiguration;
import org.jetbrains.plugins.ruby.rails.facet.configuration.RailsFacetConfigurationImpl;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.facet.versions.BaseRailsFacet;

/**
 * Reads a module's Rails support: its facet and the application's home directory.
 */
public final class RailsFacetUtil {
  private RailsFacetUtil() {
  }

  /**
   * @return true if the module has a Rails facet whose home directory is set
   */
  @Contract("null -> false")
  public static boolean hasRailsSupport(@Nullable Module module) {
    // A facet whose root path is not set counts as no Rails support.
    return getConfiguration(module) != null;
  }

  @Nullable
  private static BaseRailsFacetConfiguration getConfiguration(@Nullable Module module) {
    BaseRailsFacet facet = BaseRailsFacet.getInstance(module);
    if (facet == null) return null;
    BaseRailsFacetConfiguration configuration = facet.getConfiguration();
    // Treating an uninitialized configuration as absent keeps the getters below off the assertion
    // in RailsFacetConfigurationImpl.getRailsApplicationRootPath.
    return configuration != null && configuration.isInitialized() ? configuration : null;
  }

  /**
   * @return the standard paths of the module's Rails application, or null if the module has no Rails support
   */
  @Nullable
  public static StandardRailsPaths getRailsAppPaths(@Nullable Module module) {
    BaseRailsFacetConfiguration configuration = getConfiguration(module);
    return configuration != null ? configuration.getPaths() : null;
  }

  @Nullable
  public static String getRailsAppHomeDirPath(@Nullable Module module) {
    BaseRailsFacetConfiguration configuration = getConfiguration(module);
    return configuration != null ? configuration.getRailsApplicationRootPath() : null;
  }

  @Nullable
  public static String getRailsAppHomeDirPathUrl(@Nullable Module module) {
    BaseRailsFacetConfiguration configuration = getConfiguration(module);
    return configuration != null ? configuration.getRailsApplicationRootUrl() : null;
  }

  @Nullable
  public static VirtualFile getRailsAppHomeDir(@Nullable Module module) {
    String url = getRailsAppHomeDirPathUrl(module);
    // Null when no file exists at the URL.
    return url != null ? VirtualFileManager.getInstance().findFileByUrl(url) : null;
  }

  /**
   * Gives the module Rails support for the application in appHomeDir, unless it has it already.
   */
  public static void configureRailsFacet(@NotNull VirtualFile appHomeDir, @NotNull Module module) {
    // An existing facet is kept as it is, even if it points to another folder.
    if (BaseRailsFacet.getInstance(module) != null) return;
    RailsFacetType type = RailsFacetType.getInstance();
    RailsFacetConfigurationImpl configuration = new RailsFacetConfigurationImpl();
    // The root is set before the facet is created, so the facet is initialized from the start.
    configuration.setRailsApplicationRootPath(appHomeDir.getPath());
    FacetManager.getInstance(module).addFacet(type.createFacet(module, type.getDefaultFacetName(), configuration, null));
  }
}
