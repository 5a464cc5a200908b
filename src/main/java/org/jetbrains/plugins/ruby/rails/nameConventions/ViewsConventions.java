package org.jetbrains.plugins.ruby.rails.nameConventions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsViewFileTypesProvider;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.utils.VirtualFileUtil;

/**
 * Rails conventions for views: "app/views/users/_form.html.erb" is the partial "form" of the users controller,
 * "app/views/layouts/users.html.erb" its layout.
 */
public final class ViewsConventions {
  private static final String PARTIAL_PREFIX = "_";
  /** Templates that older Rails versions knew by their extension alone. */
  private static final List<String> LEGACY_TEMPLATE_EXTENSIONS = Arrays.asList("rhtml", "rxml", "rjs", "erb", "builder", "haml", "slim", "jbuilder");

  private ViewsConventions() {
  }

  /**
   * "users/index.html.erb" becomes "users/index": every extension of the last segment goes.
   */
  @NotNull
  public static String getViewOrLayoutNameByFileName(@NotNull String fileName) {
    int slash = fileName.lastIndexOf('/');
    // The search starts after the last slash, so dots in folder names are kept:
    // "a.b/index.html.erb" gives "a.b/index". With no slash, lastIndexOf gives -1 and the search
    // starts at 0. ".erb" gives "".
    int dot = fileName.indexOf('.', slash + 1);
    return dot >= 0 ? fileName.substring(0, dot) : fileName;
  }

  /**
   * "index.html.erb" gives ["html", "erb"].
   */
  @NotNull
  public static List<String> getViewExtensions(@NotNull String fileName) {
    String name = fileName.substring(fileName.lastIndexOf('/') + 1);
    int dot = name.indexOf('.');
    if (dot < 0) return Collections.emptyList();
    List<String> result = new ArrayList<>();
    // Empty pieces from doubled dots are dropped, so "index..erb" gives ["erb"].
    for (String extension : name.substring(dot + 1).split("\\.")) {
      if (!extension.isEmpty()) result.add(extension);
    }
    return result;
  }

  /**
   * Takes a bare file name; only its first character is checked.
   */
  public static boolean isPartialViewName(@NotNull String fileName) {
    return fileName.startsWith(PARTIAL_PREFIX);
  }

  /**
   * @return true if the name is a view template's: a name and at least one known template extension
   */
  public static boolean isValidViewFileName(@NotNull String fileName) {
    List<String> extensions = getViewExtensions(fileName);
    // Only the last extension is tested, so "index.html.erb" passes and "index.erb.html" does not.
    // ".erb" fails because its name is empty.
    return !extensions.isEmpty() && !getViewOrLayoutNameByFileName(fileName).isEmpty()
           && LEGACY_TEMPLATE_EXTENSIONS.contains(extensions.get(extensions.size() - 1));
  }

  /**
   * @return true if the file type's language is one that a {@link RailsViewFileTypesProvider} names
   */
  public static boolean isTemplateFileType(@Nullable FileType fileType) {
    if (!(fileType instanceof LanguageFileType)) return false;
    Language language = ((LanguageFileType)fileType).getLanguage();
    // Every registered provider is asked on each call, and the first one listing the language
    // answers true.
    for (RailsViewFileTypesProvider provider : RailsViewFileTypesProvider.EP_NAME.getExtensionList()) {
      if (provider.getViewLanguages().contains(language)) return true;
    }
    return false;
  }

  /**
   * @return true for a template in which Ruby code runs (ERB, HAML, Slim, builder, ...)
   */
  public static boolean isValidRubyBasedViewTemplate(@Nullable VirtualFile file) {
    if (file == null || file.isDirectory()) return false;
    // Either test suffices, so a template whose language no provider lists still counts by its
    // extension.
    return isTemplateFileType(file.getFileType()) || isValidViewFileName(file.getName());
  }

  /**
   * @return true for a view template lying under app/views, but not under app/views/layouts
   */
  public static boolean isViewFile(@Nullable VirtualFile file) {
    return isValidRubyBasedViewTemplate(file) && !isLayoutFile(file);
  }

  /**
   * @return true for a template lying in a "layouts" folder
   */
  public static boolean isLayoutFile(@Nullable VirtualFile file) {
    if (!isValidRubyBasedViewTemplate(file)) return false;
    // The walk up stops at the nearest "views" folder. A "layouts" folder at any depth below it
    // counts; one above it, or none at all, does not.
    for (VirtualFile parent = file.getParent(); parent != null; parent = parent.getParent()) {
      if ("layouts".equals(parent.getName())) return true;
      if ("views".equals(parent.getName())) return false;
    }
    return false;
  }

  /**
   * The action that a view renders by default: the view's name without its extensions.
   */
  @NotNull
  public static String getActionMethodNameByView(@NotNull VirtualFile file) {
    return getViewOrLayoutNameByFileName(file.getName());
  }

  /**
   * @return the partials (files whose names start with '_') right in the folder
   */
  @NotNull
  public static List<VirtualFile> findPartialViews(@Nullable VirtualFile folder) {
    if (folder == null || !folder.isDirectory()) return Collections.emptyList();
    List<VirtualFile> result = new ArrayList<>();
    for (VirtualFile child : folder.getChildren()) {
      // Subfolders are skipped even when their names start with '_'. Files are not checked for a
      // template extension.
      if (!child.isDirectory() && isPartialViewName(child.getName())) result.add(child);
    }
    return result;
  }

  /**
   * @return path of the folder relative to app/views ("" for app/views itself), or null if it lies elsewhere
   */
  @Nullable
  public static String getRelativePathOfViewsFolder(@NotNull String folderUrl, @NotNull Module module) {
    StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    return paths != null ? VirtualFileUtil.getRelativePath(folderUrl, paths.getViewsRootURL()) : null;
  }

  /**
   * @return path of the folder relative to app/views/layouts ("" for layouts itself), or null if it lies elsewhere
   */
  @Nullable
  public static String getRelativePathOfLayoutsFolder(@NotNull String folderUrl, @NotNull Module module) {
    StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    return paths != null ? VirtualFileUtil.getRelativePath(folderUrl, paths.getLayoutsRootURL()) : null;
  }
}
