/*
 * Models a Rails controller backed by a Ruby class and resolves one from a class, a symbol, a
 * file, a views folder, a layout or view file, or an underscored qualified name. Most lookup
 * routes end in fromFile(module, file), which, inside a read action, checks that the file sits
 * under the app's controllers root and returns the first top-level class that passes
 * isControllerClass. An instance then derives its views, partials, layouts, helpers, model, tests
 * and spec files from its class name and from its file's folder path relative to the controllers
 * root. The qualified name is computed lazily and may be cached in a field.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.InflectorService;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.codeInsight.RailsSymbolProvider;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.nameConventions.ControllersConventions;
import org.jetbrains.plugins.ruby.rails.nameConventions.ViewsConventions;
import org.jetbrains.plugins.ruby.rails.rspec.RailsRSpecUtil;
import org.jetbrains.plugins.ruby.rails.rspec.model.RailsRSpecControllerTest;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.utils.NamingConventions;
import org.jetbrains.plugins.ruby.utils.VirtualFileUtil;

public class RailsController extends RailsViewOwner {
  /**
   * Filled by getQualifiedName only for controllers in a subfolder of the controllers root; for
   * top-level controllers it stays null and the name is recomputed on each call.
   */
  @Nullable private String myQualifiedName;

  protected RailsController(@NotNull final Module module, @NotNull final RClass aClass) {
    super(module, aClass);
  }

  /**
   * getAllViews drops views that report isPartial, so a partial enters this result only through
   * getPartialViews, which is appended after the full views.
   */
  public List<? extends RailsBaseView> getAllViewsAndPartials() {
    List<RailsBaseView> result = new ArrayList<>();

    result.addAll(getAllViews());
    result.addAll(getPartialViews());

    return result;
  }

  @Override
  public boolean isAbstract() {
    // Only the base controller class itself, matched by its nested FQN, counts as abstract; its
    // subclasses return false.
    return getRClass().getFQNWithNesting().equals(RailsSymbolProvider.ACTION_CONTROLLER_BASE_FQN);
  }

  @Contract("null -> null")
  public static
  @Nullable
  RailsController fromClass(@Nullable RClass rClass) {
    if (rClass == null) return null;
    // The app is taken from the class's own element, so a class outside any Rails app yields null
    // here instead of reaching the external-controller branch.
    return fromClass(rClass, RailsApp.fromPsiElement(rClass));
  }

  @Contract("null, _ -> null; _, null -> null")
  @Nullable
  public static RailsController fromClass(@Nullable RClass rClass,
                                          @Nullable RailsApp railsApp) {
    if (rClass == null) return null;
    if (railsApp == null) return null;
    // A class inside a Rails app must pass the naming and location check against the given app; a
    // class outside any app is handed to RailsExternalController with the given app instead.
    if (RailsApp.fromPsiElement(rClass) != null) {
      if (!isControllerClass(railsApp, rClass)) return null;
      return new RailsController(railsApp.getModule(), rClass);
    }
    else return RailsExternalController.fromExternalClass(rClass, railsApp);
  }

  @Nullable
  public static RailsController fromFile(@NotNull final PsiFile psiFile) {
    final VirtualFile file = RubyPsiUtil.getVirtualFileFromElement(psiFile);
    // The module may be null here; the two-argument fromFile then returns null.
    return file == null ? null : fromFile(ModuleUtilCore.findModuleForPsiElement(psiFile), file);
  }

  @Nullable
  public static RailsController fromSymbol(@Nullable Symbol symbol) {
    if (symbol == null) return null;

    // Only class symbols can be controllers; modules, methods and other symbol types end the
    // lookup.
    if (symbol.getType() != Type.CLASS) return null;

    final PsiElement element = symbol.getPsiElement();
    if (element == null) {
      return null;
    }
    final FQN fqn = symbol.getFQNWithNesting();
    if (fqn == FQN.INVALID) return null;

    final Module module = symbol.getModule();

    RailsApp app = RailsApp.fromModule(module);
    if (app == null) return null;

    // The symbol's own element is not used to build the result: the controller is re-resolved from
    // the file that the naming conventions point to, so a class declared elsewhere yields null or
    // the class found in that file.
    return fromClassFullyQualifiedName(module, fqn);
  }

  @Nullable
  public static RailsController fromFile(final Module module, @NotNull final VirtualFile file) {
    // PSI and VFS are read under a read action, so this can be called from any thread.
    return ReadAction.compute(() -> {
      // A disposed module or a deleted file ends the lookup before any PSI access.
      if (module == null || module.isDisposed() || !file.isValid()) return null;

      RailsApp app = RailsApp.fromModule(module);
      if (app == null) return null;

      if (!file.getUrl().startsWith(app.getPaths().getControllerRootURL())) {
        // controllerFile can be everything - not only Rails controller, but SOME controller from 'app/controllers' dir
        return null;
      }

      PsiFile psiFile = PsiManager.getInstance(module.getProject()).findFile(file);
      if (!(psiFile instanceof RFile)) return null;

      // The first top-level class that passes isControllerClass wins; any later ones in the same
      // file are ignored.
      final List<RClass> classes = RContainerUtil.getTopLevelClasses((RFile) psiFile);

      for (RClass rClass : classes) {
        if (isControllerClass(app, rClass)) {
          return new RailsController(module, rClass);
        }
      }

      return null;
    });
  }

  @Nullable
  public static RailsController fromViewsFolder(final Module module, final String viewsFolderUrl) {
    RailsApp app = RailsApp.fromModule(module);
    if (app == null || viewsFolderUrl == null) return null;

    // The conventional file path is tried first; only when no such file exists does the lookup
    // walk the controllers tree along the views folder path.
    final String url = getControllerUrlByViewsFolderUrl(viewsFolderUrl, app);

    final VirtualFile file = url == null ? null : VirtualFileManager.getInstance().findFileByUrl(url);
    if (file != null) {
      return fromFile(module, file);
    }

    final VirtualFile viewsFolder = VirtualFileManager.getInstance().findFileByUrl(viewsFolderUrl);
    return viewsFolder == null ? null : createControllerByViewsSubfolder(viewsFolder, module);
  }

  @Nullable
  private static String getControllerUrlByViewsFolderUrl(@NotNull final String folderUrl, @NotNull final RailsApp app) {
    String viewsRootUrl = app.getPaths().getViewsRootURL();
    String controllersRootUrl = app.getPaths().getControllerRootURL();

    String controllerQualifiedName = FileUtil.getRelativePath(viewsRootUrl, folderUrl, '/');
    // Without a path relative to the views root no controller URL can be formed, and the caller
    // falls back to walking folders.
    if (controllerQualifiedName == null) return null;
    StringBuilder buff = new StringBuilder();
    // For a views folder at viewsRoot/admin/users the URL becomes controllersRoot/admin/users,
    // followed by the suffix ControllersConventions gives and the Ruby default extension.
    buff.append(controllersRootUrl).append('/').append(controllerQualifiedName);
    buff.append(ControllersConventions.getControllerFileSuffixFor(controllerQualifiedName, app.getModule()));
    buff.append('.').append(RubyFileType.RUBY.getDefaultExtension());
    return buff.toString();
  }

  @Nullable
  public static RailsController fromLayout(final Module module, final String layoutParentFolderUrl, final String layoutFileName) {
    StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);

    if (paths == null) return null;

    String nameWithoutExt = FileUtilRt.getNameWithoutExtension(layoutFileName);
    String layout_name = ViewsConventions.getViewOrLayoutNameByFileName(nameWithoutExt);
    String relativePath = ViewsConventions.getRelativePathOfLayoutsFolder(layoutParentFolderUrl, module);
    // An empty relative path means the layout sits directly in the layouts folder, so the layout
    // name alone is the controller name; otherwise a relative path admin gives admin/ plus that
    // name.
    String controllerQualifiedName = StringUtil.isEmpty(relativePath) ? layout_name : relativePath + "/" + layout_name;
    return fromQualifiedName(module, controllerQualifiedName);
  }

  @Nullable
  public static RailsController fromView(final Module module, final String viewParentFolder, final String viewFileName) {
    StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    if (paths == null) return null;

    String nameWithoutExt = FileUtilRt.getNameWithoutExtension(viewFileName);
    String layout_name = ViewsConventions.getViewOrLayoutNameByFileName(nameWithoutExt);
    String relativePath = ViewsConventions.getRelativePathOfViewsFolder(viewParentFolder, module);
    String controllerQualifiedName = StringUtil.isEmpty(relativePath) ? layout_name : relativePath + "/" + layout_name;
    // Same scheme as fromLayout, but relative to the views folder, with the view file's name taken
    // as the controller name.
    return fromQualifiedName(module, controllerQualifiedName);
  }

  @Nullable
  public static RailsController fromClassFullyQualifiedName(final Module module, @NotNull final FQN fullQualifiedName) {
    // The class path is turned into a controller name by ControllersConventions and then
    // underscored, giving the form that fromQualifiedName expects.
    String controllerFullName = NamingConventions.toUnderscoreCase(
        ControllersConventions.getControllerNameByClassName(fullQualifiedName.getFullPath())
    );

    return fromQualifiedName(module, controllerFullName);
  }

  @Nullable
  public static RailsController fromQualifiedName(final Module module, @NotNull final String fullQualifiedName) {
    RailsApp app = RailsApp.fromModule(module);
    // After both checks pass, the paths lookup below is asserted to be non-null.
    if (app == null || !RailsFacetUtil.hasRailsSupport(module)) return null;

    StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    assert paths != null;
    String controllersRoot = paths.getControllerRootURL();
    // The project prefix is applied to the name only, while the suffix is computed from the
    // unprefixed name; the extension is always the literal .rb.
    String fileUrl = controllersRoot + "/" + app.appendProjectPrefix(fullQualifiedName) +
                     ControllersConventions.getControllerFileSuffixFor(fullQualifiedName, module) + ".rb";
    VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(fileUrl);

    // No search is made beyond this one conventional URL.
    if (file == null) return null;

    return fromFile(module, file);
  }

  @Nullable
  public static RailsController fromName(@Nullable Module module, @NotNull final String name, @NotNull final VirtualFile folder) {
    if (module == null || !RailsFacetUtil.hasRailsSupport(module)) return null;

    // The name is resolved relative to the given folder rather than the controllers root, which is
    // how createControllerByViewsSubfolder reaches nested controllers.
    String fileUrl = folder.getUrl() + "/" + name + ControllersConventions.getControllerFileSuffixFor(name, module) + ".rb";
    VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(fileUrl);
    if (file == null) return null;

    return fromFile(module, file);
  }

  @NotNull
  public String getName() {
    final String name = ControllersConventions.getControllerNameByClassName(myClass.getName());

    // Controllers built by this class passed isControllerClass, which rejects classes whose
    // controller name is null.
    assert name != null;
    return name;
  }

  @NotNull
  public String getQualifiedName() {
    if (myQualifiedName == null) {
      final VirtualFile file = getFile();
      final String relativePath =
          ControllersConventions.getRelativePathOfControllerFolder(file.getParent().getUrl(), myModule);
      // Returned without caching, so myQualifiedName is set only for nested controllers.
      if (StringUtil.isEmpty(relativePath)) return getName();
      myQualifiedName = relativePath + "/" + getName();
    }
    return myQualifiedName;
  }

  @Nullable
  public RMethod getAction(final String view_name) {
    // Finds the action by method name, accepting methods that can be called with zero arguments.
    return RubyPsiUtil.getMethodWithPossibleZeroArgsByName(myClass, view_name);
  }

  @Nullable
  public RMethod getActionByFileName(final String fileName) {
    String nameWithoutExt = FileUtilRt.getNameWithoutExtension(fileName);
    String view_name = ViewsConventions.getViewOrLayoutNameByFileName(nameWithoutExt);
    return RubyPsiUtil.getMethodWithPossibleZeroArgsByName(myClass, view_name);
  }

  @Override
  @Nullable
  public VirtualFile getViewsFolder() {
    String url = getViewsFolderUrl();
    if (url == null) return null;

    VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(url);
    // A URL that resolves to a plain file, or to nothing, gives null.
    return file != null && file.isDirectory() ? file : null;
  }

  @Nullable
  public String getViewsFolderUrl() {
    final VirtualFile controller = myClass.getContainingFile().getVirtualFile();
    if (controller == null) return null;

    final String path = ControllersConventions.getRelativePathOfControllerFolder(getContainingDirectoryUrl(), myModule);
    // A null relative path means the controller's folder is not under the controllers root, so no
    // views folder can be derived.
    if (path == null) return null;

    final StringBuilder buff = new StringBuilder();
    StandardRailsPaths settings = RailsFacetUtil.getRailsAppPaths(myModule);
    assert settings != null;
    buff.append(settings.getViewsRootURL());
    // A controller named users in controllersRoot/admin maps to viewsRoot/admin/users; at the root
    // it maps to viewsRoot/users.
    if (!StringUtil.isEmpty(path)) buff.append('/').append(path);
    final String name = getName();
    if (!StringUtil.isEmpty(name)) {
      buff.append('/').append(name);
    }

    return buff.toString();
  }

  @NotNull
  public List<RailsView> getAllViews() {
    List<RailsView> result = new ArrayList<>();

    VirtualFile folder = getViewsFolder();
    if (folder != null) {
      VirtualFile[] files = folder.getChildren();
      for (VirtualFile file : files) {
        RailsView view = RailsView.fromFile(file, getModule());
        // RailsView.fromFile returns null for children that are not views; partials are left to
        // getPartialViews.
        if (view != null && !view.isPartial()) {
          result.add(view);
        }
      }
    }

    return result;
  }

  @NotNull
  public List<RailsView> getViews(final String actionName) {
    // A missing views folder gives an empty list.
    return findViewsInFolder(actionName, getViewsFolder());
  }

  private List<RailsView> findViewsInFolder(@NotNull final String actionName, @Nullable final VirtualFile viewsDir) {
    List<RailsView> viewFiles = new ArrayList<>();
    if (viewsDir != null) {
      VirtualFile[] files = viewsDir.getChildren();
      for (VirtualFile file : files) {
        if (!ViewsConventions.isViewFile(file)) continue;
        // A view belongs to the action whose method name ViewsConventions derives from the file,
        // so several templates for one action are all returned.
        if (!actionName.equals(ViewsConventions.getActionMethodNameByView(file))) continue;
        // Unlike getAllViews, each view is built directly with this controller as its owner.
        viewFiles.add(new RailsView(file, myModule, this));
      }
    }
    return viewFiles;
  }

  @NotNull
  public List<RailsView> getPartialViews() {
    final List<RailsView> result = new ArrayList<>();
    // The views folder may be null here and is passed on unchanged.
    List<VirtualFile> files = ViewsConventions.findPartialViews(getViewsFolder());

    for (VirtualFile file : files) {
      result.add(new RailsView(file, myModule, this));
    }

    return result;
  }

  private String getContainingDirectoryUrl() {
    VirtualFile file = myClass.getContainingFile().getVirtualFile();
    // Requires the class to live in a physical file inside a directory; otherwise the assertions
    // fail.
    assert file != null;
    VirtualFile parentDir = file.getParent();
    assert parentDir != null;
    return parentDir.getUrl();
  }

  @Nullable
  public RailsHelper getOwnHelper() {
    VirtualFile parentFolder = getFile().getParent();
    assert parentFolder != null;
    final String controller_parent_folder = parentFolder.getUrl();
    final String relativePathToHelperDirectory =
        ControllersConventions.getRelativePathOfControllerFolder(controller_parent_folder, myModule);
    // The helper name mirrors the controller's folder: a controller users in admin looks up
    // admin/users, and a top-level one looks up users.
    if (StringUtil.isEmpty(relativePathToHelperDirectory)) {
      return getApp().findHelper(getName());
    }
    return getApp().findHelper(relativePathToHelperDirectory + "/" + getName());
  }

  @NotNull
  public List<RailsLayout> getLayouts() {
    final String path = ControllersConventions.getRelativePathOfControllerFolder(getContainingDirectoryUrl(), getModule());
    // A controller outside the controllers root has no layouts.
    if (path == null) return Collections.emptyList();
    VirtualFile layoutsRoot = getApp().getLayoutsRoot();
    if (layoutsRoot != null && !StringUtil.isEmpty(path)) {
      // The layouts root is narrowed to the same subfolder as the controller; if that folder is
      // missing the result becomes null and the list is empty.
      layoutsRoot = layoutsRoot.findFileByRelativePath(path);
    }
    return findLayoutsInFolder(layoutsRoot);
  }

  private List<RailsLayout> findLayoutsInFolder(@Nullable final VirtualFile viewsDir) {
    String controllerName = getName();
    List<RailsLayout> layouts = new ArrayList<>();
    if (viewsDir != null) {
      VirtualFile[] files = viewsDir.getChildren();
      for (VirtualFile file : files) {
        if (!ViewsConventions.isLayoutFile(file)) {
          continue;
        }
        // A layout file matches only when its derived name equals the controller's short name.
        if (!controllerName.equals(ViewsConventions.getActionMethodNameByView(file))) {
          continue;
        }
        layouts.add(new RailsLayout(file, myModule, this));
      }
    }
    return layouts;
  }

  @Nullable
  public RClass getFunctionalTestClass() {
    // The test is looked up from the functional tests root, mirroring the file's place under the
    // controllers root, by file base name and class name.
    return getTestClass(getApp().getFunctionalTestsRoot(), getApp().getControllersRoot(), getFile().getNameWithoutExtension(),
                        myClass.getName());
  }

  @Nullable
  public RClass getUnitTestClass() {
    return getTestClass(getApp().getUnitTestsRoot(), getApp().getControllersRoot(), getFile().getNameWithoutExtension(), myClass.getName());
  }

  @Nullable
  public RailsRSpecControllerTest getSpecTest() {
    return RailsRSpecControllerTest.fromController(this);
  }

  @Nullable
  public RailsModel getModel() {
    String qualifiedName = getQualifiedName();

    // The model is first looked up under the full qualified name, such as admin/users.
    RailsModel model = getApp().findModelByName(qualifiedName);
    InflectorService service = InflectorService.getInstance(myModule);

    if (model == null && service.isInflectorAvailable()) {
      final String shortName = getName();
      String singular = service.singularize(shortName);
      // A controller name the inflector cannot singularize has no model.
      if (singular == null) return null;
      // For qualified name admin/users and short name users this keeps admin/, so an inflector
      // result of user gives the lookup admin/user.
      String relativePath = qualifiedName.substring(0, qualifiedName.length() - shortName.length());
      return getApp().findModelByName(relativePath + singular);
    }
    return model;
  }

  @Nullable
  public RailsHelper getHelper() {
    final String qualifiedName = getQualifiedName();
    return RailsHelper.fromQualifiedName(myModule, qualifiedName);
  }

  @Nullable
  public VirtualFile findDirectoryForHelper() {
    String relativePath = ControllersConventions.getRelativePathOfControllerFolder(getFile().getParent().getUrl(), getModule());
    if (relativePath == null) {
      return null;
    }

    final VirtualFile helpersRoot = RailsUtil.getHelpersRoot(getModule());
    if (helpersRoot == null) return null;

    // An empty relative path means a top-level controller, whose helpers live directly in the
    // helpers root.
    return relativePath.isEmpty() ? helpersRoot : helpersRoot.findFileByRelativePath(relativePath);
  }

  public boolean isApplicationController() {
    final String qName = getQualifiedName();
    // Only the top-level application controller matches; a nested admin/application does not.
    return qName.equals("application");
  }

  @Nullable
  public VirtualFile getViewsSpecsFolder() {
    final RailsApp app = getApp();
    return RailsRSpecUtil.getSpecTest(
        app.getSpecTestsViewsRoot(), app.getViewsRoot(), getViewsFolder(), null);
  }

  @Nullable
  public VirtualFile getRequestSpec() {
    final RailsApp app = getApp();

    final VirtualFile specTestsRoot = app.getSpecTestsRoot();
    // For a controller named users this is users_spec.rb in the requests folder of the spec root.
    final String requestSpecName = NamingConventions.toUnderscoreCase(getName()) + "_spec.rb";
    VirtualFile path = null;

    if (specTestsRoot != null) {
      path = specTestsRoot.findFileByRelativePath("/requests/" + requestSpecName);
    }

    return path;
  }

  @Nullable
  public VirtualFile getRoutingSpec() {
    final RailsApp app = getApp();

    final VirtualFile specTestsRoot = app.getSpecTestsRoot();
    // For a controller named users this is users_routing_spec.rb in the routing folder of the spec
    // root.
    final String routingSpecName = NamingConventions.toUnderscoreCase(getName()) + "_" + "routing" + "_spec.rb";
    VirtualFile path = null;

    if (specTestsRoot != null) {
      path = specTestsRoot.findFileByRelativePath("/routing/" + routingSpecName);
    }

    return path;
  }

  private static boolean isControllerClass(RailsApp app, @NotNull RClass rClass) {
    // The class name must map to a controller name before any file check is made.
    if (ControllersConventions.getControllerNameByClassName(rClass.getName()) == null) return false;

    final VirtualFile file = RubyPsiUtil.getVirtualFileFromElement(rClass);
    // The application controller file is accepted without the path check below.
    if (file != null && ControllersConventions.isApplicationControllerFile(file, app.getModule())) return true;

    return checkPathEndsWithQualifiedName(rClass, app.getControllersRoot());
  }

  @Nullable
  protected static RailsController createControllerByViewsSubfolder(@NotNull VirtualFile file, @NotNull Module module) {
    if (!file.isDirectory()) return null;

    VirtualFile viewsRoot = RailsUtil.getViewsRoot(module);
    if (viewsRoot == null) return null;

    List<String> relativePath = VirtualFileUtil.getRelativePath(file, viewsRoot);
    // An empty path means the given folder is the views root itself, which maps to no controller.
    if (relativePath == null || relativePath.isEmpty()) return null;

    VirtualFile controllersRoot = RailsUtil.getControllersRoot(module);
    if (controllersRoot == null) return null;

    VirtualFile currentFolder = controllersRoot;

    // walk the controllers tree along the views path; the first segment without a matching folder names the controller
    for (String viewsFolderName : relativePath) {
      final VirtualFile child = currentFolder.findChild(viewsFolderName);
      // With views/admin/users, a controllers/admin folder and no controllers/admin/users folder,
      // this resolves users inside controllers/admin.
      if (child == null || !child.isDirectory()) return fromName(module, viewsFolderName, currentFolder);

      currentFolder = child;
    }

    // Every views segment had a matching controllers folder, so there is no file name left to
    // resolve.
    return null;
  }
}
