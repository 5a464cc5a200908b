/*
 * Supplies Rails-specific symbols, scopes and access contexts to the Ruby symbol machinery, and
 * most methods return null when the element lies outside a Rails app or no rule matches.
 * findSymbol answers for module names that exist only in the app's implicit hierarchy.
 * getSymbolScope picks the class that DSL code in routes, schema, environment and model files runs
 * against. getSpecificSymbol wraps views, controllers, models, mailers, migrations and helpers in
 * dedicated symbols. getAccessContext widens visibility inside Rails classes, views and certain
 * blocks, and it shares the block tests with getSymbolScope.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.ControllerSymbol;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.HelperSymbol;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.ImplicitModuleSymbol;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.ImplicitSymbolHierarchy;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.MailerSymbol;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.MigrationSymbol;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.RailsClassModuleSymbol;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.RailsModelSymbol;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.TestSymbol;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.ViewSymbol;
import org.jetbrains.plugins.ruby.rails.model.ActiveRecordModel;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsBaseView;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsLayout;
import org.jetbrains.plugins.ruby.rails.model.RailsMailer;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.rails.model.RailsPartialView;
import org.jetbrains.plugins.ruby.rails.model.RailsView;
import org.jetbrains.plugins.ruby.rails.nameConventions.HelpersConventions;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyFQNUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RElementWithFQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProviderBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util.SymbolHierarchy;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Access;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;

public class RailsSymbolProvider extends RubySymbolProviderBase {
  @NonNls public static final String HELPER_CALL_ALL_ATTR = "all";

  public static final String ACTION_CONTROLLER_BASE = "ActionController::Base";
  public static final String ACTION_MAILER_BASE = "ActionMailer::Base";
  public static final FQN ACTION_CONTROLLER_BASE_FQN = FQN.of(ACTION_CONTROLLER_BASE);
  public static final FQN ACTION_MAILER_BASE_FQN = FQN.of(ACTION_MAILER_BASE);

  public static final String ROUTES_URL_SUFFIX = "_url";
  public static final String ROUTES_PATH_SUFFIX = "_path";

  /**
   * Resolves an FQN to an implicit module symbol, only as a fallback when no real Ruby container
   * defines that name.
   */
  @Nullable
  public Symbol findSymbol(@NotNull final Symbol anchor, @NotNull final FQN fqn, @NotNull final TypeSet types,
                           @Nullable PsiElement invocationPoint) {
    // Only module lookups are handled, so a type set without MODULE returns null at once.
    if (!types.contains(Type.MODULE)) {
      return null;
    }

    final Module module = anchor.getModule();
    if (module == null) {
      return null;
    }

    RailsApp app = RailsApp.fromModule(module);
    if (app == null) {
      return null;
    }

    // A real container for the FQN means the source definition wins, so no implicit symbol is
    // made.
    RContainer container = RubyFQNUtil.findContainerByFQN(module.getProject(), types, fqn, invocationPoint);
    if (container != null) {
      return null;
    }

    final ImplicitSymbolHierarchy hierarchy = app.getImplicitSymbolHierarchy();
    if (hierarchy.hasFqn(fqn)) {
      return new ImplicitModuleSymbol(module, fqn);
    }

    return null;
  }

  /**
   * Chooses the visibility and access context for code at the element, and the checks below run in
   * this order with the first match winning.
   */
  @Nullable
  public Context getAccessContext(@NotNull PsiElement element) {
    RPsiElement rPsiElement = RubyPsiUtil.getCoveringRPsiElement(element);
    if (rPsiElement == null) {
      return null;
    }

    RailsApp app = RailsApp.fromPsiElement(element);
    if (app == null) {
      return null;
    }

    // Code inside "class Application" nested in a module named like the project, e.g. module Blog
    // whose project name is Blog, gets plain instance context.
    RClass aClass = RubyPsiUtil.getContainingRClass(element);
    if (aClass != null && "Application".equals(aClass.getName())) {
      RModule module = RubyPsiUtil.getContainingRModule(aClass);
      if (module != null && module.getName().equals(app.getProjectName())) {
        return Context.INSTANCE;
      }
    }

    // Because && binds tighter than ||, any position in a view gets RailsContext, while a Rails
    // class or module gets it only where the PSI context is private instance.
    Symbol context = SymbolUtil.getScopeContextWithCaching(element);
    if (Context.getPsiContext(element) == Context.INSTANCE_PRIVATE && context instanceof RailsClassModuleSymbol ||
        context instanceof ViewSymbol) {
      return RailsContext.getInstance();
    }

    // Nearest enclosing code block, possibly null; each block test below returns false for null.
    RCodeBlock block = PsiTreeUtil.getStubOrPsiParentOfType(element, RCodeBlock.class);
    if (isSchemaBlock(block)) {
      return Context.INSTANCE;
    }

    if (isConfigBlock(block, app)) {
      return Context.INSTANCE;
    }

    if (isBeforeOrAfterCreate(aClass, block)) {
      return Context.INSTANCE;
    }

    return null;
  }

  /**
   * True for a block passed to a call whose name is in RailsModel.CALLBACKS, and only if the
   * enclosing class is recognised as a Rails model.
   */
  private static boolean isBeforeOrAfterCreate(@Nullable final RClass aClass, @Nullable final RCodeBlock block) {
    if (block != null) {
      RBlockCall parent = block.getBlockCall();
      final String name = parent != null ? parent.getCall().getName() : null;
      if (RailsModel.CALLBACKS.contains(name)) {
        RailsModel railsModel = RailsModel.fromClass(aClass);
        return railsModel != null;
      }
    }
    return false;
  }

  /**
   * True for a block that has a block call and sits in a file whose parent directory is exactly
   * the environments root, so files in deeper subdirectories do not count.
   */
  private static boolean isConfigBlock(@Nullable final RCodeBlock block, @NotNull final RailsApp app) {
    if (block != null) {
      RBlockCall parent = block.getBlockCall();
      VirtualFile root = app.getEnvironmentsRoot();

      if (root != null) {
        VirtualFile virtualFile = RubyPsiUtil.getVirtualFileFromElement(block);
        if (parent != null && virtualFile != null && Comparing.equal(virtualFile.getParent(), root)) return true;
      }
    }
    return false;
  }

  /**
   * True when the block is passed to a call named "schema".
   */
  private static boolean isSchemaBlock(@Nullable RCodeBlock block) {
    if (block != null) {
      RBlockCall parent = block.getBlockCall();
      final String name = parent != null ? parent.getCall().getName() : null;
      if ("schema".equals(name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Replaces the symbol of a test class with a TestSymbol, and returns null for every other
   * container so the default symbol stands.
   */
  @Nullable
  public Symbol createSymbolByContainer(@NotNull final RContainer container, @NotNull FQN fqn, @Nullable Symbol parent) {
    final RailsApp app = RailsApp.fromPsiElement(container);
    if (app == null) {
      return null;
    }

    // The plain symbol is built without providers, and its ancestry is then used to spot test
    // classes.
    final Symbol originalSymbol = SymbolUtil.getSymbolByContainerWithoutProviders(container, parent);
    if (originalSymbol == null) {
      return null;
    }

    if (isTest(originalSymbol) && container instanceof RClass) {
      return new TestSymbol(app, (RClass)container);
    }

    return null;
  }

  /**
   * Gives the class whose methods are visible as the implicit receiver at the element, for Rails
   * DSL files.
   */
  @Nullable
  public Symbol getSymbolScope(@NotNull PsiElement element) {
    final RailsApp app = RailsApp.fromPsiElement(element);
    if (app == null) return null;

    RElementWithFQN context = SymbolUtil.getContextContainer(element);
    // A view, controller, model, mailer, migration or helper symbol takes priority over every
    // file-based rule below.
    final Symbol railsSymbol = getCachedSpecificSymbol(element, context);
    if (railsSymbol != null) {
      return railsSymbol;
    }

    VirtualFile file = RubyPsiUtil.getVirtualFileFromElement(element);

    VirtualFile models = app.getModelsRoot();
    boolean couldBeModel = models != null && file != null && VfsUtilCore.isAncestor(models, file, true);

    boolean isEnvironment = file != null && Comparing.equal(file.getParent(), app.getEnvironmentsRoot());
    // Only routes files, the DB schema file, files under the models root and files directly in the
    // environments root go on; everything else has no special scope.
    if (!app.getRoutesFiles().contains(file) && !Comparing.equal(file, app.getDBSchemaFile()) && !couldBeModel && !isEnvironment) {
      return null;
    }

    // Additional routes files map straight to the routing Mapper, with no enclosing block needed.
    if (file != null && app.getRoutesFiles().getAdditionalRoutesFiles().contains(file)) {
      return SymbolUtil.findConstantByFQN(app.getProject(), Type.CLASS, "ActionDispatch::Routing::Mapper", null);
    }

    final RCodeBlock block = PsiTreeUtil.getStubOrPsiParentOfType(element, RCodeBlock.class);
    if (block == null) {
      return null;
    }

    Project project = app.getProject();
    // In routes files the receiver depends on the block's arity, and an app without an application
    // file gets no routes scope at all.
    if (app.getRoutesFiles().contains(file)) {
      RArgumentList params = block.getBlockArguments();
      boolean isRails30 = app.getApplicationFile() != null;
      if (!isRails30) {
        return null;
      }
      // a single block argument means the old-style routes DSL
      if (params != null && params.getArguments().size() == 1) {
        return SymbolUtil.findConstantByFQN(project, Type.CLASS, "ActionDispatch::Routing::DeprecatedMapper", null);
      } else {
        return SymbolUtil.findConstantByFQN(project, Type.CLASS, "ActionDispatch::Routing::Mapper", null);
      }
    }

    // Any code in the DB schema file resolves against the connection adapter class.
    if (Comparing.equal(file, app.getDBSchemaFile())) {
      return SymbolUtil.findConstantByFQN(project, Type.CLASS, "ActiveRecord::ConnectionAdapters::AbstractAdapter", null);
    }

    // A schema block, e.g. one inside a model file, resolves against ActiveResource::Schema.
    if (isSchemaBlock(block)) {
      return SymbolUtil.findConstantByFQN(project, Type.CLASS, "ActiveResource::Schema", null);
    }

    // Environment config blocks resolve against ProjectName::Application, and with no project name
    // the method falls through to null.
    if (isConfigBlock(block, app)) {
      if (app.getProjectName() != null) {
        return SymbolUtil.findConstantByFQN(project, Type.CLASS, app.getProjectName() + "::Application", null);
      }
    }

    return null;
  }

  /**
   * Builds the Rails-specific symbol for the context container; the caller must have a Rails app
   * for the element, as the assert demands.
   */
  protected Symbol getSpecificSymbol(final PsiElement element, final RElementWithFQN context) {
    final RailsApp app = RailsApp.fromPsiElement(element);
    assert app != null;

    // An unnamed top-level container stands for a whole template file, which is tried as a view,
    // then a layout, then a partial.
    if (context instanceof RTopLevelContainer && context.getName().length() == 0) {
      final PsiFile file = context.getContainingFile();

      RailsBaseView view = RailsView.fromFile(file);
      view = view == null ? RailsLayout.fromFile(file) : view;
      view = view == null ? RailsPartialView.fromFile(file) : view;
      if (view != null) {
        return new ViewSymbol(view, (RTopLevelContainer)context);
      }
    }

    if (context instanceof RClass) {
      final RClass rClass = (RClass)context;
      // The provider-free symbol supplies the ancestry that the mailer and migration checks
      // inspect.
      final Symbol originalSymbol = SymbolUtil.getSymbolByContainerWithoutProviders(context, null);

      // Order decides the result for a class that fits several kinds: controller first, then
      // model, mailer, migration.
      if (RailsController.fromClass(rClass, app) != null) {
        return new ControllerSymbol(app, rClass);
      }

      // Active Record classes in vendored gem files are not wrapped as app models.
      if (!app.isVendorGemFile(rClass.getContainingFile()) && ActiveRecordModel.isActiveRecordClass(rClass)) {
        return new RailsModelSymbol(app, rClass);
      }

      if (RailsMailer.isActionMailerClass(originalSymbol)) {
        return new MailerSymbol(app, rClass);
      }

      if (isMigration(originalSymbol)) {
        return new MigrationSymbol(app, rClass);
      }
    } else if (context instanceof RModule) {
      final RModule rModule = (RModule)context;
      // The helper naming check needs the IDE module, so elements outside any module never become
      // helpers.
      final Module module = ModuleUtilCore.findModuleForPsiElement(element);
      if (module != null && HelpersConventions.isHelperModule(rModule, module)) {
        return new HelperSymbol(app, rModule);
      }
    } else if (context instanceof RFile) {
      final RFile file = (RFile)context;

      RailsBaseView view = RailsView.fromFile(file);
      view = view == null ? RailsLayout.fromFile(file) : view;
      view = view == null ? RailsPartialView.fromFile(file) : view;
      if (view != null) {
        return new ViewSymbol(view, file);
      }
    }

    return null;
  }

  /**
   * True when the symbol inherits from ActiveRecord::Migration.
   */
  private static boolean isMigration(@NotNull Symbol symbol) {
    return SymbolHierarchy.isInheritor(symbol, FQN.of("ActiveRecord::Migration"), null);
  }

  /**
   * True when the symbol inherits from either of the two test case base classes.
   */
  private static boolean isTest(@NotNull final Symbol symbol) {
    return SymbolHierarchy.isInheritor(symbol, FQN.of("ActiveController::TestCase"), null) ||
           SymbolHierarchy.isInheritor(symbol, FQN.of("ActiveSupport::TestCase"), null);
  }

  /**
   * Context with private visibility and instance access, built on first request and then reused
   * for every later call.
   */
  private static class RailsContext extends Context {

    private static RailsContext ourInstance;

    public static @NotNull RailsContext getInstance() {
      if (ourInstance == null) {
        ourInstance = new RailsContext();
      }

      return ourInstance;
    }

    private RailsContext() {
      super(Visibility.PRIVATE, Access.INSTANCE);
    }
  }
}
