/*
 * Wraps a Ruby class under a Rails application's models root as a model and links it to related
 * artifacts. The static factories accept a PSI file, a class or a model name. They accept a file
 * only if it lies under the models root and declares a class whose name matches its path. Instance
 * methods then derive names from the file and use the inflector to find the matching controller,
 * unit test class and fixture file.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.containers.ContainerUtil;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.InflectorService;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.rspec.model.RailsRSpecModelTest;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RFileUtil;
import org.jetbrains.plugins.ruby.utils.NamingConventions;
import org.jetbrains.plugins.ruby.utils.VirtualFileUtil;

public class RailsModel extends RailsClassItem {
  /**
   * Fixed set of model lifecycle callback names, built once as an immutable set.
   */
  public static final Set<String> CALLBACKS = ContainerUtil.immutableSet("after_initialize",
                                                                         "after_find",
                                                                         "after_touch",
                                                                         "before_validation",
                                                                         "after_validation",
                                                                         "before_save",
                                                                         "around_save",
                                                                         "after_save",
                                                                         "before_create",
                                                                         "around_create",
                                                                         "after_create",
                                                                         "before_update",
                                                                         "around_update",
                                                                         "after_update",
                                                                         "before_destroy",
                                                                         "around_destroy",
                                                                         "after_destroy",
                                                                         "after_commit",
                                                                         "after_rollback");
  /**
   * Filled lazily by getQualifiedName; it stays null for models placed directly in the models
   * root, so those are recomputed on each call.
   */
  private String myQualifiedName;

  protected RailsModel(@NotNull Module module, RClass aClass) {
    super(module, aClass);
  }

  @Nullable
  public static RailsModel fromFile(Module module, VirtualFile vFile) {
    // Resolves the virtual file to PSI through the module's project, then delegates to the PsiFile
    // overload, which returns null for anything that is not an RFile.
    return fromFile(PsiManager.getInstance(module.getProject()).findFile(vFile));
  }

  @Nullable
  public static RailsModel fromClass(@Nullable RClass aClass) {
    if (aClass == null) return null;
    if (!aClass.isValid()) return null;
    PsiFile file = aClass.getContainingFile();
    if (file == null) return null;

    VirtualFile vFile = RubyPsiUtil.getVirtualFileFromElement(file);
    if (vFile == null) return null;

    // Quick check first: the class name must equal the camel-cased base name of its file, so a
    // class whose name does not match its file is refused before the full lookup.
    String nameWithoutExtension = vFile.getNameWithoutExtension();
    String className = NamingConventions.toCamelCase(nameWithoutExtension);

    if (!aClass.getName().equals(className)) return null;

    RailsModel model = fromFile(file);
    // Identity comparison makes sure the class fromFile finds by name is this exact PSI element,
    // not another class of the same name.
    if (model == null || !(aClass == model.getRClass())) return null;

    return model;
  }

  @Nullable
  public static RailsModel fromFile(PsiFile file) {
    if (!(file instanceof RFile)) return null;

    RFile rubyFile = (RFile) file;
    RailsApp app = RailsApp.fromPsiElement(rubyFile);
    if (app == null) return null;

    VirtualFile vFile = RubyPsiUtil.getVirtualFileFromElement(rubyFile);
    VirtualFile modelsRoot = app.getModelsRoot();
    // The ancestry check is not strict, so a file anywhere under the models root passes, including
    // files in nested folders.
    if (vFile == null || modelsRoot == null || !VfsUtilCore.isAncestor(modelsRoot, vFile, false)) return null;

    VirtualFile parent = vFile.getParent();
    // Subfolders become a path prefix: for models/admin/user.rb the string passed to toCamelCase
    // is admin/user, while a file directly in the root gets an empty prefix.
    String prefix = Comparing.equal(parent, modelsRoot) ? "" : VfsUtilCore.getRelativePath(parent, modelsRoot, '/') + "/";

    String className = prefix + vFile.getNameWithoutExtension();
    className = NamingConventions.toCamelCase(className);

    RClass rClass = RContainerUtil.findClassByName(rubyFile, className);
    if (rClass == null) return null;
    return new RailsModel(app.getModule(), rClass);
  }

  @Nullable
  public static RailsModel fromModelName(Module module, String name) {
    VirtualFile modelFile = getFileByModelName(module, name);
    if (modelFile == null) {
      return null;
    }
    return fromFile(module, modelFile);
  }

  @Nullable
  protected static VirtualFile getFileByModelName(Module module, String name) {
    RailsApp app = RailsApp.fromModule(module);
    VirtualFile modelsRoot = app == null ? null : app.getModelsRoot();
    InflectorService service = InflectorService.getInstance(module);
    // Without a models root or an available inflector no name conversion is possible, so null is
    // returned.
    if (modelsRoot == null || !service.isInflectorAvailable()) return null;

    // The name goes through tableize and then singularize, the Ruby default extension is appended,
    // and the resulting path is looked up relative to the models root.
    name = service.tableize(name);
    name = service.singularize(name);
    name += "." + RubyFileType.RUBY.getDefaultExtension();

    return RFileUtil.findFileRelativeTo(modelsRoot, name);
  }

  public String getName() {
    VirtualFile file = getFile();
    return file.getNameWithoutExtension();
  }

  @NotNull
  public String getQualifiedName() {
    // Computed from the parent folder's URL relative to the models root URL in the facet paths;
    // the assert requires the module to have Rails paths configured.
    if (myQualifiedName == null) {
      VirtualFile file = getFile();

      StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(myModule);
      assert paths != null;
      String modelsRootURL = paths.getModelsRootURL();

      String appRelativePath = VirtualFileUtil.getRelativePath(file.getParent().getUrl(), modelsRootURL);

      if(StringUtil.isEmpty(appRelativePath)) { //Model is placed in models root
        return getName();
      } else {
        // For a model at models/admin/user.rb the cached value is admin/user.
        myQualifiedName =  appRelativePath + "/" + getName();
      }
    }
    return myQualifiedName;
  }

  public String getClassName() {
    return myClass.getName();
  }

  @Nullable
  public RClass getUnitTestClass() {
    RailsApp railsApp = getApp();
    VirtualFile unitTestsRoot = railsApp.getUnitTestsRoot();
    VirtualFile modelsRoot = railsApp.getModelsRoot();
    // Tries the test class named after the singular file name and model class name, then falls
    // back to the plural name and its camel-cased form; null if neither is found or the inflector
    // is unavailable.
    RClass unitTestClass = getTestClass(unitTestsRoot, modelsRoot, getName(), myClass.getName());
    if (unitTestClass != null) return unitTestClass;
    String pluralName = getPluralName();
    if (pluralName == null) return null;
    return getTestClass(unitTestsRoot, modelsRoot, pluralName, NamingConventions.toCamelCase(pluralName));
  }

  @Nullable
  public RailsRSpecModelTest getSpecTest() {
    return RailsRSpecModelTest.fromModel(this);
  }

  @Nullable
  public String getPluralName() {
    InflectorService inflectorService = InflectorService.getInstance(myModule);
    if (!inflectorService.isInflectorAvailable()) return null;
    return inflectorService.pluralize(getName());
  }

  @Nullable
  public RailsController getController() {
    String modelName = getQualifiedName();

    // First looks for a controller named exactly like the qualified model name.
    RailsController controller = getApp().findController(modelName);
    if (controller != null) return controller;

    String pluralName = getPluralName();
    if (pluralName == null) return null;
    String shortName = getName();
    // Falls back to the plural controller in the same folder: for admin/user the base name is
    // admin/, so if the plural is users the lookup is admin/users.
    String baseName = modelName.substring(0, modelName.length() - shortName.length());
    controller = getApp().findController(baseName + pluralName);

    return controller;
  }

  @Nullable
  public VirtualFile getFixtureUnitTestFile() {
    RailsApp app = getApp();

    // Reads getUTestsRoot, a different getter from the getUnitTestsRoot used by getUnitTestClass.
    VirtualFile unitTestsRoot = app.getUTestsRoot();

    if (unitTestsRoot == null) return null;

    // Checks only folders named fixtures directly under that root and returns the first valid file
    // whose base name equals the plural model name. When the inflector is unavailable the plural
    // is null, so no file matches.
    for (VirtualFile unitTestDirectory : unitTestsRoot.getChildren()) {
      if (!unitTestDirectory.isDirectory() || !unitTestDirectory.getName().equals("fixtures")) continue;
      for (VirtualFile unitTestFile : unitTestDirectory.getChildren()) {
        if (!unitTestFile.isValid()) continue;
        if (unitTestFile.getNameWithoutExtension().equals(getPluralName())) {
          return unitTestFile;
        }
      }
    }

    return null;
  }
}
