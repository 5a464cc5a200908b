/*
 * Supplies the symbols visible inside a Rails view, layout or partial template, so that resolution
 * in the template can see them. processChildren first yields the inherited children. It then adds
 * instance fields from the owning controller and, for layouts and shared partials, from every
 * controller derived from the application controller. After those come partial locals found in
 * render calls, synthetic page, xml or json readers for RJS, Builder and Jbuilder templates, and
 * helper methods exposed by the controller chain, before delegating to
 * RailsClassModuleSymbol.processNamedRoutes. getImplicitIncludes separately collects
 * ActionView::Base, helper modules and Rails modules as mixins. PartialLocalSymbol infers a
 * partial local's type from the render call that passes it.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.codeInsight.RailsCallTypeProvider;
import org.jetbrains.plugins.ruby.rails.codeInsight.RailsSymbolTypes;
import org.jetbrains.plugins.ruby.rails.codeInsight.RenderCallIndex;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsBaseView;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsFileItem;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsLayout;
import org.jetbrains.plugins.ruby.rails.model.RailsLayoutOrView;
import org.jetbrains.plugins.ruby.rails.model.RailsMailer;
import org.jetbrains.plugins.ruby.rails.model.RailsPartialView;
import org.jetbrains.plugins.ruby.rails.model.RailsView;
import org.jetbrains.plugins.ruby.rails.model.RailsViewOwner;
import org.jetbrains.plugins.ruby.rails.nameConventions.ViewsConventions;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyOverrideImplementUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RElementWithFQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.RTypedSyntheticSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolWithImplicitMixins;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.TypedPsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolPsiProcessor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.TopLevelSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections.RCollectionType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyClassModuleNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;
import org.jetbrains.plugins.ruby.utils.NamingConventions;
import org.jetbrains.plugins.ruby.utils.VirtualFileUtil;

public class ViewSymbol extends TopLevelSymbol implements SymbolWithImplicitMixins, RSpecTestGenerator {

  private static final String RSPEC_VIEW = "rspec:view";
  /**
   * Every view symbol reports this same FQN, whatever the view's path or controller.
   */
  private static final FQN VIEW_FALLBACK_FQN = FQN.Builder.fromString("View");

  /**
   * The view, layout or partial this symbol stands for; its kind decides which extra symbols
   * processSymbolsForViewOrLayout adds and which includes getImplicitIncludes returns.
   */
  @NotNull
  private final RailsBaseView myView;

  public ViewSymbol(@NotNull RailsBaseView view, RTopLevelContainer topLevelContainer) {
    super(topLevelContainer);
    myView = view;
  }

  /**
   * Runs three stages in order: inherited children, view-specific symbols, then named routes. A
   * false from any stage ends the walk at once with false, so later stages are never offered to a
   * processor that asked to stop.
   */
  @Override
  public boolean processChildren(SymbolPsiProcessor processor, PsiElement invocationPoint) {
    if (!super.processChildren(processor, invocationPoint)) {
      return false;
    }

    if (!processSymbolsForViewOrLayout(processor, myView, this)) {
      return false;
    }

    return RailsClassModuleSymbol.processNamedRoutes(processor, this, myView.getApp());
  }

  @Override
  @NotNull
  public String getRSpecGeneratorName() {
    return RSPEC_VIEW;
  }

  /**
   * The name comes from the file passed in, not from myView, and is null when RailsView.fromFile
   * does not recognise that file as a view.
   */
  @Override
  @Nullable
  public String getShortName(@NotNull PsiFile file) {
    RailsView view = RailsView.fromFile(file);
    return view == null ? null : view.getName();
  }

  @Override
  @NotNull
  public FQN getFQN() {
    return VIEW_FALLBACK_FQN;
  }

  /**
   * Each step returns false as soon as the processor rejects a symbol, and the whole method then
   * returns false. A step that has nothing to add returns true, so the later steps still run.
   */
  private static boolean processSymbolsForViewOrLayout(Processor<? super Symbol> processor,
                                                       RailsBaseView layoutOrView,
                                                       Symbol symbol) {
    if (!processInstanceVarsFromController(layoutOrView, processor)) {
      return false;
    }

    // Partial locals are only gathered for partial views, or for layout-or-view items flagged as
    // partial.
    if ((layoutOrView instanceof RailsPartialView ||
         layoutOrView instanceof RailsLayoutOrView && ((RailsLayoutOrView) layoutOrView).isPartial()) &&
        !processPartialLocals(layoutOrView, processor, symbol)) return false;

    // Layouts and shared partials are not tied to a single controller here, so they receive the
    // instance fields of every controller found under the application controller.
    if (layoutOrView instanceof RailsLayout ||
        layoutOrView instanceof RailsPartialView && ((RailsPartialView)layoutOrView).isSharedPartialView()) {

      final Module module = ((RailsFileItem)layoutOrView).getModule();

      // The list is cached per module and dropped whenever the global PSI modification count
      // changes, so it is rebuilt after any PSI edit rather than on each lookup.
      final List<Symbol> instanceSymbols = CachedValuesManager.getManager(module.getProject()).getCachedValue(module, () ->
        CachedValueProvider.Result.create(getControllersInstanceVariables(module), PsiModificationTracker.MODIFICATION_COUNT));

      if (!ContainerUtil.process(instanceSymbols, processor)) {
        return false;
      }
    }

    // These three checks are independent; a view flagged for more than one of them gets each
    // matching synthetic reader.
    if (layoutOrView.isRJS() && !addRJSSymbols(symbol, processor)) {
      return false;
    }

    if (layoutOrView.isBuilder() && !processBuilderSymbols(symbol, processor)) {
      return false;
    }

    if (layoutOrView.isJBuilder() && !processJBuilderSymbols(symbol, processor)) {
      return false;
    }

    if (!processSymbolsFromHelperCallsInController(symbol, layoutOrView.getViewOwner(), processor)) {
      return false;
    }

    return true;
  }

  /**
   * Starts from the controller named "application" and returns an empty list when it is absent.
   * Each derived class that converts to a RailsController contributes its instance fields,
   * filtered with that class as the invocation point. Fields of the same name from different
   * controllers stay as separate entries.
   */
  @NotNull
  private static List<Symbol> getControllersInstanceVariables(@NotNull Module module) {
    final List<Symbol> allInstanceFieldChildren = new ArrayList<>();

    final RailsController appController = RailsController.fromQualifiedName(module, "application");
    if (appController != null) {
      // A set, so a class reached by several inheritance paths is scanned only once.
      final Set<RContainer> controllers = new HashSet<>();

      RubyOverrideImplementUtil.addDerivedClasses(appController.getRClass(), controllers);
      for (RContainer clazz : controllers) {
        final RailsController controller = clazz instanceof RClass ? RailsController.fromClass((RClass)clazz) : null;

        if (controller != null) {
          Symbol controllerSymbol = SymbolUtil.getSymbolByContainer(controller.getRClass());
          if (controllerSymbol != null) {
            final List<Symbol> children = Symbol.getSymbolsByFilter(controllerSymbol, Symbol.Filter.byType(Type.INSTANCE_FIELD), clazz);
            allInstanceFieldChildren.addAll(children);
          }
        }
      }
    }

    return allInstanceFieldChildren;
  }

  /**
   * Strips one leading underscore from the view name, so a partial named "_comment" gives the
   * local "comment". It first emits that implicit local anchored at the template's Ruby container,
   * then scans the render calls that target this partial for :as and :locals options. A missing
   * Ruby container returns false, which also ends the caller's walk.
   */
  private static boolean processPartialLocals(RailsBaseView view, Processor<? super Symbol> processor, Symbol symbol) {
    String filename = view.getName();
    final String name = filename.startsWith("_") ? filename.substring(1) : filename;

    PsiFile psiFile = view.getPsiFile();
    RTopLevelContainer topLevelContainer = getRubyTopLevelContainer(psiFile);
    if (topLevelContainer == null) return false;

    RailsApp app = view.getApp();

    // This first local's element is the Ruby container itself; when that container is a file,
    // PartialLocalSymbol.getType treats the local as implicit and searches all render calls for
    // its type.
    if (!processor.process(new PartialLocalSymbol<>(topLevelContainer, name, symbol, app))) {
      return false;
    }

    // Walks the render call's arguments. Nested hashes are descended recursively, and only :as and
    // :locals keys produce symbols.
    iteratePartialUsages(app, topLevelContainer.getContainingFile(), new Processor<RPossibleCall>() {
      @Override
      public boolean process(RPossibleCall call) {
        return findLocalArguments(call.getArguments());
      }

      private boolean findLocalArguments(List<RPsiElement> arguments) {
        for (RPsiElement element : arguments) {
          if (element instanceof RAssocList) {
            if (!findLocalArguments(((RAssocList)element).getElements())) {
              return false;
            }
          }
          else if (element instanceof RAssoc) {
            RAssoc assoc = (RAssoc)element;
            String key = assoc.getKeyText();
            RPsiElement value = assoc.getValue();

            // as: names the local directly. For example, render partial: 'comment', as: :item
            // yields a local "item" anchored at the :item literal. A string literal gives its
            // content and a symbol gives its value.
            if ("as".equals(key) && (value instanceof RStringLiteral || value instanceof RSymbol)) {
              String content = value instanceof RStringLiteral
                               ? ((RStringLiteral)value).getContent()
                               : ((RSymbol)value).getValue();

              if (!processor.process(new PartialLocalSymbol<>(value, content, symbol, app)))
                return false;
            }
            else if ("locals".equals(key) && value instanceof RAssocList) {
              for (RPsiElement pair : ((RAssocList)value).getElements()) {
                if (pair instanceof RAssoc) {
                  String name = ((RAssoc)pair).getKeyText();

                  if (!processor.process(new PartialLocalSymbol<>(((RAssoc)pair).getKey(), name, symbol, app))) {
                    return false;
                  }
                }
              }
            }
          }
        }

        return true;
      }
    });

    return true;
  }

  /**
   * Asks the view provider for the Ruby-language PSI root, since a multi-language template keeps
   * its Ruby tree as a separate root. Failing that, it takes the first direct child that is a Ruby
   * top-level container. Returns null for a null file or when neither is found.
   */
  @Nullable
  private static RTopLevelContainer getRubyTopLevelContainer(PsiFile psiFile) {
    RTopLevelContainer topLevelContainer = psiFile != null
                                           ? (RTopLevelContainer)psiFile.getViewProvider().getPsi(RubyLanguage.INSTANCE)
                                           : null;
    if (topLevelContainer == null && psiFile != null) {
      for (PsiElement element : psiFile.getChildren()) {
        if (element instanceof RTopLevelContainer) {
          topLevelContainer = (RTopLevelContainer)element;
          break;
        }
      }
    }
    return topLevelContainer;
  }

  /**
   * Uses the view's owner as the controller and the view's file as the invocation point for the
   * field filter.
   */
  private static boolean processInstanceVarsFromController(RailsBaseView view, Processor<? super Symbol> processor) {
    RailsViewOwner controller = view.getViewOwner();
    return processInstanceVarsFromController(processor, controller, view.getPsiFile());
  }

  /**
   * Returns true without adding anything when there is no owner or no symbol for its class, so
   * callers continue with their other steps.
   */
  public static boolean processInstanceVarsFromController(Processor<? super Symbol> processor,
                                                         RailsViewOwner controller,
                                                         PsiElement invocationPoint) {
    Symbol symbol = controller != null ? SymbolUtil.getSymbolByContainer(controller.getRClass()) : null;
    if (symbol != null) {
      final List<Symbol> children = Symbol.getSymbolsByFilter(symbol, Symbol.Filter.byType(Type.INSTANCE_FIELD), invocationPoint);
      return ContainerUtil.process(children, processor);
    }
    return true;
  }

  /**
   * RJS templates get a "page" reader whose type is left empty.
   */
  private static boolean addRJSSymbols(Symbol root, Processor<? super Symbol> processor) {
    return processor.process(new RTypedSyntheticSymbol(root.getProject(), "page", Type.FIELD_READER,
                                                       root, REmptyType.INSTANCE, Collections.emptyList()));
  }

  /**
   * Builder templates get an "xml" reader typed as a dynamic Builder::XmlMarkup instance. When
   * that class is not found in the project, nothing is added and the walk continues.
   */
  private static boolean processBuilderSymbols(Symbol root, Processor<? super Symbol> processor) {
    Symbol xmlMarkupClass = SymbolUtil.findConstantByFQN(root.getProject(), Type.CLASS, "Builder::XmlMarkup", null);
    if (xmlMarkupClass != null) {
      RType type = RTypeUtil.createDynamicType(xmlMarkupClass);
      RTypedSyntheticSymbol symbol = new RTypedSyntheticSymbol(root.getProject(), "xml", Type.FIELD_READER,
                                                               root, type, Collections.emptyList());
      return processor.process(symbol);
    }
    return true;
  }

  /**
   * Same as the Builder case, but the reader is "json" and its type comes from the
   * JbuilderTemplate class.
   */
  private static boolean processJBuilderSymbols(@NotNull Symbol root, @NotNull Processor<? super Symbol> processor) {
    final Symbol jbuilderClass = SymbolUtil.findConstantByFQN(root.getProject(), Type.CLASS, "JbuilderTemplate", null);
    if (jbuilderClass != null) {
      RType type = RTypeUtil.createDynamicType(jbuilderClass);
      RTypedSyntheticSymbol symbol = new RTypedSyntheticSymbol(root.getProject(), "json", Type.FIELD_READER,
                                                               root, type, Collections.emptyList());
      return processor.process(symbol);
    }
    return true;
  }

  /**
   * Walks the controller and then the first resolved superclass of each class. For PostsController
   * < ApplicationController, it visits PostsController and ApplicationController, then goes
   * further only while each superclass belongs to a module.
   */
  private static boolean processSymbolsFromHelperCallsInController(Symbol classSymbol,
                                                                   RailsViewOwner controller,
                                                                   Processor<? super Symbol> processor) {
    RClass controllerClass = controller != null ? controller.getRClass() : null;
    Set<RClass> processed = new HashSet<>();

    while (controllerClass != null && !shouldStopLookingForHelpers(controllerClass, processed)) {
      processed.add(controllerClass);
      if (!processSymbolsFromHelperCalls(processor, classSymbol, controllerClass)) {
        return false;
      }
      // When no superclass resolves, controllerClass stays the same. The next loop check then
      // finds it in processed and stops, so the processed set is what ends the loop as well as
      // guarding against cycles.
      List<RClass> classes = controllerClass.resolveSuperClass(controllerClass);
      if (classes.size() > 0) {
        controllerClass = classes.get(0);
      }
    }

    return true;
  }

  /**
   * For each helper-method symbol declared on the controller, finds an instance method of the same
   * name in the controller hierarchy. It then exposes that method's declaration as an instance
   * method parented to the view symbol. Names with no matching method, or whose method has no PSI,
   * are skipped.
   */
  private static boolean processSymbolsFromHelperCalls(Processor<? super Symbol> processor, Symbol root, RClass controllerClass) {
    final Symbol controllerSymbol = SymbolUtil.getSymbolByContainer(controllerClass);
    if (controllerSymbol != null) {
      final List<Symbol> helperMethods =
              Symbol.getSymbolsByFilter(controllerSymbol, Symbol.Filter.byType(RailsSymbolTypes.HELPER_METHOD_SYMBOL), controllerClass);

      for (Symbol helperMethod : helperMethods) {
        final String name = helperMethod.getName();
        if (name == null)
          continue;

        final Symbol methodSymbol = SymbolUtil.findSymbolInHierarchy(controllerSymbol, name, Type.INSTANCE_METHOD.asSet(), null);
        if (methodSymbol != null) {
          final PsiElement declaration = methodSymbol.getPsiElement();

          if (declaration != null && !processor.process(new PsiElementSymbol<>(declaration, name, Type.INSTANCE_METHOD, root))) {
            return false;
          }
        }
      }
    }

    return true;
  }

  /**
   * Views get no implicit superclasses or extends; all their implicit mixins come through
   * getImplicitIncludes.
   */
  @NotNull
  @Override
  public Collection<Symbol> getImplicitSuperClasses() {
    return Collections.emptyList();
  }

  @NotNull
  @Override
  public Collection<Symbol> getImplicitExtends() {
    return Collections.emptyList();
  }

  /**
   * Builds a fresh list on each call.
   */
  @NotNull
  @Override
  public Collection<Symbol> getImplicitIncludes() {
    ArrayList<Symbol> result = new ArrayList<>();
    addViewImplicitIncludes(getProject(), result, myView);
    return result;
  }

  /**
   * Adds ActionView::Base unless the view is RJS or Builder. It then adds helpers named by helper
   * calls in the controller chain, every helper of the app, built-in helper modules and the Rails
   * module. Because the target is a plain collection, a helper reached both ways appears twice.
   */
  private static void addViewImplicitIncludes(final Project project,
                                              final Collection<? super Symbol> includes,
                                              RailsBaseView layoutOrView) {
    final PsiFile invocationPoint = layoutOrView.getPsiFile();

    if (!layoutOrView.isRJS() && !layoutOrView.isBuilder()) {
      includes.add(SymbolUtil.findConstantByFQN(project, Type.CLASS, "ActionView::Base", invocationPoint));
    }

    addIncludesForHelperCalls(includes, layoutOrView);

    final RailsApp app = layoutOrView.getApp();
    for (RailsHelper helper : app.getAllHelpers()) {
      if (helper != null)
        importHelper(includes, helper);
    }

    includes.addAll(HelperSymbol.findBuiltInHelperModules(project, invocationPoint));

    RailsClassModuleSymbol.includeRailsModule(project, includes);
  }

  /**
   * Same controller-chain walk as processSymbolsFromHelperCallsInController. Here it scans each
   * class's structure elements for calls of the HELPER_CALL type and marks the class processed
   * afterwards, which is what ends the loop when no superclass resolves.
   */
  private static void addIncludesForHelperCalls(Collection<? super Symbol> includes, RailsBaseView layoutOrView) {
    RailsViewOwner controller = layoutOrView.getViewOwner();
    RClass controllerClass = controller != null ? controller.getRClass() : null;
    Set<RClass> processed = new HashSet<>();

    while (controllerClass != null && !shouldStopLookingForHelpers(controllerClass, processed)) {
      List<RPsiStructureElement> structureElements = controllerClass.getStructureElements();
      for (RPsiStructureElement structureElement : structureElements) {
        if (structureElement instanceof RCall) {
          RubyCallType<?> callType = ((RCall)structureElement).getCallType();
          if (callType == RailsCallTypeProvider.HELPER_CALL) {
            addIncludesForHelperCall(includes, (RCall)structureElement);
          }
        }
      }
      processed.add(controllerClass);
      List<RClass> classes = controllerClass.resolveSuperClass(controllerClass);
      if (classes.size() > 0) {
        controllerClass = classes.get(0);
      }
    }
  }

  /**
   * Stops on a class already visited, or on a class that belongs to no module.
   */
  private static boolean shouldStopLookingForHelpers(RClass controllerClass, Set<RClass> processed) {
    return processed.contains(controllerClass) || ModuleUtilCore.findModuleForPsiElement(controllerClass) == null;
  }

  /**
   * Looks up the helper's module by its module name as a constant in the helper's project, with no
   * invocation point.
   */
  public static void importHelper(final Collection<? super Symbol> result,
                                  @NotNull RailsHelper helper) {
    result.add(SymbolUtil.findConstantByFQN(helper.getRModule().getProject(), Type.MODULE, helper.getModuleName(), null));
  }

  /**
   * Ignores calls outside the app's own files. Underscored arguments name helpers directly: helper
   * :posts imports app.findHelper("posts"), and helper :all imports every helper. CamelCase
   * arguments are resolved to a file under the libs or plugin roots, and every class or module
   * indexed in that file is included. Arguments in neither case form are skipped.
   */
  private static void addIncludesForHelperCall(Collection<? super Symbol> includes, RCall call) {
    final RailsApp app = RailsApp.fromPsiElement(call);
    if (null == app || !app.isInAppFile(call)) {
      return;
    }

    final List<FQN> args = call.getData(RailsCallTypeProvider.HELPER_CALL);
    for (FQN arg : args) {
      final String helperCandidate = arg.getShortName();

      if (NamingConventions.isInUnderscoredCaseExt(helperCandidate)) {
        if (helperCandidate.equals("all")) {
          for (RailsHelper helper : app.getAllHelpers()) {
            importHelper(includes, helper);
          }
        }
        else {
          final RailsHelper helper = app.findHelper(helperCandidate);

          if (helper != null) {
            importHelper(includes, helper);
          }
        }
      }
      else if (NamingConventions.isInCamelCase(helperCandidate)) {
        final RFile file = findHelperModule(app, arg);
        if (file != null) {
          for (RElementWithFQN element : RubyClassModuleNameIndex.getAll(app.getModule().getProject(), GlobalSearchScope.fileScope(file))) {
            ContainerUtil.addIfNotNull(includes, SymbolUtil.getSymbolByContainer(element));
          }
        }
      }
    }
  }

  /**
   * Converts the FQN's full path to underscore case and adds ".rb". It searches the app's libs
   * root first, then each plugin's lib folder in sorted order so the result does not depend on
   * directory listing order. The first hit wins.
   */
  @Nullable
  private static RFile findHelperModule(RailsApp app, FQN fqn) {
    // Every lookup uses the same relative path. So once a file at that path is found under one
    // root, later roots are skipped, even when that file was not a Ruby file.
    HashSet<String> filesVisited = new HashSet<>();
    String helperFileRelativePath = NamingConventions.toUnderscoreCase(fqn.getFullPath()) + ".rb";

    VirtualFile libsRoot = app.getLibsRoot();
    RFile file = fromFile(app, libsRoot, helperFileRelativePath, filesVisited);
    if (file != null) {
      return file;
    }

    VirtualFile pluginsRoot = app.getPluginsRoot();
    VirtualFile[] plugins = pluginsRoot != null ? pluginsRoot.getChildren() : null;

    if (plugins != null) {
      Arrays.sort(plugins, new VirtualFileUtil.VirtualFilesComparator());

      for (VirtualFile plugin : plugins) {
        file = fromFile(app, plugin.findChild("lib"), helperFileRelativePath, filesVisited);

        if (file != null) {
          return file;
        }
      }
    }
    return null;
  }

  /**
   * Returns null for a missing root, an already-found path, a missing file, or a file whose PSI is
   * not a Ruby file.
   */
  @Nullable
  private static RFile fromFile(RailsApp app, VirtualFile root, String relativePath, HashSet<? super String> filesVisited) {
    if (root == null || filesVisited.contains(relativePath)) return null;

    VirtualFile file = root.findFileByRelativePath(relativePath);
    if (file == null) return null;
    filesVisited.add(relativePath);
    PsiFile psiFile = PsiManager.getInstance(app.getModule().getProject()).findFile(file);

    return psiFile instanceof RFile ? (RFile)psiFile : null;
  }

  @Override
  public String toString() {
    return "View " + myView;
  }

  /**
   * Builds two keys for the render index: the short view name, and the view's folder relative to
   * the views root joined with '/' to that name, so a partial in posts gives posts/<name>. Both
   * are searched in project scope, and only calls accepted by isMyRender reach the processor.
   * Returns true without searching when the views root or the file's folder is unknown.
   */
  private static boolean iteratePartialUsages(RailsApp app, PsiFile viewFile, Processor<? super RPossibleCall> processor) {
    final Project project = viewFile.getProject();

    final VirtualFile virtualFile = viewFile.getVirtualFile();
    final VirtualFile viewFolder = virtualFile != null ? virtualFile.getParent() : null;

    final VirtualFile viewsRoot = app.getViewsRoot();

    if (null == viewsRoot || null == viewFolder) {
      return true;
    }

    final String viewName = ViewsConventions.getViewOrLayoutNameByFileName(viewFile.getName());
    final String viewFullName = VfsUtilCore.findRelativePath(viewsRoot, viewFolder, '/') + '/' + viewName;

    List<RPossibleCall> renders = new ArrayList<>(RenderCallIndex.find(project, viewName, GlobalSearchScope.projectScope(project)));
    renders.addAll(RenderCallIndex.find(project, viewFullName, GlobalSearchScope.projectScope(project)));

    for (RPossibleCall render : renders) {
      if (isMyRender(viewsRoot, virtualFile, render) && !processor.process(render)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Only the first non-null render target decides the result. A target containing '/' is accepted
   * outright. A renderer inside the views root must sit in the same folder as the partial, so
   * render 'form' from posts/edit matches only a partial in posts. Otherwise the renderer's
   * controller views folder or mailer templates folder must equal that folder. If the renderer is
   * neither, the next target is tried.
   */
  private static boolean isMyRender(@NotNull VirtualFile viewsRoot, @NotNull VirtualFile view, @NotNull RPossibleCall render) {
    final PsiFile renderer = render.getContainingFile();
    final VirtualFile rendererFile = renderer.getVirtualFile();
    final VirtualFile viewFolder = view.getParent();

    if (rendererFile == null) {
      return false;
    }

    for (String s : render.getData(RailsCallTypeProvider.RENDER_CALL)) {
      if (s != null) {
        if (s.contains("/")) {
          return true;
        } else if (VfsUtilCore.isAncestor(viewsRoot, rendererFile, true)) {
          return Comparing.equal(viewFolder, rendererFile.getParent());
        } else {
          final RailsController controller = RailsController.fromFile(renderer);
          if (controller != null) {
            return Comparing.equal(viewFolder, controller.getViewsFolder());
          }

          final RailsMailer mailer = RailsMailer.fromFile(ModuleUtilCore.findModuleForPsiElement(render), rendererFile);
          if (mailer != null) {
            return Comparing.equal(viewFolder, mailer.getTemplatesFolder());
          }
        }
      }
    }

    return false;
  }

  /**
   * A field reader for a partial local whose type is worked out lazily, from the render calls that
   * pass it.
   */
  private static class PartialLocalSymbol<T extends RPsiElement> extends TypedPsiElementSymbol<T> {

    private final RailsApp myApp;

    PartialLocalSymbol(T element, String name, Symbol symbol, RailsApp app) {
      super(element, name, Type.FIELD_READER, symbol);
      myApp = app;
    }

    /**
     * Three cases. An implicit local takes its type from any matching render call; an :as local
     * takes it from its covering call; a locals entry takes the type of its value expression.
     * Anything else is empty.
     */
    @NotNull
    @Override
    public RType getType(@NotNull Context context) {
      final Ref<RType> typeRef = Ref.create(REmptyType.INSTANCE);

      if (isImplicit()) {
        // findTypeForCall keeps the iteration going only while the found type is empty, so the
        // first render call that yields a non-empty type wins.
        iteratePartialUsages(myApp, (PsiFile)myPsiElement, call -> findTypeForCall(call, typeRef));
        return typeRef.get();
      }

      final PsiElement parent = myPsiElement.getParent();

      if (parent instanceof RAssoc) {
        RAssoc assoc = (RAssoc)parent;
        if ("as".equals(assoc.getKeyText())) {
          findTypeForCall(RubyPsiUtil.getCoveringRCall(assoc), typeRef);

          return typeRef.get();
        }
        else {
          final RPsiElement value = assoc.getValue();
          if (value instanceof RExpression) {
            // Guarded so that evaluating a value that leads back into the same value's type yields
            // null instead of recursing; the method then falls through to the empty type.
            RType result = RecursionManager.doPreventingRecursion(value, true, () -> ((RExpression)value).getType());

            if (result != null) {
              return result;
            }
          }
        }
      }

      return REmptyType.INSTANCE;
    }

    private boolean isImplicit() {
      return myPsiElement instanceof PsiFile;
    }

    private static boolean findTypeForCall(RPossibleCall call, Ref<? super RType> typeRef) {
      if (null == call) {
        return true;
      }

      List<RPsiElement> arguments = call.getArguments();
      RPsiElement first = ContainerUtil.getFirstItem(arguments);

      if (first instanceof RInstanceVariable) {
        return getAndSetType(first, true, typeRef);
      }
      else {
        return findType(arguments, typeRef);
      }
    }

    /**
     * The caller guarantees first is an expression. With unwrapCollection, a collection type is
     * replaced by its index type, and any other type is kept as it is. Returns true only when the
     * stored type is empty, which tells the iterating caller to keep trying further calls.
     */
    private static boolean getAndSetType(RPsiElement first, boolean unwrapCollection, Ref<? super RType> typeRef) {
      RType type = ((RExpression)first).getType();
      type = unwrapCollection && type instanceof RCollectionType ? ((RCollectionType)type).getIndexType() : type;
      typeRef.set(type);
      return type == REmptyType.INSTANCE;
    }

    private static boolean findType(List<? extends RPsiElement> arguments, Ref<? super RType> typeRef) {
      for (RPsiElement element : arguments) {
        if (element instanceof RAssocList) {
          if (!findType(((RAssocList)element).getElements(), typeRef)) {
            return false;
          }
        }
        else if (element instanceof RAssoc) {
          String key = ((RAssoc)element).getKeyText();
          final RPsiElement value = ((RAssoc)element).getValue();
          if (!(value instanceof RExpression)) continue;

          if ("object".equals(key)) {
            return getAndSetType(value, false, typeRef);
          }
          else if ("collection".equals(key)) {
            return getAndSetType(value, true, typeRef);
          }
        }
      }

      return true;
    }
  }
}
