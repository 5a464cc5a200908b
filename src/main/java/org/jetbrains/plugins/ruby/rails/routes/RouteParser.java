/*
 * Builds and caches an index of a Rails module's route names by running a PSI interpreter over its
 * routes files. RouteParser keeps the parsed RoutesInfo plus a dirty flag; inflection changes,
 * edits to watched routes files and cleanupForNextText set the flag, and the query methods all go
 * through getCachedRoutesInfo, which reparses lazily. Parsing enters the draw block of the main
 * routes file with a RoutesCallable as self and feeds additional files to RoutesCallable directly.
 * RoutesCallable spawns a child per nested resource or scope block, carrying the name prefix,
 * namespace FQN, only/except lists and shallow flag, while all of them write into one shared
 * RoutesInfo.
 */
package org.jetbrains.plugins.ruby.rails.routes;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.PomTarget;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.InflectorService;
import org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs.ControllerActionRefParam;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.RubyPsiManager;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.interpret.PsiCallable;
import org.jetbrains.plugins.ruby.ruby.interpret.RCallArguments;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyPsiInterpreter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public class RouteParser implements Disposable {
  /**
   * Verb calls: handled as named routes at any level and as the only calls inside member and
   * collection blocks.
   */
  private static final Set<String> METHOD_NAMES = ContainerUtil.immutableSet(
          "get", "post", "put", "delete"
  );

  /**
   * Checked before the block and fallback branches of processCall, so these calls neither open a
   * scope nor get registered as a route name.
   */
  private static final Set<String> IRRELEVANT_COMMANDS = ContainerUtil.immutableSet(
          "connect", "draw"
  );
  public static final String MEMBER = "member";
  public static final String COLLECTION = "collection";

  /**
   * Replaced as a whole by each parse, so readers see either the old or the new index.
   */
  @NotNull
  private RoutesInfo myCachedRoutesInfo;
  private final InflectorService myInflectorService;
  /**
   * Starts true so the first query parses; cleared only at the end of a successful
   * parseRoutesFiles.
   */
  private boolean myReparseRoutes;
  @NotNull
  private RailsApp.RoutesFiles<RFile> myRoutesFiles;
  private final Module myModule;

  public RouteParser(Module module) {
    myCachedRoutesInfo = RoutesInfo.EMPTY;
    myInflectorService = InflectorService.getInstance(module);
    this.myModule = module;
    myReparseRoutes = true;
    myRoutesFiles = RailsApp.RoutesFiles.empty();

    // Derived names depend on pluralize and singularize, so new inflection rules must invalidate
    // the cache.
    this.myModule.getMessageBus().connect().subscribe(InflectorService.INFLECTIONS_CHANGED, () -> myReparseRoutes = true);
  }

  /**
   * Only drops data; the dirty flag is left as it is.
   */
  public void dispose() {
    myCachedRoutesInfo = RoutesInfo.EMPTY;
    myRoutesFiles = RailsApp.RoutesFiles.empty();
  }

  /**
   * Non-Ruby or missing files become null through tryCast. When there is no Rails app or no routes
   * file, the cache stays as it was and the flag stays set, so every later query retries.
   */
  public void reparse() {
    RailsApp app = RailsApp.fromModule(myModule);
    if (app != null) {
      myRoutesFiles = app.getRoutesFiles().toType(file -> {
        PsiFile psiFile = PsiManager.getInstance(myModule.getProject()).findFile(file);
        return ObjectUtils.tryCast(psiFile, RFile.class);
      });
      if (!myRoutesFiles.isEmpty()) {
        parseRoutesFiles(myRoutesFiles);
        // Any PSI change in a routes file just marks the index dirty; reparsing waits for the next
        // query.
        myRoutesFiles.allFiles().forEach(file -> RubyPsiManager.getInstance(myModule.getProject()).addChangeWatcher(file, psi -> myReparseRoutes = true));
      }
    }
  }

  public static RouteParser getInstance(Module module) {
    return ModuleServiceManager.getService(module, RouteParser.class);
  }

  private void parseRoutesFiles(RailsApp.RoutesFiles<RFile> rFiles) {
    final RubyPsiInterpreter interpreter = new RubyPsiInterpreter(true);
    RoutesCallable routes = new RoutesCallable(new RoutesInfo());
    // The main file's top level is ignored except for draw, whose block runs with the
    // RoutesCallable as self.
    PsiCallable callable = new PsiCallable() {
      @Override
      public void processCall(RCallArguments arguments) {
        if (arguments.getCommand().equals("draw")) {
          arguments.interpretBlockWithGivenSelf(routes, routes);
        }
      }
    };

    if (!rFiles.isEmpty()) {
      interpreter.interpret(rFiles.getMainRoutesFile(), callable);
      for (RFile file : rFiles.getAdditionalRoutesFiles()) {
        // Additional files are read without a draw wrapper, so their top-level calls go straight
        // to RoutesCallable.
        interpreter.child().interpret(file, routes);
      }
    }

    // The new index is published only once every file is interpreted.
    myCachedRoutesInfo = routes.myRoutesInfo;

    myReparseRoutes = false;
  }

  @NonNls
  public String getUrlFor(String controller, @NonNls String action) {
    if (getCachedRoutesInfo().myResources.contains(controller)) {
      if (action.equals("index")) {
        return controller;
      }
      if (action.equals("show")) {
        return controller + "/1";
      }
      if (action.equals("edit")) {
        return controller + "/1/edit";
      }
    }
    return controller + "/" + action;
  }

  private void checkReparse() {
    if (myReparseRoutes) {
      // Fast path reparses the known files; if the list is empty or a file became invalid, reparse
      // resolves the files again.
      if (!myRoutesFiles.isEmpty() && myRoutesFiles.allFiles().allMatch(PomTarget::isValid)) {
        parseRoutesFiles(myRoutesFiles);
      } else {
        reparse();
      }
    }
  }

  /**
   * Forces the next query to rebuild the index.
   */
  public void cleanupForNextText() {
    myReparseRoutes = true;
  }

  /**
   * Only symbols and string literals count as names; anything else, such as an option hash, is
   * rejected.
   */
  private static boolean notString(RPsiElement arg) {
    return !(arg instanceof RSymbol) && !(arg instanceof RStringLiteral);
  }

  public Collection<String> getNamedRoutes() {
    // Returns the key set of the current index's map, not a copy.
    return getCachedRoutesInfo().myNamedRoutes.keySet();
  }

  @NotNull
  public FQN getFQNForControllerRef(@NotNull PsiElement controllerActionRef) {
    String controllerName = ObjectUtils.chooseNotNull(ControllerActionRefParam.getControllerName(controllerActionRef), RubyPsiUtil.getElementText(controllerActionRef));
    if (controllerName == null) {
      return FQN.INVALID;
    }

    // Keys are raw controller names as stored by addControllerRef, before camel-casing.
    List<Pair<SmartPsiElementPointer<?>, FQN>> candidates = getCachedRoutesInfo().myShortNameToCallAndFQN.getOrDefault(controllerName, Collections.emptyList());

    for (Pair<SmartPsiElementPointer<?>, FQN> candidatePair : candidates) {
      if (controllerActionRef == candidatePair.getFirst().getElement()) {
        return candidatePair.getSecond();
      }
    }

    return FQN.INVALID;
  }

  @Nullable
  public PsiElement getDeclaration(String route) {
    final SmartPsiElementPointer<?> pointer = getCachedRoutesInfo().myNamedRoutes.get(route);
    return pointer != null ? pointer.getElement() : null;
  }

  @NotNull
  private RoutesInfo getCachedRoutesInfo() {
    checkReparse();
    // Reads the field once after any reparse, so the caller gets a single consistent snapshot.
    final RoutesInfo myCachedRoutesInfo = this.myCachedRoutesInfo;

    return myCachedRoutesInfo;
  }

  private static class RoutesInfo {
    /**
     * Backed by immutable collections, so it is only for reading; parses fill a fresh instance
     * made by the no-argument constructor.
     */
    static final RoutesInfo EMPTY = new RoutesInfo(Collections.emptyMap(), Collections.emptyList(), Collections.emptyMap());

    @NotNull
    private final Map<String, SmartPsiElementPointer<?>> myNamedRoutes;
    @NotNull
    private final List<String> myResources;
    @NotNull
    private final Map<String, List<Pair<SmartPsiElementPointer<?>, FQN>>> myShortNameToCallAndFQN;

    private RoutesInfo() {
      this(ContainerUtil.newConcurrentMap(), new ArrayList<>(), ContainerUtil.newConcurrentMap());
    }

    private RoutesInfo(@NotNull Map<String, SmartPsiElementPointer<?>> routes,
                       @NotNull List<String> resources,
                       @NotNull Map<String, List<Pair<SmartPsiElementPointer<?>, FQN>>> shortNameToCallAndFQNMap) {
      myNamedRoutes = routes;
      myResources = resources;
      myShortNameToCallAndFQN = shortNameToCallAndFQNMap;
    }

    /**
     * The map key is the raw name; the FQN is the enclosing namespace with the camel-cased name
     * appended, so the same name under two namespaces yields two entries.
     */
    public void addControllerRef(@NotNull RPsiElement callElement, @NotNull FQN accumulatedNamespace) {
      String controller = ObjectUtils.chooseNotNull(ControllerActionRefParam.getControllerName(callElement), RubyPsiUtil.getElementText(callElement));
      if (controller == null) {
        return;
      }

      String shortName = NamingConventions.toCamelCase(controller);
      myShortNameToCallAndFQN.computeIfAbsent(controller, s -> new ArrayList<>())
              .add(Pair.create(SmartPointerManager.getInstance(callElement.getProject())
                              .createSmartPsiElementPointer(callElement)
              , FQN.Builder.concat(accumulatedNamespace, shortName)));

    }
  }

  /**
   * Scope state is final; nested blocks get new instances that share myRoutesInfo, so nothing
   * leaks back to the parent scope.
   */
  private class RoutesCallable implements PsiCallable {
    @NotNull
    private final RoutesInfo myRoutesInfo;
    @NotNull
    private final String myResourcePrefix;
    @NotNull
    private final FQN myNamespace;
    @Nullable
    private final List<String> myOnly;
    @Nullable
    private final List<String> myExcept;
    private final boolean myShallow;

    /**
     * Interprets member and collection blocks: verb calls are registered with the member or
     * collection suffix and all other calls are ignored.
     */
    private class MethodsCallable implements PsiCallable {
      private final boolean myInMember;
      private final String myResourcePrefix;
      private final boolean myInCollection;


      MethodsCallable(String resourcePrefix, boolean inCollection, boolean inMember) {
        myResourcePrefix = resourcePrefix;
        myInCollection = inCollection;
        myInMember = inMember;
      }

      public void processCall(RCallArguments arguments) {
        if (isMethodCommand(arguments.getCommand())) {
          addRouteForMethod(arguments, myResourcePrefix, myInCollection, myInMember);
        }
      }
    }

    private RoutesCallable(@NotNull RoutesInfo routesInfo) {
      this(routesInfo, "", FQN.INVALID, null, null, false);
    }

    private RoutesCallable(@NotNull RoutesInfo routesInfo, @NotNull String resourcePrefix, @NotNull FQN namespace, @Nullable List<String> only, @Nullable List<String> except, boolean shallow) {
      myRoutesInfo = routesInfo;
      myResourcePrefix = resourcePrefix;
      myNamespace = namespace;
      myOnly = only;
      myExcept = except;
      myShallow = shallow;
    }

    public void processCall(RCallArguments arguments) {
      PsiElement call = arguments.getCallElement();
      // Block parameter declarations reach the interpreter as calls and must not become route
      // names.
      if (call instanceof RIdentifier && ((RIdentifier)call).isBlockParameterDeclaration()) {
        // skip parameters declaration
        return;
      }

      final String command = arguments.getCommand();
      if (command.equals("with_options") || command.equals("controller")) {
        // These scopes do not change name prefixes or namespace, so the delegate keeps the
        // enclosing prefix, namespace and only/except.
        final RoutesCallable delegate = new RoutesCallable(myRoutesInfo, myResourcePrefix, myNamespace, myOnly, myExcept, myShallow);
        arguments.interpretBlockWithGivenSelf(delegate, delegate);
      }
      else if (command.equals("resource")) {
        addRoutesForResource(arguments, true);
      }
      else if (command.equals("resources")) {
        addRoutesForResource(arguments, false);
      }
      else if (command.equals("match") || arguments.getOptionValue("as") != null) {
        addRoutesForMatch(arguments);
      }
      else if (isMethodCommand(command)) {
        addRouteForMethod(arguments, myResourcePrefix, false, false);
      }
      else if (MEMBER.equals(command) || COLLECTION.equals(command)) {
        MethodsCallable callable = new MethodsCallable(myResourcePrefix, COLLECTION.equals(command), MEMBER.equals(command));
        arguments.interpretBlockWithGivenSelf(callable);
      }
      else if (isIrrelevantCommand(command)) {
        //skip
      }
      else if (arguments.hasBlock()) {
        addRoutesForScope(command, arguments);
      }
      else {
        // A blockless call that no branch claimed is registered under its own command name.
        addRoute(command, arguments.getRCallElement());
      }
    }

    private void addRouteForMethod(RCallArguments arguments, String prefix, boolean inCollection, boolean inMember) {
      List<RPsiElement> args = arguments.getArguments();
      // Hash form such as get 'login' => 'sessions#new' registers the string key as the name.
      if (args.size() == 1 && (args.get(0) instanceof RAssoc)) {
        final RAssoc hash = (RAssoc)args.get(0);
        if (hash.getKey() instanceof RStringLiteral) {
          addRoute(hash.getKeyText(), arguments.getRCallElement());
        }
      }

      if (!myInflectorService.isInflectorAvailable()) return;

      // Strips the trailing "_": prefix "photo_" gives "photo". If pluralize and singularize
      // return the same word, the collection name gets "_index" so it differs from the member
      // name.
      prefix = !prefix.isEmpty() ? prefix.substring(0, prefix.length() - 1): "";
      String plural = myInflectorService.pluralize(prefix);
      String memberName = myInflectorService.singularize(prefix);
      String collectionName = plural + (StringUtil.equals(plural, memberName) ? "_index" : "");
      String on = arguments.getOptionValue("on");
      for (int i = 0; i < args.size(); i++) {
        final RPsiElement psiArg = args.get(i);
        // Stops at the first non-name argument, usually the trailing options hash.
        if (notString(psiArg)) {
          break;
        }
        String arg = arguments.evaluateArgument(i);
        if (StringUtil.isEmpty(arg)) {
          continue;
        }
        arg = normalizeMatchName(arg);
        if (arg == null) {
          continue;
        }
        // In a photos collection block, get :search yields "search_photos"; in a member block,
        // "search_photo". :on only filters inside these blocks, since the plain verb path passes
        // both flags false.
        if (inCollection && (on == null || COLLECTION.equals(on))) {
          addRoute(arg + "_" + collectionName, psiArg);
        }
        if (inMember && (on == null || MEMBER.equals(on))) {
          addRoute(arg + "_" + memberName, psiArg);
        }
        // Only at top level does a verb argument register its bare name.
        if (prefix.isEmpty()) {
          addRoute(arg, psiArg);
        }
      }
    }

    private void addRoutesForScope(String command, RCallArguments arguments) {
      // With no inflector no scope blocks are entered, so routes nested inside them are not
      // indexed.
      if (!myInflectorService.isInflectorAvailable()) return;

      final boolean isNamespace = command.equals("namespace");
      String as;
      if (!isNamespace) {
        as = arguments.getOptionValue("as");
      }
      else {
        final String first = arguments.evaluateArgument(0);
        // A namespace whose name can't be evaluated is skipped with its whole block.
        if (first == null) {
          return;
        }
        as = first;
      }

      // An explicit only or except replaces the inherited list rather than merging with it.
      List<String> only = arguments.getOptionValues("only");
      if (only == null) {
        only = myOnly;
      }
      List<String> except = arguments.getOptionValues("except");
      if (except == null) {
        except = myExcept;
      }

      // Shallow is sticky: once set in a parent scope, every nested scope keeps it.
      boolean shallow = myShallow || "true".equals(arguments.getOptionValue("shallow", ""));

      FQN namespace = as != null
              ? FQN.Builder.concat(myNamespace, NamingConventions.toCamelCase(as))
              : myNamespace;

      String childPrefix = myResourcePrefix + (as != null ? myInflectorService.singularize(as) + "_" : "");
      RoutesCallable routesCallable = new RoutesCallable(myRoutesInfo, childPrefix, namespace, only, except, shallow);

      arguments.interpretBlockWithGivenSelf(routesCallable, routesCallable);
    }

    private void addRoutesForMatch(RCallArguments arguments) {
      final String as = arguments.getOptionValue("as");
      // :as wins over the path; a path like "/users//login" becomes "users_login".
      final String name = as != null ? as : normalizeMatchName(arguments.evaluateArgument(0));
      if (name != null) {
        addRoute(name, arguments.getRCallElement());
      }
    }

    /**
     * Returns null if any character is not a letter, digit, "/" or "_", so "/posts/:id" gives
     * null. Otherwise it collapses repeated slashes, drops one leading slash and turns the
     * remaining slashes into underscores.
     */
    private String normalizeMatchName(String name) {
      if (name == null) {
        return null;
      }

      for (char c : name.toCharArray()) {
        if (c == '/' || c == '_' || Character.isLetterOrDigit(c)) {
          continue;
        }

        return null;
      }

      while (name.contains("//")) {
        name = name.replace("//", "/");
      }

      name = name.startsWith("/") ? name.substring(1) : name;

      return name.replaceAll("/", "_");
    }

    private void addRoute(@NonNls String command, PsiElement callElement) {
      // Null names are ignored, so callers can pass normalizeMatchName results unchecked.
      if (command == null) {
        return;
      }

      myRoutesInfo.myNamedRoutes.put(command, SmartPointerManager.getInstance(callElement.getProject()).createSmartPsiElementPointer(callElement));
    }

    private void addRoutesForResource(RCallArguments arguments, boolean singleton) {
      // :name_prefix overrides the scope prefix, which is the default value.
      String prefix = arguments.getOptionValue("name_prefix", myResourcePrefix);
      if (prefix == null) {
        prefix = "";
      }

      List<String> only = arguments.getOptionValues("only");
      if (only == null) {
        only = myOnly;
      }
      List<String> except = arguments.getOptionValues("except");
      if (except == null) {
        except = myExcept;
      }

      boolean shallow = myShallow || "true".equals(arguments.getOptionValue("shallow", ""));

      for (RPsiElement arg : arguments.getArguments()) {
        if (notString(arg)) {
          continue;
        }

        // The same :as value is used for every argument of the call.
        String as = arguments.getOptionValue("as");
        final String resource = as == null ? StringUtil.notNullize(RubyPsiUtil.getElementText(arg)) : as;
        // With :as, the recorded controller reference is the :as value element, not the argument.
        myRoutesInfo.addControllerRef(as == null ? arg : arguments.getOptionValueElement("as"), myNamespace);

        // Added even without an inflector, so getUrlFor still sees the resource.
        myRoutesInfo.myResources.add(resource);
        if (myInflectorService.isInflectorAvailable()) {
          addRoutes(resource, singleton, prefix, only, except, shallow, arguments.getRCallElement());

          // resources :photos, collection: {search: :get} adds "search_photos"; a member key
          // preview adds "preview_photo".
          List<String> collection = arguments.getOptionHashKeys("collection");
          for (String c : collection) {
            addRoute(c + "_" + prefix + resource, arguments.getRCallElement());
          }

          final String singular = myInflectorService.singularize(resource);
          List<String> member = arguments.getOptionHashKeys("member");
          for (String m : member) {
            addRoute(m + "_" + prefix + singular, arguments.getRCallElement());
          }

          // Nested blocks and has_one/has_many children share this prefix, e.g. "user_" for :users
          // at top level.
          String childPrefix = prefix + myInflectorService.singularize(resource) + "_";
          final RoutesCallable routes = new RoutesCallable(myRoutesInfo, childPrefix, myNamespace, only, except, shallow);
          arguments.interpretBlockWithGivenSelf(routes, routes);

          // add routes for children

          final List<String> hasOneChildren = arguments.getOptionValues("has_one");

          if (hasOneChildren != null) {
            for (String s : hasOneChildren) {
              addRoutes(s, true, childPrefix, only, except, shallow, arguments.getRCallElement());
            }
          }

          final List<String> hasManyChildren = arguments.getOptionValues("has_many");

          if (hasManyChildren != null) {
            for (String s : hasManyChildren) {
              addRoutes(s, false, childPrefix, only, except, shallow, arguments.getRCallElement());
            }
          }
        }
      }
    }

    /**
     * For resources :photos with prefix "user_" and no filters it adds "user_photos",
     * "user_photo", "new_user_photo" and "edit_user_photo"; when shallow, the member and edit
     * names lose the prefix: "photo" and "edit_photo". A singleton uses the resource name as its
     * singular form.
     */
    private void addRoutes(String resource, boolean singleton, String prefix, List<String> only, List<String> except, boolean shallow, PsiElement element) {
      if (isIncluded("index", only, except) || isIncluded("create", only, except)) {
        addRoute(prefix + resource, element);
      }

      final String singularPrefix = shallow ? "" : prefix;

      final String singular;
      if (!singleton) {
        singular = myInflectorService.singularize(resource);
        if (isIncluded("edit", only, except) || isIncluded("show", only, except) ||
                isIncluded("update", only, except) || isIncluded("destroy", only, except)) {
          addRoute(singularPrefix + singular, element);
        }
      } else {
        singular = resource;
      }

      if (isIncluded("new", only, except)) {
        addRoute("new_" + prefix + singular, element);
      }
      if (isIncluded("edit", only, except)) {
        addRoute("edit_" + singularPrefix + singular, element);
      }
    }

    /**
     * A non-null only list decides alone and except is ignored; with only ["index"], "show" is
     * excluded. With neither list every action is included.
     */
    private boolean isIncluded(String name, List<String> only, List<String> except) {
      if (only != null) {
        return only.contains(name);
      }

      if (except != null) {
        return !except.contains(name);
      }

      return true;
    }

    private boolean isIrrelevantCommand(@NonNls String command) {
      return IRRELEVANT_COMMANDS.contains(command);
    }

    private boolean isMethodCommand(String command) {
      return METHOD_NAMES.contains(command);
    }
  }
}
