package org.jetbrains.plugins.ruby.rails.facet.versions;

import java.util.ArrayList;
import java.util.List;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetManager;
import com.intellij.facet.FacetType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.ImplicitSymbolHierarchy;
import org.jetbrains.plugins.ruby.rails.facet.configuration.BaseRailsFacetConfiguration;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

/**
 * The Rails support of a module: the facet whose configuration names the application's home directory.
 */
public class BaseRailsFacet extends Facet<BaseRailsFacetConfiguration> {
  public BaseRailsFacet(@NotNull FacetType facetType,
                        @NotNull Module module,
                        @NotNull String name,
                        @NotNull BaseRailsFacetConfiguration configuration,
                        @Nullable Facet underlyingFacet) {
    super(facetType, module, name, configuration, underlyingFacet);
  }

  /**
   * @return the module's Rails facet, or null if the module has no Rails support
   */
  @Nullable
  public static BaseRailsFacet getInstance(@Nullable Module module) {
    // A disposed module's facet manager is not asked.
    if (module == null || module.isDisposed()) return null;
    // The first Rails facet found is the one returned.
    for (Facet facet : FacetManager.getInstance(module).getAllFacets()) {
      if (facet instanceof BaseRailsFacet) {
        return (BaseRailsFacet)facet;
      }
    }
    return null;
  }

  /**
   * @return the name of the application: the name of its home directory
   */
  @Nullable
  public String getProjectName() {
    String path = getConfiguration().getRailsApplicationRootPath();
    // Only one trailing slash is cut: "/home/u/blog/" gives "blog", and a path with no slash is
    // the name itself.
    String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    int slash = trimmed.lastIndexOf('/');
    String name = slash >= 0 ? trimmed.substring(slash + 1) : trimmed;
    // A path of "/" or "" leaves an empty name, which gives null.
    return name.isEmpty() ? null : name;
  }

  /**
   * Every folder under a folder of app/ (app/models/admin, app/controllers/admin/reports, ...) stands for an
   * autoloaded module (Admin, Admin::Reports) that no file needs to declare.
   */
  @NotNull
  public ImplicitSymbolHierarchy getImplicitSymbolHierarchy() {
    List<Pair<FQN, String>> pairs = new ArrayList<>();
    VirtualFile appRoot = VirtualFileManager.getInstance().findFileByUrl(getConfiguration().getPaths().getAppRootURL());
    if (appRoot != null) {
      // The folders right under app/ (models, controllers, ...) are not modules; names start one
      // level below them.
      for (VirtualFile kindRoot : appRoot.getChildren()) {
        if (kindRoot.isDirectory()) {
          collectModules(kindRoot, "", pairs);
        }
      }
    }
    return ImplicitSymbolHierarchy.create(pairs);
  }

  private static void collectModules(@NotNull VirtualFile dir, @NotNull String prefix, @NotNull List<Pair<FQN, String>> pairs) {
    for (VirtualFile child : dir.getChildren()) {
      if (!child.isDirectory()) continue;
      // The path from the kind folder, e.g. "admin/reports" for app/models/admin/reports.
      String relative = prefix.isEmpty() ? child.getName() : prefix + "/" + child.getName();
      // A folder whose path is not underscored is skipped, together with everything under it.
      if (!NamingConventions.isInUnderscoredCaseExt(relative)) continue;
      pairs.add(Pair.create(FQN.of(NamingConventions.toCamelCase(relative)), child.getPath()));
      // A folder found under several kinds (models/admin, controllers/admin) adds one pair for
      // each.
      collectModules(child, relative, pairs);
    }
  }
}
