/*
 * Infers Rails-specific Ruby types for the IDE's type engine: types for symbols, types for
 * method-call and constant expressions, and types for block parameters of `with_options` and route
 * `draw` blocks. For a call, `createTypeForCommand` reduces the expression to its method-name
 * element and hands it to `getTypeByCommand`. That method tries several method families in a fixed
 * order. Each family gates a name through `getType`, which requires an ActiveRecord model as the
 * receiver context (via `getModelContextSymbol`). It then uses `createIfResolveTargetCorrect` to
 * check that the method resolves into one of the family's declaring modules. Nothing is cached
 * here; resolution caching happens inside `ResolveUtil`.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.RailsActiveRecordAssociationSymbol;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.RailsActiveRecordRelationSymbol;
import org.jetbrains.plugins.ruby.rails.model.ActiveRecordModel;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.codeInsight.AbstractRubyTypeProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.ArgumentFakePsiElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SingletonClassSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RSymbolTypeImpl;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RReferenceNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RTopConstReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFid;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class RailsTypeProvider extends AbstractRubyTypeProvider {

  /**
   * Fully qualified module names; the sets below compare them by exact string equality against the
   * caller FQN of a resolved method, so spelling, nesting and the singleton suffix must match
   * literally.
   */
  public static final String ACTIVE_RECORD_RELATION = "ActiveRecord::Relation";
  public static final String ACTIVE_RECORD_SCOPING = "ActiveRecord::Scoping::Named::ClassMethods";
  public static final String ACTIVE_RECORD_QUERYING = "ActiveRecord::Querying";
  public static final String ACTIVE_RECORD_CORE_CLASS_METHODS = "ActiveRecord::Core::ClassMethods";
  public static final String ACTIVE_RECORD_DEPRECATED_FINDERS = "ActiveRecord::DeprecatedFinders";

  /**
   * Finder method names; a call is typed as a finder only when its name is here and its resolved
   * declaring module is in the set below.
   */
  public static final Set<String> ACTIVE_RECORD_FINDERS = ContainerUtil.set("find", "first", "last", "all");
  public static final Set<String> ACTIVE_RECORD_FINDERS_MODULES = ContainerUtil.set(
                                   "ApplicationRecord",
                                   "ActiveRecord::Base",
                                   "ActiveRecord::Base::$$SINGLETON$$",
                                   ACTIVE_RECORD_QUERYING,
                                   ACTIVE_RECORD_CORE_CLASS_METHODS,
                                   ACTIVE_RECORD_DEPRECATED_FINDERS
  );

  /**
   * Calculation names, typed through `getActiveCalculationType` when they resolve into one of the
   * modules in the next set.
   */
  public static final Set<String> ACTIVE_CALCULATIONS = ContainerUtil.set("average", "count", "maximum", "minimum", "sum", "calculate");
  public static final Set<String> ACTIVE_CALCULATIONS_MODULES = ContainerUtil.set(
                                  "ApplicationRecord",
                                  "ActiveRecord::Base",
                                  "ActiveRecord::Calculations",
                                  "ActiveRecord::Calculations::ClassMethods",
                                  ACTIVE_RECORD_QUERYING
  );

  /**
   * Chainable query method names; a match yields an ActiveRecord relation type bound to the model,
   * so calls like `where(...).order(...)` keep the model context.
   */
  public static final Set<String> ACTIVE_RELATIONS =
      ContainerUtil.set("annotate", "where", "having", "select", "group", "order", "limit", "offset", "joins",
                        "includes", "lock", "readonly", "from");
  public static final Set<String> ACTIVE_RELATIONS_MODULES = ContainerUtil.set(
                                   "ApplicationRecord",
                                   "ActiveRecord::Base",
                                   ACTIVE_RECORD_RELATION,
                                   ACTIVE_RECORD_QUERYING,
                                   "ActiveRecord::QueryMethods",
                                   ACTIVE_RECORD_CORE_CLASS_METHODS
  );
  /**
   * Record-producing method names; a match yields the plain type of the model symbol itself.
   */
  private static final Set<String> ACTIVE_RECORD_CONSTRUCTORS = ContainerUtil.set(
    "build", "create", "create!", "find_or_create_by", "find_or_create_by!", "find_or_initialize_by", "new"
  );
  private static final Set<String> ACTIVE_RECORD_CONSTRUCTOR_MODULES = ContainerUtil.set(
    "ActiveRecord::Relation",
    "ActiveRecord::Querying",
    "ActiveRecord::Associations::Association",
    "ActiveRecord::Associations::CollectionAssociation",
    "ActiveRecord::Inheritance::ClassMethods",
    "ActiveRecord::QueryMethods"
  );
  /**
   * "all" also appears in the finder names; because scoping is checked first in
   * `getTypeByCommand`, an "all" that resolves into `ActiveRecord::DeprecatedFinders` (present in
   * both module sets) gets the relation type, not the finder type.
   */
  public static final Set<String> ACTIVE_SCOPINGS = new HashSet<>(Collections.singletonList("all"));
  public static final Set<String> ACTIVE_SCOPING_MODULES = ContainerUtil.set(ACTIVE_RECORD_SCOPING, ACTIVE_RECORD_DEPRECATED_FINDERS);

  private static final String WITH_OPTIONS = "with_options";
  /**
   * Compared with `FQN.same` against the resolved `with_options` symbol, so a user-defined
   * `with_options` elsewhere does not get a block parameter type.
   */
  private static final String OBJECT_WITH_OPTIONS = "Object." + WITH_OPTIONS;

  private static final String ROUTES = "routes";
  private static final String APPLICATION_MODULE = "Application";
  private static final String ROUTE_DRAW = "draw";
  /**
   * Compared with the raw source text of the block's command, not with a resolved symbol.
   */
  private static final String ROUTE_DRAW_FQN = "ActionController::Routing::Routes.draw";

  public static final String ROUTE_SET = "ActionDispatch::Routing::RouteSet";

  @Nullable
  @Override
  public RType createTypeBySymbol(@NotNull Symbol symbol) {
    // The string-inquirer type is tried before the module check, so it can apply even when the
    // symbol has no module; the remaining attempts need a module and the first non-null result
    // wins.
    RType result = RailsTypeUtil.createStringInquirerType(symbol);

    if (result != null) {
      return result;
    }

    if (symbol.getModule() == null) {
      return null;
    }

    result = ActiveRecordType.createActiveRecordType(symbol);

    if (result != null) {
      return result;
    }

    result = RailsTypeUtil.createActionMailerType(symbol);

    if (result != null) {
      return result;
    }

    // Fallback: when the module belongs to a Rails app, the type is looked up by the symbol's full
    // FQN path including nesting; without a Rails app the result stays null.
    RailsApp rails = RailsApp.fromModule(symbol.getModule());

    if (rails != null) {
      result = RailsTypeUtil.createApplicationType(rails.getProject(), rails.getProjectName(), symbol.getFQNWithNesting().getFullPath());
    }

    return result;
  }

  @Override
  public RType createTypeByRExpression(@NotNull RExpression expression) {
    RType type;
    // Expressions outside a Rails application are never typed by this provider.
    RailsApp app = RailsApp.fromPsiElement(expression);

    if (app == null) {
      return null;
    }

    type = createTypeForCommand(expression, app);
    return type;
  }

  @Nullable
  private static RType createTypeForCommand(@NotNull RExpression expression, @NotNull RailsApp app) {
    if (expression instanceof RIdentifier) {
      RIdentifier identifier = (RIdentifier)expression;
      // Parameters and local variables are not method calls, so only a bare identifier that may be
      // a receiverless call is treated as a command.
      if (!identifier.isParameterDeclaration() && !identifier.isLocalVariable()) {
        return getTypeByCommand(identifier, null);
      }
    }

    if (expression instanceof RFid) {
      return getTypeByCommand(expression, null);
    }

    Project project = expression.getProject();

    // For a call, the method name element is either the bare command or the right-hand value of a
    // reference such as `User.where`; the call's arguments travel along so finder return types can
    // depend on them.
    if (expression instanceof RCall) {
      RCall call = (RCall)expression;
      PsiElement command = ((RCall)expression).getPsiCommand();
      if (command instanceof RIdentifier || command instanceof RFid) {
        return getTypeByCommand((RExpression)command, call.getArguments());
      }
      else if (command instanceof RReference) {
        RPsiElement value = ((RReference)command).getValue();
        if (value instanceof RIdentifier ||
            value instanceof RFid) {
          return getTypeByCommand((RExpression)value, call.getArguments());
        }
      }
    }

    // A dot reference without parentheses carries no argument list, so null is passed.
    if (expression instanceof RDotReference) {
      RPsiElement value = ((RDotReference)expression).getValue();
      if (value instanceof RIdentifier || value instanceof RFid) {
        return getTypeByCommand((RExpression)value, null);
      }
    }
    // Constant references are typed by their source text through the application type lookup, e.g.
    // `Foo::Bar` is looked up as "Foo::Bar" in this project.
    if (expression instanceof RColonReference ||
        expression instanceof RTopConstReference) {
      String projectName = app.getProjectName();
      String typeName = expression.getText();
      return RailsTypeUtil.createApplicationType(project, projectName, typeName);
    }
    return null;
  }

  /**
   * Identity comparison against the provider's call-type singletons for string, integer, float and
   * attribute declarations.
   */
  private static boolean isActiveResourceCall(RubyCallType<?> call) {
    return call == RailsCallTypeProvider.STRING_CALL || call == RailsCallTypeProvider.INTEGER_CALL ||
           call == RailsCallTypeProvider.FLOAT_CALL || call == RailsCallTypeProvider.ATTRIBUTE_CALL;
  }

  @Nullable
  private static RType getTypeByCommand(@NotNull RExpression command, @Nullable List<RPsiElement> arguments) {
    String methodName = command.getName();
    RType type;

    // Families are tried in order and the first non-empty type wins, so a name listed in two
    // families is typed by the earlier one whenever it resolves into that family's modules.
    type = getType(command, methodName, ACTIVE_SCOPINGS, ACTIVE_SCOPING_MODULES,
                   symbol -> RailsTypeUtil.createActiveRecordRelationType(symbol, command));
    if (RTypeUtil.isNotEmpty(type)) return type;

    type = getType(command, methodName, ACTIVE_RECORD_FINDERS, ACTIVE_RECORD_FINDERS_MODULES,
                   symbol -> RailsTypeUtil.getActiveRecordFinderReturnType(symbol, methodName, arguments));
    if (RTypeUtil.isNotEmpty(type)) return type;

    type = getType(command, methodName, ACTIVE_CALCULATIONS, ACTIVE_CALCULATIONS_MODULES,
                   symbol -> RailsTypeUtil.getActiveCalculationType(methodName, command, symbol));
    if (RTypeUtil.isNotEmpty(type)) return type;

    type = getType(command, methodName, ACTIVE_RELATIONS, ACTIVE_RELATIONS_MODULES,
                   symbol -> RailsTypeUtil.createActiveRecordRelationType(symbol, command));
    if (RTypeUtil.isNotEmpty(type)) return type;

    type = getType(command, methodName, ACTIVE_RECORD_CONSTRUCTORS, ACTIVE_RECORD_CONSTRUCTOR_MODULES,
                   symbol -> RTypeFactory.createTypeBySymbol(symbol));
    if (RTypeUtil.isNotEmpty(type)) return type;

    // The context is the receiver's type for calls and the enclosing self type otherwise; the
    // birth symbol is the class or module that produced that type.
    RType self = command instanceof RPossibleCall
                 ? RTypeUtil.getTypeForReceiver((RPossibleCall)command)
                 : RTypeUtil.getTypeForSelf(command);
    Symbol selfContext = RTypeUtil.getBirthTypeSymbol(self);

    // Handles `<receiver named Application>.routes`; if the RouteSet class cannot be found in the
    // project, control falls through to the field-reader check.
    if (selfContext != null && StringUtil.equals(selfContext.getName(), APPLICATION_MODULE) && methodName != null) {
      if (methodName.equals(ROUTES)) {
        Symbol routeSetSymbol = SymbolUtil.findConstantByFQN(command.getProject(), Type.CLASS, FQN.of(ROUTE_SET), null);

        if (routeSetSymbol != null) {
          return new RSymbolTypeImpl(routeSetSymbol);
        }
      }
    }

    if (methodName != null && selfContext != null) {
      // Looks for a field reader of that name declared in the self context; when its declaration
      // came from a string, integer, float or attribute schema call, the schema type of that call
      // is returned.
      Symbol symbol = Symbol.getSymbolByFilter(selfContext, Symbol.Filter.byName(methodName).and(Symbol.Filter.byType(Type.FIELD_READER)),
                                               command);
      if (symbol != null) {
        RCall call = ArgumentFakePsiElement.getCallByArgument(symbol.getPsiElement());
        if (call != null) {
          RubyCallType<?> callType = call.getCallType();
          if (isActiveResourceCall(callType)) {
            return RailsTypeUtil.getActiveResourceSchemaType(call.getProject(), callType);
          }
        }
      }
    }

    return null;
  }

  @Nullable
  private static RType getType(@NotNull RExpression command, @Nullable String methodName, Set<String> shortNames,
                               Set<String> moduleNames, Function<Symbol, RType> computable) {
    // First gate: only names of this family are considered, which keeps the costlier context and
    // resolve steps off unrelated calls.
    if (!shortNames.contains(methodName)) return null;

    Symbol modelSymbol = getModelContextSymbol(command);
    // Second gate: the receiver or self context, after unwrapping relations, associations and
    // singletons, must be an ActiveRecord class.
    if (!ActiveRecordModel.isActiveRecordClass(modelSymbol)) return null;

    // When the command is the right part of a reference, the whole reference is resolved so the
    // receiver takes part in resolution.
    RReference referenceInfo = RReferenceNavigator.getReferenceByRightPart(command);
    if (referenceInfo != null) {
      return createIfResolveTargetCorrect(moduleNames, computable, modelSymbol, referenceInfo.getReference());
    }

    // A receiverless identifier that is a local variable is a value, not a call, so it never
    // matches a family.
    if (command instanceof RIdentifier && ((RIdentifier)command).isLocalVariable()) return null;
    return createIfResolveTargetCorrect(moduleNames, computable, modelSymbol, command.getReference());
  }

  @Nullable
  private static RType createIfResolveTargetCorrect(@NotNull Set<String> moduleNames,
                                                    @NotNull Function<Symbol, RType> computable,
                                                    @NotNull Symbol selfSymbol, @Nullable PsiReference reference) {
    Symbol symbol = ResolveUtil.resolveToSymbolWithCaching(reference);
    if (symbol != null) {
      // The caller FQN of a resolved method is its declaring module; for example `where` resolving
      // to `ActiveRecord::QueryMethods.where` gives "ActiveRecord::QueryMethods", which is in the
      // relations module set.
      String moduleName = symbol.getFQNWithNesting().getCallerFQN().getFullPath();
      if (moduleNames.contains(moduleName)) {
        // The type is built from the model context symbol, not from the resolved method symbol, so
        // the result is tied to the concrete model.
        return computable.fun(selfSymbol);
      }
    }
    return null;
  }

  @Override
  public RType getBlockParameterType(RPsiElement slot, RPsiElement blockCall) {
    if (blockCall instanceof RBlockCall) {
      final RPsiElement call = ((RBlockCall)blockCall).getCall();
      // For a call the command element is taken, otherwise the call element itself, so the suffix
      // tests below see the method name text.
      final PsiElement commandExpression = (call instanceof RCall ? ((RCall)call).getPsiCommand() : call);
      final String text = commandExpression.getText();
      // The suffix test on raw text is a cheap filter; resolution below confirms the method really
      // is `Object.with_options`.
      if (text.endsWith(WITH_OPTIONS)) {
        final Symbol context = ResolveUtil.resolveToSymbolWithCaching(commandExpression.getReference());

        if (context == null || !FQN.same(context.getFQNWithNesting(), OBJECT_WITH_OPTIONS)) {
          return null;
        }

        // With an explicit receiver, e.g. `record.with_options do |o|`, the parameter gets the
        // receiver's type; otherwise it gets the type of self in the enclosing scope.
        RPsiElement parent = (commandExpression instanceof RReference) ?
                             ((RReference)commandExpression).getReceiver() :
                             null;
        if (parent instanceof RExpression) {
          return ((RExpression)parent).getType();
        }

        final Symbol contextSymbol = SymbolUtil.getScopeContextWithCaching(blockCall);
        if (contextSymbol == null) {
          return null;
        }
        return RTypeUtil.getTypeForSelf(blockCall, contextSymbol);
      }
      else if (text.endsWith(ROUTE_DRAW)) {
        Module module = ModuleUtilCore.findModuleForPsiElement(blockCall);
        RailsApp rails = RailsApp.fromModule(module);
        String projectName = rails != null ? rails.getProjectName() : null;

        // Only two exact texts are typed: the legacy constant form, or the project name joined by
        // the `tCOLON2` token text to `Application.routes.draw`; any other `draw` returns null.
        if (text.equals(ROUTE_DRAW_FQN)) {
          return RTypeFactory.createTypeByFQN(blockCall.getProject(), "ActionController::Routing::RouteSet::Mapper");
        }
        else if (projectName != null && text.equals(projectName + RubyTokenTypes.tCOLON2.toString() + APPLICATION_MODULE + "." + ROUTES + "." + ROUTE_DRAW)) {
          return RTypeFactory.createTypeByFQN(blockCall.getProject(), "ActionDispatch::Routing::DeprecatedMapper");
        }
      }
    }
    return null;
  }

  @Nullable
  public static Symbol getModelContextSymbol(@NotNull RExpression command) {
    Symbol selfContext;
    // Calls use their receiver's type and other expressions the type of self, mirroring the
    // context lookup in `getTypeByCommand`.
    if (command instanceof RPossibleCall) {
      RType selfContextType = RTypeUtil.getTypeForReceiver((RPossibleCall)command);
      selfContext = RTypeUtil.getBirthTypeSymbol(selfContextType);
    }
    else {
      RType selfContextType = RTypeUtil.getTypeForSelf(command);
      selfContext = RTypeUtil.getBirthTypeSymbol(selfContextType);
    }
    // Relation and association symbols are unwrapped to their model first, so chained calls like
    // `User.where(...).first` still see the model.
    if (selfContext instanceof RailsActiveRecordRelationSymbol) {
      selfContext = ((RailsActiveRecordRelationSymbol)selfContext).getModelSymbol();
    }
    else if (selfContext instanceof RailsActiveRecordAssociationSymbol) {
      selfContext = ((RailsActiveRecordAssociationSymbol)selfContext).getModelSymbol();
    }
    // Unwrapping the singleton class afterwards turns class-method contexts such as `User.` into
    // the `User` class symbol that the ActiveRecord class check expects.
    if (selfContext instanceof SingletonClassSymbol) {
      selfContext = ((SingletonClassSymbol)selfContext).getOriginSymbol();
    }
    return selfContext;
  }
}
