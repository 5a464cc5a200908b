/*
 * Gathers into the caller's map every Rails artifact that has to follow a renamed controller or
 * model, paired with its new name, so that one rename refactoring can apply them all together.
 * renameModelStuff queues the model's fixture, unit test and spec. If the model has a controller,
 * it pluralizes the new name, runs renameControllerStuff with it, and renames the controller's
 * instance variables named after the model. renameControllerStuff first lets renameRouteVariables
 * put a routes call at the front of the map. It then adds the controller class and file, helper,
 * views folder, tests, specs, layouts and assets. The map is changed in place, and a later put for
 * the same key replaces the earlier name.
 */
package org.jetbrains.plugins.ruby.rails.refactoring.rename;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.hash.LinkedHashMap;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.InflectorService;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsLayout;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.rails.nameConventions.ControllersConventions;
import org.jetbrains.plugins.ruby.rails.nameConventions.HelpersConventions;
import org.jetbrains.plugins.ruby.rails.rspec.model.RailsRSpecControllerTest;
import org.jetbrains.plugins.ruby.rails.rspec.model.RailsRSpecHelperTest;
import org.jetbrains.plugins.ruby.rails.rspec.model.RailsRSpecModelTest;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

/**
 * Holds only static helpers: each rename method returns nothing and writes its results into the
 * map the caller passes in.
 */
public class RailsRenameUtil {

  private RailsRenameUtil() {
  }

  /**
   * Renames controller in xxx_controller.rb file, helper in xxx_helper.rb file, functional unit test in xxx_controller_test.rb file,
   * helper unit test in xxx_helper_test.rb file, and all view and layout files that belong to this controller (views/yyy, layouts/yyy, layouts/yyy.xxx.erb)
   * Renames also all relevant rename elements: controller class, helper module.
   *
   * @param controller controller to apply rename stuff on
   * @param newControllerName new name for controller model only (not module), like, 'wombates'
   * @param allRenames this map contains all elements to rename and new suggested names
   */
  public static void renameControllerStuff(RailsController controller, String newControllerName, Map<PsiElement, String> allRenames) {
    // now this is a little tricky - first of all lets check routes for variables
    renameRouteVariables(controller, newControllerName, allRenames);

    // The class is both a rename target and the source of the PsiManager used below to turn
    // virtual files into PSI elements.
    RClass controllerClass = controller.getRClass();
    final String controllerName = controller.getName();
    final String newControllerClassName = ControllersConventions.getControllerClassName(newControllerName);
    // The routes call has already been queued at this point, so if no class name can be derived,
    // that entry is the only thing this method adds.
    if (newControllerClassName == null) {
      // smth strange
      return;
    }

    allRenames.put(controllerClass, newControllerClassName);

    final Module module = controller.getModule();
    // This base name is reused below to build the controller's functional, unit and spec test file
    // names.
    final String newControllerFileNameWOExtension = ControllersConventions.getControllerFileNameWithoutExtension(newControllerClassName, module);
    final String newControllerFileName = ControllersConventions.getControllerFileName(newControllerClassName, module);
    addIfNameIfValid(newControllerFileName, controller.getPsiFile(), allRenames);


    // now also helper
    final RailsHelper helper = controller.getOwnHelper();
    if (helper != null) {
      final String newHelperModuleName = HelpersConventions.getHelperModuleNameByHelperName(newControllerName);
      final RModule helperModule = helper.getRModule();
      allRenames.put(helperModule, newHelperModuleName);
      final RFile helperFile = helper.getPsiFile();
      if (helperFile != null) {
        final String newHelperFileName = HelpersConventions.getHelperFileNameByHelperModuleName(newHelperModuleName);
        addIfNameIfValid(newHelperFileName, helperFile, allRenames);
      }
    }

    // rename view folder
    VirtualFile vfile = controller.getViewsFolder();
    // A views folder that is missing or no longer valid is skipped, so only a live directory gets
    // turned into a PsiDirectory.
    if (vfile != null && vfile.isValid()) {
      PsiDirectory directory = controllerClass.getManager().findDirectory(vfile);
      if (directory != null) {
        // The views directory takes the bare new controller name, not the class or file name.
        allRenames.put(directory , newControllerName);
      }
    }

    // now rename functional test
    final RClass functionalTestClass = controller.getFunctionalTestClass();
    if (functionalTestClass != null) {
      final PsiFile containingFile = functionalTestClass.getContainingFile();

      // The functional test file becomes the controller file's base name plus "_test.rb", and its
      // class becomes the new controller class name plus "Test".
      final String newFunctionalTestFileName = newControllerFileNameWOExtension + "_test.rb";
      addIfNameIfValid(newFunctionalTestFileName, containingFile, allRenames);
      allRenames.put(functionalTestClass, newControllerClassName + "Test");
    }

    // rename unit test of controller (annoying but still possible)
    final RClass unitTestClass = controller.getUnitTestClass();
    // The unit test uses the same file and class naming as the functional test.
    if (unitTestClass != null) {
      final PsiFile unitTestFile = unitTestClass.getContainingFile();
      final String newUnitTestFileName = newControllerFileNameWOExtension + "_test.rb";
      addIfNameIfValid(newUnitTestFileName, unitTestFile, allRenames);
      allRenames.put(unitTestClass, newControllerClassName + "Test");
    }

    // rename spec test of controller
    final RailsRSpecControllerTest specTest = controller.getSpecTest();
    if (specTest != null) {
      final PsiFile controllerSpecTestFile = specTest.getPsiFile();
      // A spec test object without a file breaks this assertion when assertions are enabled.
      assert controllerSpecTestFile != null : "Controller Spec test file cannot be null";
      String newSpecTestFileName = newControllerFileNameWOExtension + "_spec.rb";
      addIfNameIfValid(newSpecTestFileName, controllerSpecTestFile, allRenames);
    }

    // rename rspec request file
    renameRspecRequests(controller, newControllerName, allRenames);

    // rename rspec routing file
    renameRspecRouting(controller, newControllerName, allRenames);


    // helper tests
    if (helper != null) {
      final RClass helperTestClass = helper.getUnitTest();
      if (helperTestClass != null) {
        final PsiFile containingFile = helperTestClass.getContainingFile();
        // Helper test names are built from the new controller name through HelpersConventions, not
        // from the controller file name.
        final String newHelperTestFileName = HelpersConventions.getHelperFileNameWithoutExtensionByHelperName(newControllerName) + "_test.rb";
        addIfNameIfValid(newHelperTestFileName, containingFile, allRenames);

        final String newHelperTestName = HelpersConventions.getHelperModuleNameByHelperName(newControllerName);
        allRenames.put(helperTestClass, newHelperTestName + "Test");
      }

      // rename spec test for helper if exists
      final RailsRSpecHelperTest helperSpecTest = helper.getSpecTest();
      if (helperSpecTest != null) {
        final PsiFile helperSpecTestFile = helperSpecTest.getPsiFile();
        assert helperSpecTestFile != null : "Helper Spec test file cannot be null";
        final String newHelperSpecTestFileName = HelpersConventions.getHelperFileNameWithoutExtensionByHelperName(newControllerName) + "_spec.rb";
        addIfNameIfValid(newHelperSpecTestFileName, helperSpecTestFile, allRenames);
      }
    }

    // rename views specs folder
    final VirtualFile vfileViewSpecsFolder = controller.getViewsSpecsFolder();
    // The views spec folder is renamed to the bare new controller name, the same as the views
    // folder above.
    if (vfileViewSpecsFolder != null) {
      final PsiDirectory directory = controller.getPsiFile().getManager().findDirectory(vfileViewSpecsFolder);
      if (directory != null) {
        allRenames.put(directory, newControllerName);
      }
    }

    final List<RailsLayout> layouts = controller.getLayouts();
    for (RailsLayout layout : layouts) {
      // Only layouts whose name equals the old controller name are renamed. The part of the file
      // name after that name is kept, for example controller users with users.html.erb and new
      // name accounts gives accounts.html.erb.
      if (controllerName.equals(layout.getName())) {
        final PsiFile layoutFile = layout.getPsiFile();
        if (layoutFile != null) {
          addIfNameIfValid(newControllerName + layoutFile.getName().substring(controllerName.length()), layoutFile, allRenames);
        }
      }
    }

    // Assets are queued last, and they bypass the free-name check that addIfNameIfValid applies.
    renameAssets(controller, newControllerName, allRenames);
  }


  /**
   * The request spec takes the new controller name plus "_spec.rb"; for example, accounts gives
   * accounts_spec.rb.
   */
  private static void renameRspecRequests(RailsController controller, String newControllerName, Map<PsiElement, String> allRenames) {
    final VirtualFile requestSpec = controller.getRequestSpec();
    if (requestSpec != null) {
      String newSpecTestFileName = newControllerName + "_spec.rb";

      final PsiFile psiFile = controller.getRClass().getManager().findFile(requestSpec);
      if (psiFile != null) {
        addIfNameIfValid(newSpecTestFileName, psiFile, allRenames);
      }
    }
  }

  /**
   * The routing spec takes the new controller name plus "_routing_spec.rb"; for example, accounts
   * gives accounts_routing_spec.rb.
   */
  private static void renameRspecRouting(RailsController controller, String newControllerName, Map<PsiElement, String> allRenames) {
    final VirtualFile routing = controller.getRoutingSpec();
    if (routing != null) {
      String newSpecTestFileName = newControllerName + "_routing" + "_spec.rb";

      final PsiFile psiFile = controller.getRClass().getManager().findFile(routing);
      if (psiFile != null) {
        addIfNameIfValid(newSpecTestFileName, psiFile, allRenames);
      }
    }
  }


  // adds the rename only if no sibling with the new name exists yet
  private static void addIfNameIfValid(@Nullable final String newName, @NotNull final PsiFile psiFile, Map<PsiElement, String> allRenames) {
    // A null new name, which the naming conventions may return, adds nothing.
    if (newName != null) {
      final VirtualFile file = psiFile.getVirtualFile();
      assert file != null;
      final VirtualFile parentDir = file.getParent();
      assert parentDir != null;
      // Only the disk is checked, not other entries already in the map. The file must have a
      // virtual file and a parent directory, or the asserts above fail.
      if (parentDir.findChild(newName) == null) {
        allRenames.put(psiFile, newName);
      }
    }
  }

  /**
   * Model files are queued first, and controller-side renames come after them.
   */
  public static void renameModelStuff(RailsModel model, String newModelName, final Map<PsiElement, String> allRenames) {
    // rename model name in all related files: fixtures, unittests
    renameModelFixtures(model, newModelName, allRenames);
    renameModelUnitTest(model, newModelName, allRenames);

    // rename spec tests
    renameModelRspecTests(model, newModelName, allRenames);

    // Controller renames happen only when the model has a related controller;
    // renameRelatedController fetches that controller again.
    final RailsController controller = model.getController();
    if (controller != null) {
      // rename related controller stuff for the model too
      renameRelatedController(model, newModelName, allRenames);
      renameInstanceVariablesInController(controller, newModelName, allRenames);
    }
  }

  private static void renameModelRspecTests(RailsModel model, String newModelName, final Map<PsiElement, String> allRenames) {
    // tests
    final RailsRSpecModelTest test = model.getSpecTest();
    if (test != null) {
      final VirtualFile virtualFile = test.getFile();
      // The spec keeps its original extension, so the new file is the underscored new model name
      // plus "_spec." plus that extension.
      String extension = virtualFile.getExtension();

      PsiFile psiFile = model.getRClass().getManager().findFile(virtualFile);
      if (psiFile != null) {
        String suffix = "_spec." + extension;
        addIfNameIfValid(NamingConventions.toUnderscoreCase(newModelName) + suffix, psiFile, allRenames);
      }
    }
  }

  /**
   * Looks for the first usage of current controller in routes files, and renames the call containing it
   */
  private static void renameRouteVariables(RailsController controller, String newControllerName, Map<PsiElement, String> allRenames) {
    // let's find appropriate routes files
    final Module module = controller.getModule();
    // The module must belong to a Rails app, because its routes files define the search scope.
    RailsApp app = RailsApp.fromModule(module);
    assert app != null;

    // The search covers the routes files only, so references elsewhere in the project are ignored
    // here.
    final GlobalSearchScope scope = GlobalSearchScope.filesScope(app.getProject(), app.getRoutesFiles().allFiles().collect(Collectors.toList()));
    // Only the first reference found is used, so at most one route call is renamed.
    final PsiReference firstUsage = ReferencesSearch.search(controller.getRClass(), scope).findFirst();
    if (firstUsage != null) {
      final PsiElement firstUsageElement = firstUsage.getElement();
      // Let's find parent call
      final PsiElement elementToRename = PsiTreeUtil.getParentOfType(firstUsageElement, RCall.class);
      if (elementToRename == null) {
        return;
      }

      // put the route call first, keeping the order of the other renames
      final LinkedHashMap<PsiElement, String> temp = new LinkedHashMap<PsiElement, String>();
      temp.putAll(allRenames);
      allRenames.clear();
      allRenames.put(elementToRename, newControllerName);
      allRenames.putAll(temp);
    }
  }

  /**
   * Rename stylesheets, javascripts
  */
  private static void renameAssets(RailsController controller, String newControllerName, Map<PsiElement, String> allRenames) {
    // Both names are underscored because asset files are matched against the underscored
    // controller name.
    final String newName = NamingConventions.toUnderscoreCase(newControllerName);
    final String oldName = NamingConventions.toUnderscoreCase(controller.getName());

    final RailsApp railsApp = controller.getApp();
    // With no assets root, no asset renames are added.
    final VirtualFile assetsRoot = railsApp.getAssetsRoot();
    if (assetsRoot != null) {
      final PsiManager psiManager = controller.getRClass().getManager();
      // Only the second level is scanned, that is, entries inside each subdirectory of the assets
      // root.
      for (VirtualFile assets : assetsRoot.getChildren()) {
        if (assets.isDirectory()) {
          for (VirtualFile file : assets.getChildren()) {
            final String fileName = file.getName();
            // Matching uses the text before the first dot, so users.css.scss matches controller
            // users and becomes accounts.css.scss, with the whole ".css.scss" kept.
            final String assetName = getAssetNameWithoutExtension(fileName);
            if (assetName.equals(oldName)) {
              final String extension = getAssetExtension(fileName);
              final PsiFile psiFile = psiManager.findFile(file);
              if (psiFile != null) {
                allRenames.put(psiFile, newName + extension);
              }
              else {
                // An entry with no PsiFile is tried as a directory, which is renamed to the bare
                // new name without any extension.
                final PsiDirectory psiDirectory = psiManager.findDirectory(file);
                if (psiDirectory != null) {
                  allRenames.put(psiDirectory, newName);
                }
              }
            }
          }
        }
      }
    }
  }

  private static void renameRelatedController(RailsModel model, String newModelName, Map<PsiElement, String> allRenames) {
    RailsController controller = model.getController();

    final InflectorService inflectorService = InflectorService.getInstance(model.getModule());
    // The controller name is the pluralized new model name in underscore form; a null plural is
    // passed on unchanged.
    String newPluralModelName = inflectorService.pluralize(newModelName);
    if (newPluralModelName != null) {
      newPluralModelName = NamingConventions.toUnderscoreCase(newPluralModelName);
    }
    renameControllerStuff(controller, newPluralModelName, allRenames);
  }

  // renames controller instance variables named after the model
  private static void renameInstanceVariablesInController(@NotNull RailsController controller, String newModelName, Map<PsiElement, String> allRenames) {
    final RClass rClass = controller.getRClass();

    // The controller name is treated as the plural form, and its singular comes from the
    // inflector.
    final String pluralName = controller.getName();
    final InflectorService inflector = InflectorService.getInstance(controller.getModule());
    final String singularName = inflector.singularize(pluralName);
    assert singularName != null: "Null as a singular for [" + pluralName + "]";

    final String newPluralName = inflector.pluralize(newModelName);

    final Symbol controllerSymbol = SymbolUtil.getSymbolByContainer(rClass);
    if (controllerSymbol != null) {
      // Only instance-field symbols declared in the controller class are checked.
      final List<Symbol> children = Symbol.getSymbolsByFilter(controllerSymbol, Symbol.Filter.byType(Type.INSTANCE_FIELD), rClass);
      for (Symbol child : children) {
        String newName = null;
        final PsiElement psiElement = child.getPsiElement();

        final String varName = child.getName();
        if (psiElement != null && varName != null) {
          // Checks run in order: exact singular, exact plural, then a singular suffix, then a
          // plural suffix. For example, with singular user, the variable current_user becomes
          // current_ followed by the underscored new model name.
          if (varName.equals(singularName)) {
            newName = NamingConventions.toUnderscoreCase(newModelName);
          } else
            if (varName.equals(pluralName) && newPluralName != null) {
            newName = NamingConventions.toUnderscoreCase(newPluralName);
          } else
            if (varName.endsWith(singularName)) {
              // String.replace changes every occurrence of the singular inside the name, not just
              // the trailing one.
              newName = varName.replace(singularName, NamingConventions.toUnderscoreCase(newModelName));
          } else
            if (varName.endsWith(pluralName)) {
              newName = varName.replace(pluralName, NamingConventions.toUnderscoreCase(newPluralName));
          }

          // Variables that match none of the cases get no entry.
          if (newName != null) {
            allRenames.put(psiElement, newName);
          }
        }
      }
    }
  }

  private static String getAssetNameWithoutExtension(String fileName) {
    // The name ends at the first dot, so users.css.scss gives users, a name with no dot is
    // returned whole, and .keep gives an empty string.
    final int index = fileName.indexOf('.');
    if (index < 0) {
      return fileName;
    }
    return fileName.substring(0, index);
  }

  private static String getAssetExtension(String fileName) {
    // The extension starts at the first dot and includes it, so users.css.scss gives ".css.scss",
    // and a name with no dot gives "".
    final int index = fileName.indexOf('.');
    if (index < 0) {
      return "";
    }
    return fileName.substring(index);
  }

  private static void renameModelUnitTest(RailsModel model, String newName, Map<PsiElement, String> renames) {
    final RClass unitTestClass = model.getUnitTestClass();
    if (unitTestClass != null) {
      final PsiFile file = unitTestClass.getContainingFile();
      // The file rename goes through the free-name check. The class rename below depends only on
      // the file still being valid, not on whether the file rename was added.
      addIfNameIfValid(NamingConventions.toUnderscoreCase(newName) + "_test.rb", file, renames);
      // check if we are able to rename file
      final VirtualFile virtualFile = file.getVirtualFile();
      if (virtualFile != null && virtualFile.isValid()) {
        // The class gets the raw new model name plus "Test", without underscore conversion.
        renames.put(unitTestClass, newName + "Test");
      }
    }
  }

  private static void renameModelFixtures(RailsModel model, String newName, Map<PsiElement, String> renames) {
    final VirtualFile fixtureFile = model.getFixtureUnitTestFile();
    if (fixtureFile == null) {
      return;
    }
    final InflectorService inflector = InflectorService.getInstance(model.getModule());
    final PsiManager psiManager = model.getRClass().getManager();
    final PsiFile psiFile = psiManager.findFile(fixtureFile);
    if (psiFile == null) {
      return;
    }
    final String pluralized = inflector.pluralize(newName);
    // The fixture keeps its original extension; for example, a yml fixture is renamed to the
    // underscored plural of the new name plus ".yml".
    final String fixtureSuffix = "." + fixtureFile.getExtension();
    // If the inflector cannot pluralize the new name, the fixture is left as it is.
    if (pluralized != null) {
      addIfNameIfValid(NamingConventions.toUnderscoreCase(pluralized) + fixtureSuffix, psiFile, renames);
    }
  }
}
