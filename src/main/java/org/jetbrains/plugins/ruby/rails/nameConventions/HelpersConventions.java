/*
 * Maps Rails helper names between module names, file names and paths under the helpers root, and
 * decides whether a Ruby file or module is a helper. A file counts as a helper when its name ends
 * in "_helper", its URL lies under the module's helpers root, and one of its top-level modules
 * passes isHelperModule. isHelperModule rebuilds the expected file path from the module's nesting
 * FQN and compares it with the module's real path. Name conversions run both ways: a module name
 * becomes an underscored helper name, and a helper name gains a "_helper" suffix, the Ruby default
 * extension or a camel-cased "Helper" module name. Path methods assert that the module has Rails
 * paths configured.
 */
package org.jetbrains.plugins.ruby.rails.nameConventions;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.utils.NamingConventions;
import org.jetbrains.plugins.ruby.utils.VirtualFileUtil;

public class HelpersConventions {
  @NonNls
  public static final String ACTION_VIEW = "action_view";
  /**
   * Suffix appended by getHelperModuleNameByHelperName to the camel-cased helper name.
   */
  @NonNls
  public static final String HELPER = "Helper";

  public static boolean isHelperFile(@NotNull PsiFile file, @Nullable Module module) {
    // Takes the Ruby tree of the file's view provider; when there is none the result is false.
    final RFile rFile = (RFile)file.getViewProvider().getPsi(RubyLanguage.INSTANCE);
    return rFile != null && isHelperFile(file, module, RContainerUtil.getTopLevelModules(rFile));
  }

  public static boolean isHelperFile(@NotNull PsiFile rFile, @Nullable Module module, @NotNull List<? extends RModule> modules) {
    if (module == null) return false;
    final VirtualFile virtualFile = RubyPsiUtil.getVirtualFileFromElement(rFile);
    if (virtualFile == null) return false;
    final String fileUrl = virtualFile.getUrl();
    final String fileName = FileUtilRt.getNameWithoutExtension(rFile.getName());
    // This cheap name test runs before the Rails paths are fetched, so other names return false
    // without touching the facet.
    if( !fileName.endsWith("_helper") ) return false;

    final StandardRailsPaths railsPaths = RailsFacetUtil.getRailsAppPaths(module);
    assert railsPaths != null;
    final String helpersRoot = railsPaths.getHelpersRootURL();
    // A plain string prefix test on URLs, so the file URL must use the same form as the helpers
    // root URL.
    if (!fileUrl.startsWith(helpersRoot)) return false;
    // Returns true at the first top-level module that matches; an empty module list gives false.
    for (RModule virtualModule : modules) {
      if (isHelperModule(virtualModule, module)) return true;
    }
    return false;
  }


  @Nullable
  /**
   *  @return helper name likr for module Api::IndexHelper helper name will be api/index
   */
  public static String getHelperNameByModule(@Nullable RModule rModule) {
    if(rModule == null) return null;
    return getHelperNameByModuleName(rModule.getName());
  }

  /**
   *  @return helper name likr for module Api::IndexHelper helper name will be api/index
   */
  @Nullable
  public static String getHelperNameByModuleName(@Nullable String moduleName) {
    // A null name gives an empty string rather than null, so callers test the result with isEmpty.
    if(moduleName == null) return "";
    moduleName = NamingConventions.toUnderscoreCase(moduleName);
    // If underscoring IndexHelper yields index_helper, the suffix is cut and the result is index;
    // names without the suffix give "".
    if(!moduleName.endsWith("_helper")) return "";
    return moduleName.substring(0, moduleName.length() - "_helper".length());
  }

  /**
   *  @return helper name likr for helper name will be api/index will get api/index
   */
  @Nullable
  public static String getHelperNameByFileName(@NotNull String fileName) {
    String nameWOExt = FileUtilRt.getNameWithoutExtension(fileName);
    // Unlike the module-name variant, a missing suffix gives null here; for example,
    // index_helper.rb becomes index_helper, then index.
    if(!nameWOExt.endsWith("_helper")) return null;
    return nameWOExt.substring(0, nameWOExt.length() - "_helper".length());
  }

  public static boolean isHelperModule(@Nullable RModule rModule, @NotNull Module module) {
    if (!RailsFacetUtil.hasRailsSupport(module)) return false;
    String helperName = getHelperNameByModule(rModule);
    // An empty name covers both a null module and a name without the suffix, which is why the
    // assertion below holds.
    if(StringUtil.isEmpty(helperName)) return false;
    assert rModule != null;
    FQN path = rModule.getFQNWithNesting();
    final StandardRailsPaths railsPaths = RailsFacetUtil.getRailsAppPaths(module);
    assert railsPaths != null;
    String helpersRootUrl = railsPaths.getHelpersRootURL();
    StringBuilder buff = new StringBuilder(helpersRootUrl);
    // Each FQN segment is underscored and joined with '/', so Api then IndexHelper under root
    // .../helpers gives .../helpers/api/index_helper plus the extension.
    for (String name : path.asList()) {
      buff.append('/');
      buff.append(NamingConventions.toUnderscoreCase(name));
    }
    buff.append('.').append(RubyFileType.RUBY.getDefaultExtension());
    VirtualFile moduleVirtualFile = RubyPsiUtil.getVirtualFileFromElement(rModule);
    assert moduleVirtualFile != null;
    String modulePath = moduleVirtualFile.getPath();
    // The built URL is turned into a path so that it compares like for like with getPath of the
    // module's file.
    String expectPath = VfsUtilCore.urlToPath(buff.toString());
    return expectPath.equals(modulePath);
  }

  /**
   *  @return file name for helper name api/index will get api/index_helper.rb
   */
  @NotNull
  public static String getHelperFileNameByHelperModuleName(@Nullable String helperModuleName) {
    // The module name is first reduced to a helper name, so IndexHelper becomes index and then
    // index_helper plus the Ruby extension.
    String name = getHelperNameByModuleName(helperModuleName);
    return getHelperFileNameByHelperName(name);
  }

  /**
   *  @return file name for helper api/index will get api/index_helper.rb
   */
  private static String getHelperFileNameByHelperName(String helperName) {
    if(helperName == null) return "";
    return getHelperFileNameWithoutExtensionByHelperName(helperName) + '.' + RubyFileType.RUBY.getDefaultExtension();
  }

  /**
   *  @return file name for helper api/index will get api/index_helper
   */
  public static String getHelperFileNameWithoutExtensionByHelperName(String helperName) {
    // Appends the suffix with no checks, so api/index becomes api/index_helper.
    return helperName + '_' + "helper";
  }

  /**
   *  @return module name for helper name api/index will get Api::IndexHelper
   */
  @NotNull
  public static String getHelperModuleNameByHelperName(@Nullable String name) {
    // Reverses getHelperNameByModuleName: the camel-cased helper name followed by the HELPER
    // suffix.
    final StringBuilder buff = new StringBuilder(NamingConventions.toCamelCase(name));
    buff.append(HELPER);
    return buff.toString();
  }

  @Nullable
  public static String getRelativePathOfHelperFolder(@Nullable String fileUrl, @NotNull Module module) {
    // url should be within Helper folder
    final StandardRailsPaths railsPaths = RailsFacetUtil.getRailsAppPaths(module);
    assert railsPaths != null;
    String root = railsPaths.getHelpersRootURL();
    
    // A null URL returns null, but only after the Rails-paths assertion above has run.
    if (fileUrl == null) return null;
    return VirtualFileUtil.getRelativePath(fileUrl, root);
  }

  /**
   * Constructs helper FQN from it's parent directory url relative to helpers root and it's file name.
   * @return null if file is invalid helper.
   */
  @Nullable
  public static String getHelperQualifiedName(String helperParentDirUrl, String helpersRootUrl, String fileName) {
    // A file name without the "_helper" suffix ends the lookup with null.
    final String shortName = getHelperNameByFileName(fileName);
    if (shortName == null) return null;
    final String relativePathToDir = VirtualFileUtil.getRelativePath(helperParentDirUrl, helpersRootUrl);
    // A file directly in the helpers root has an empty relative path and keeps its short name. A
    // parent directory .../helpers/api with index_helper.rb gives api/index.
    if (StringUtil.isEmpty(relativePathToDir)) return shortName;
    return relativePathToDir + "/" + shortName;
  }
}
