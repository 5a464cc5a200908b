package org.jetbrains.plugins.ruby.rails.nameConventions;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.utils.NamingConventions;
import org.jetbrains.plugins.ruby.utils.VirtualFileUtil;

/**
 * Rails conventions for controllers: the class Admin::UsersController lives in
 * app/controllers/admin/users_controller.rb and is the controller "admin/users".
 */
public final class ControllersConventions {
  private static final String CONTROLLER_SUFFIX = "Controller";
  private static final String CONTROLLER_FILE_SUFFIX = "_controller";
  private static final String APPLICATION = "application";

  private ControllersConventions() {
  }

  /**
   * Rails before 2.3 kept ApplicationController in app/controllers/application.rb; every other controller file,
   * and that one since, ends in "_controller".
   */
  @NotNull
  public static String getControllerFileSuffixFor(@NotNull String controllerQualifiedName, @Nullable Module module) {
    // Only the pre-2.3 layout can drop the suffix. Without a module, or on Rails 2.3 and later,
    // the suffix is always kept. The file must also exist as application.rb right in the
    // controllers root, so an old app that already uses application_controller.rb keeps
    // "_controller".
    if (APPLICATION.equals(controllerQualifiedName) && module != null && !RailsUtil.isRails23OrHigher(module)) {
      VirtualFile controllersRoot = RailsUtil.getControllersRoot(module);
      if (controllersRoot != null && controllersRoot.findChild(APPLICATION + ".rb") != null) return "";
    }
    return CONTROLLER_FILE_SUFFIX;
  }

  /**
   * "UsersController" becomes "users", "Admin::UsersController" becomes "admin/users"; null for a class that is no controller.
   */
  @Nullable
  public static String getControllerNameByClassName(@NotNull String className) {
    // The length check rejects the bare name "Controller", which would otherwise give an empty
    // controller name.
    if (!className.endsWith(CONTROLLER_SUFFIX) || className.length() == CONTROLLER_SUFFIX.length()) return null;
    return NamingConventions.toUnderscoreCase(className.substring(0, className.length() - CONTROLLER_SUFFIX.length()));
  }

  /**
   * "admin/users" becomes "Admin::UsersController".
   */
  @Nullable
  public static String getControllerClassName(@Nullable String controllerName) {
    // Null and "" give null rather than the lone "Controller".
    if (controllerName == null || controllerName.isEmpty()) return null;
    return NamingConventions.toCamelCase(controllerName) + CONTROLLER_SUFFIX;
  }

  /**
   * "UsersController" becomes "users_controller".
   */
  @NotNull
  public static String getControllerFileNameWithoutExtension(@NotNull String controllerClassName, @Nullable Module module) {
    // name is the underscored controller name, e.g. "users" for "UsersController". The suffix is
    // looked up for that name, so on an old app "ApplicationController" can map to "application"
    // with no suffix.
    String name = NamingConventions.toUnderscoreCase(getControllerNameByClassName(controllerClassName), false);
    return name + getControllerFileSuffixFor(name, module);
  }

  @NotNull
  public static String getControllerFileName(@NotNull String controllerClassName, @Nullable Module module) {
    return getControllerFileNameWithoutExtension(controllerClassName, module) + ".rb";
  }

  /**
   * @return the controller's name for a file such as users_controller.rb ("users"), or null for other files
   */
  @Nullable
  public static String getControllerName(@Nullable VirtualFile file) {
    if (file == null || file.isDirectory() || !"rb".equals(file.getExtension())) return null;
    String name = file.getNameWithoutExtension();
    // A file named just "_controller.rb" is no controller; without the length check it would give
    // "". For example, "admin_users_controller" gives "admin_users".
    if (!name.endsWith(CONTROLLER_FILE_SUFFIX) || name.length() == CONTROLLER_FILE_SUFFIX.length()) return null;
    return name.substring(0, name.length() - CONTROLLER_FILE_SUFFIX.length());
  }

  /**
   * True for application_controller.rb or application.rb lying directly in the controllers root. A
   * file of that name in a subfolder does not count, and neither does any file when the module has
   * no controllers root.
   */
  public static boolean isApplicationControllerFile(@Nullable VirtualFile file, @Nullable Module module) {
    if (file == null) return false;
    VirtualFile controllersRoot = RailsUtil.getControllersRoot(module);
    if (controllersRoot == null || !controllersRoot.equals(file.getParent())) return false;
    String name = file.getName();
    return (APPLICATION + CONTROLLER_FILE_SUFFIX + ".rb").equals(name) || (APPLICATION + ".rb").equals(name);
  }

  /**
   * @return path of the folder relative to app/controllers ("" for the root itself), or null if it lies elsewhere
   */
  @Nullable
  public static String getRelativePathOfControllerFolder(@NotNull String folderUrl, @NotNull Module module) {
    StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    return paths != null ? VirtualFileUtil.getRelativePath(folderUrl, paths.getControllerRootURL()) : null;
  }

  /**
   * @return url of the folder under app/controllers that matches a folder under app/controllers, app/views or
   * app/helpers, or null for a folder elsewhere
   */
  @Nullable
  public static String getControllerCorrespondingDir(@NotNull String folderUrl, @NotNull Module module) {
    StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    if (paths == null) return null;
    // Roots are tried in this order and the first one holding the folder wins. Its relative path
    // is then placed under app/controllers, so app/views/admin/users maps to
    // app/controllers/admin/users.
    for (String root : new String[]{paths.getControllerRootURL(), paths.getViewsRootURL(), paths.getHelpersRootURL()}) {
      String relative = VirtualFileUtil.getRelativePath(folderUrl, root);
      if (relative != null) return VirtualFileUtil.buildUrl(paths.getControllerRootURL(), relative);
    }
    return null;
  }

  /**
   * @return the class of the controller whose views folder holds the view file
   */
  @Nullable
  public static RClass getControllerByViewFile(@Nullable Module module, @NotNull VirtualFile viewFile) {
    VirtualFile folder = viewFile.getParent();
    if (module == null || folder == null) return null;
    String relative = ViewsConventions.getRelativePathOfViewsFolder(folder.getUrl(), module);
    // A view lying right in app/views has an empty relative path and belongs to no controller.
    if (relative == null || relative.isEmpty()) return null;
    RailsController controller = RailsController.fromQualifiedName(module, relative);
    return controller != null ? controller.getRClass() : null;
  }

  /**
   * Finds a controller by its name without namespace ("users"), anywhere under app/controllers.
   */
  @Nullable
  public static RClass getControllerClassByShortName(@Nullable Module module, @Nullable PsiElement context, @NotNull String shortName) {
    VirtualFile controllersRoot = RailsUtil.getControllersRoot(module);
    if (controllersRoot == null) return null;
    // The whole tree is walked and the first file with this name is taken. If two namespaces both
    // hold users_controller.rb, the walk order decides which one is returned.
    String fileName = NamingConventions.toUnderscoreCase(shortName, false) + CONTROLLER_FILE_SUFFIX + ".rb";
    VirtualFile[] found = new VirtualFile[1];
    VfsUtilCore.processFilesRecursively(controllersRoot, file -> {
      if (!file.isDirectory() && fileName.equals(file.getName())) {
        found[0] = file;
        // Returning false stops the walk at the first match.
        return false;
      }
      return true;
    });
    if (found[0] == null) return null;
    RailsController controller = RailsController.fromFile(module, found[0]);
    return controller != null ? controller.getRClass() : null;
  }
}
