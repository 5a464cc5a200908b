/*
 * Models a Rails controller class as a symbol: it reports which modules a controller implicitly
 * includes and extends, and names the rspec, test_unit and minitest generators for it. For Rails 3
 * apps the included modules are read from the array assigned to `MODULES` inside
 * `ActionController::Base`. That array is parsed once per file into a cached gist, and each name
 * is then resolved as a module. Older apps use a fixed list of module names resolved under
 * `ActionController::`. `initGistForProject` can be called early to warm that cache.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.gist.GistManager;
import com.intellij.util.gist.PsiFileGist;
import com.intellij.util.io.DataExternalizer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RTopConstReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;

public class ControllerSymbol extends RailsClassModuleSymbol implements RSpecTestGenerator, TestUnitGenerator, MinitestGenerator {
  public static final String CONTROLLER_NAME = "controller";
  private static final String RSPEC_CONTROLLER = "rspec:controller";
  private static final String TEST_UNIT_CONTROLLER = "test_unit:controller";
  private static final String MINITEST_CONTROLLER = "controller";

  /**
   * Short names used only for apps where `isRails3App()` is false. Each name is resolved by
   * `addControllerModuleMagic`, normally as `ActionController::` plus the name.
   */
  private static final String[] RAILS_23X_INCLUDED_MODULES = new String[]{
      "Filters", "Layout", "Benchmarking", "Rescue",
      "MimeResponds", "Helpers", "Flash", "Cookies",
      "Caching", "Verification", "Streaming", "SessionManagement",
      "HttpAuthentication::Basic::ControllerMethods", "HttpAuthentication::Digest::ControllerMethods",
      "RecordIdentifier", "RequestForgeryProtection",
      "Translation"};

  public ControllerSymbol(RailsApp app, RClass rClass) {
    super(app, rClass);
  }

  @Override
  @NotNull
  public Collection<Symbol> getImplicitIncludes() {
    final Project project = getProject();
    final List<Symbol> result = new ArrayList<>();

    addControllerModules(project, result);

    return result;
  }

  private void addControllerModules(Project project, Collection<Symbol> result) {
    // The Rails module goes first, so it precedes every controller module in the result.
    includeRailsModule(project, result);

    boolean rails3App = myApp.isRails3App();

    if (rails3App) {
      final Symbol base = SymbolUtil.findConstantByFQN(project, Type.CLASS, "ActionController::Base", null);
      if (base != null) {

        // `ActionController::Base` can have several declarations, each in its own file. Every
        // declaration is scanned, so `MODULES` arrays found in any of those files are all
        // included.
        for (PsiElement psiElement : base.getAllDeclarations(null)) {

          if (!(psiElement instanceof RContainer)) continue;

          RContainer rContainer = (RContainer)psiElement;
          // The enclosing symbol and container serve as the lookup context. A relative name such
          // as `Helpers` in the array then resolves from inside `Base`'s scope, not from the top
          // level.
          final Symbol goodSymbol = SymbolUtil.getSymbolByContainer(rContainer);

          final PsiFile file = psiElement.getContainingFile();
          if (file != null) {
            // Served from the gist cache; the file is only re-parsed after it changes.
            final List<FQN> fileData = INCLUDES_GIST.getFileData(file);

            for (FQN fqn : fileData) {
              // The lookup is restricted to `Type.MODULE`, so a listed name that only matches a
              // class is not resolved as that class.
              result.add(SymbolUtil.lookupConstant(goodSymbol, rContainer, fqn, Type.MODULE.asSet(), psiElement));
            }
          }
        }
      }
    } else {
      for (String module : RAILS_23X_INCLUDED_MODULES) {
        addControllerModuleMagic(project, result, module);
      }
    }
  }

  private void addControllerModuleMagic(Project project, Collection<Symbol> result, String path) {
    // The prefix is skipped only when the path is path-specific. On Rails 4.1+ that means it
    // contains "ActionView", on older versions "AbstractController". For example, "Filters" is
    // looked up as "ActionController::Filters", while on 4.1+ "ActionView::Layouts" would be used
    // unchanged.
    final boolean isPathSpecific = RailsUtil.isRails41OrHigher(getModule()) ? path.contains("ActionView") : path.contains("AbstractController");
    // The lookup result is added only when found, so modules that are not found are skipped.
    final Symbol symbol = SymbolUtil.findConstantByFQN(project, isPathSpecific ? path : "ActionController::" + path);
    if (symbol != null) {
      result.add(symbol);
    }
  }

  @Override
  @NotNull
  public Collection<Symbol> getImplicitExtends() {
    final List<Symbol> result = new ArrayList<>();

    // "Rails" module
    includeRailsModule(getProject(), result);

    return result;
  }

  @Override
  @NotNull
  public String getRSpecGeneratorName() {
    return RSPEC_CONTROLLER;
  }

  @Override
  @NotNull
  public String getTestUnitGeneratorName() {
    return TEST_UNIT_CONTROLLER;
  }

  @Override
  @NotNull
  public String getMinitestGeneratorName() {
    return MINITEST_CONTROLLER;
  }

  @Override
  @Nullable
  public String getShortName(@NotNull final PsiFile file) {
    // Returns `null` when the file is not recognised as a controller; otherwise returns the fully
    // qualified name of the controller's class.
    final RailsController controller = RailsController.fromFile(file);
    return controller == null ? null : controller.getRClass().getQualifiedName();
  }

  @Override
  public String toString() {
    return "Controller " + getName();
  }

  /**
   * Computes and stores the `MODULES` gist for the file holding `ActionController::Base`'s primary
   * declaration. Later calls to `getImplicitIncludes` can then read it from the cache. Does
   * nothing when `Base` cannot be found or has no PSI element.
   */
  public static void initGistForProject(@NotNull Project project) {
    // force calculation
    final Symbol base = SymbolUtil.findConstantByFQN(project, Type.CLASS, "ActionController::Base", null);

    final PsiElement basePsi = base != null ? base.getPsiElement() : null;
    if (basePsi == null) return;

    final PsiFile file = basePsi.getContainingFile();
    INCLUDES_GIST.getFileData(file);
  }

  @NotNull
  private static List<FQN> calcModulesForClassInFile(PsiFile dom) {
    final List<FQN> result = new ArrayList<>();

    dom.acceptChildren(new RubyRecursiveElementVisitor() {
      @Override
      public void visitRConstant(RConstant expression) {
        if (expression.isDeclaration() && "MODULES".equals(expression.getName())) {

          final RClass rClass = RubyPsiUtil.getContainingRClass(expression);
          // A `MODULES` constant in any other class, or at top level, is ignored.
          if (rClass == null || !FQN.same(rClass.getFQNWithNesting(), "ActionController::Base")) return;

          final PsiElement parent = expression.getParent();
          final PsiElement value = parent instanceof RAssignmentExpression ? ((RAssignmentExpression)parent).getValue() : null;

          if (value instanceof RArray) {
            final RArray array = (RArray)value;
            for (RPsiElement element : array.getElements()) {
              // Only constant-like elements are parsed from their source text. Strings, symbols,
              // calls and splats in the array are silently skipped.
              if (element instanceof RColonReference || element instanceof RConstant || element instanceof RTopConstReference) {
                result.add(FQN.Builder.fromString(element.getText()));
              }
            }
          }
        }
      }
    });

    return result;
  }

  /**
   * Per-file cache keyed by "RAILS_INCLUDES". The version number must be raised whenever
   * `calcModulesForClassInFile` or the serialized format changes, or stale stored lists will be
   * reused.
   */
  private static final PsiFileGist<List<FQN>> INCLUDES_GIST =
      GistManager.getInstance().newPsiFileGist("RAILS_INCLUDES", 1, FQNsExternalizer.INSTANCE, dom -> calcModulesForClassInFile(dom));

  /**
   * Serializes a list as an int count followed by each FQN's full path in UTF form. `read` must
   * consume the data in exactly the order `save` writes it.
   */
  private enum FQNsExternalizer implements DataExternalizer<List<FQN>> {
    INSTANCE;

    @Override
    public void save(@NotNull DataOutput out, List<FQN> value) throws IOException {
      out.writeInt(value.size());
      for (FQN fqn : value) {
        out.writeUTF(fqn.getFullPath());
      }
    }

    @Override
    public List<FQN> read(@NotNull DataInput in) throws IOException {
      int size = in.readInt();
      final List<FQN> result = new ArrayList<>();
      for (int i = 0; i < size; ++i) {
        result.add(FQN.Builder.fromString(in.readUTF()));
      }

      return result;
    }
  }
}
