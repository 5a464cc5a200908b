/*
 * Context pairs a visibility with an access (instance, class or both) and decides which symbols
 * member lookup may return at a place. Plain contexts are shared through a static map keyed by
 * that pair, so create returns a single instance for each combination. getContext asks
 * symbol-provider extensions first and otherwise derives the context from the surrounding PSI
 * container. While lookup walks into included modules, extended modules and superclasses,
 * includeContext, extendContext and superclassContext give the context to use there. Each instance
 * computes these derived contexts lazily, once.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RElementWithFQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.RMethodSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SingletonClassSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class Context {
  public static final Context INSTANCE = new Context(Visibility.PUBLIC, Access.INSTANCE);
  public static final Context INSTANCE_PROTECTED = new Context(Visibility.PROTECTED, Access.INSTANCE);
  public static final Context INSTANCE_PRIVATE = new Context(Visibility.PRIVATE, Access.INSTANCE);
  public static final Context CLASS = new Context(Visibility.PUBLIC, Access.CLASS);
  public static final Context CLASS_PRIVATE = new Context(Visibility.PRIVATE, Access.CLASS);

  /**
   * Cache for create, keyed by (visibility, access); the static block seeds it with the five
   * constants so create hands those back rather than new equal objects. The constants can be built
   * before this map exists because the constructor only sets up lazy values and never touches the
   * map.
   */
  private static final Map<Pair<Visibility, Access>, Context> ourFactoryMap = new HashMap<>();

  static {
    for (Context context : Arrays.asList(INSTANCE, INSTANCE_PROTECTED, INSTANCE_PRIVATE, CLASS, CLASS_PRIVATE)) {
      ourFactoryMap.put(Pair.create(context.getVisibility(), context.getAccess()), context);
    }
  }

  /**
   * Computed on first request and reused; building them eagerly in the constructor would recurse,
   * since an ExtendInIncludeContext's own constructor would in turn build another one.
   */
  private final NotNullLazyValue<Context> myDefaultExtendContext;
  private final NotNullLazyValue<Context> myDefaultIncludeContext;
  private final NotNullLazyValue<Context> myDefaultExtendInIncludeContext;
  private final NotNullLazyValue<Context> myDefaultIncludeSingletonClassContext;

  @NotNull
  protected final Visibility myVisibility;
  @NotNull
  protected final Access myAccess;

  /**
   * Used when a module is included into a class-only context: further includes stay in this mode,
   * extend and superclass steps go back to the wrapped context, and only provider-accepted symbols
   * or modules, classes and constants are accepted. It is not stored in the factory map.
   */
  public static class ExtendInIncludeContext extends Context {
    private final Context myBaseContext;

    private ExtendInIncludeContext(Context baseContext) {
      super(baseContext.getVisibility(), baseContext.getAccess());

      myBaseContext = baseContext;
    }

    @Override
    public Context includeContext(@NotNull Symbol symbol, @Nullable Symbol includeSymbol) {
      return this;
    }

    @Override
    public Context extendContext(@NotNull Symbol symbol) {
      return myBaseContext.extendContext(symbol);
    }

    @Override
    public Context superclassContext(@NotNull Symbol symbol) {
      return myBaseContext.superclassContext(symbol);
    }

    @Override
    public boolean accept(@NotNull Symbol symbol) {
      for (RubySymbolProvider s : RubySymbolProvider.EP_NAME.getExtensionList()) {
        if (s.acceptsSymbol(symbol, this)) return true;
      }
      return Types.MODULE_OR_CLASS_OR_CONSTANT.contains(symbol.getType());
    }

    @Override
    public String toString() {
      return "ExtendInIncludeContext";
    }
  }

  /**
   * For example, create(PUBLIC, INSTANCE) returns the INSTANCE constant, while create(PROTECTED,
   * CLASS) builds a new context on the first call and returns that same object afterwards.
   */
  @NotNull
  public static Context create(@NotNull Visibility visibility, @NotNull Access access) {
    return ourFactoryMap.computeIfAbsent(Pair.create(visibility, access), p -> new Context(p.getFirst(), p.getSecond()));
  }

  protected Context(@NotNull Visibility visibility, @NotNull Access access) {
    myVisibility = visibility;
    myAccess = access;
    myDefaultExtendContext = new NotNullLazyValue<Context>() {
      @NotNull
      @Override
      protected Context compute() {
        // Extending adds instance access: CLASS_PRIVATE gives (PRIVATE, BOTH), while INSTANCE
        // gives INSTANCE back, since 0x01 | 0x01 is 0x01.
        return Context.create(myVisibility, myAccess.or(Access.INSTANCE));
      }
    };
    myDefaultIncludeContext = new NotNullLazyValue<Context>() {
      @NotNull
      @Override
      protected Context compute() {
        // A context that accepts instances keeps its pair (create may return a cached equal
        // object); a class-only one such as CLASS_PRIVATE switches to its ExtendInIncludeContext.
        return access.acceptInstance() ? Context.create(myVisibility, myAccess) : getExtendInIncludeContext();
      }
    };
    myDefaultExtendInIncludeContext = new NotNullLazyValue<Context>() {
      @NotNull
      @Override
      protected Context compute() {
        return new ExtendInIncludeContext(Context.this);
      }
    };
    myDefaultIncludeSingletonClassContext = new NotNullLazyValue<Context>() {
      @NotNull
      @Override
      protected Context compute() {
        // Including a singleton class adds class access, so INSTANCE becomes (PUBLIC, BOTH).
        return Context.create(myVisibility, myAccess.or(Access.CLASS));
      }
    };
  }

  /**
   * Checks run in order: providers may accept outright, then method visibility can reject, aliases
   * are judged by their target, fields, globals, modules, classes and constants always pass, and
   * the remaining types must match the access.
   */
  public boolean accept(@NotNull Symbol symbol) {
    for (RubySymbolProvider s : RubySymbolProvider.EP_NAME.getExtensionList()) {
      if (s.acceptsSymbol(symbol, this)) return true;
    }
    if (!acceptsMethodVisibility(symbol)) return false;
    Type type = symbol.getType();
    if (type == Type.ALIAS) {
      // Private contexts skip alias resolution, so there an alias is accepted as it is; an alias
      // whose target is not found is accepted too.
      final Symbol aliasTargetSymbol = myVisibility != Visibility.PRIVATE ? SymbolUtil.getMethodSymbolByAlias(symbol) : null;
      if (aliasTargetSymbol == null) return true;
      if (!acceptsMethodVisibility(aliasTargetSymbol)) return false;
      final Type aliasTargetType = aliasTargetSymbol.getType();
      // && binds tighter than ||, so the target type must fit the instance types with instance
      // access or the static types with class access.
      return myAccess.acceptInstance() && Types.INSTANCE_CONTEXT_TYPES.contains(aliasTargetType) ||
             myAccess.acceptClass() && Types.STATIC_CONTEXT_TYPES.contains(aliasTargetType);
    }
    if (Types.FIELDS.contains(type) || type == Type.GLOBAL_VARIABLE)
      return true;
    if (Types.MODULE_OR_CLASS_OR_CONSTANT.contains(type))
      return true;
    return myAccess.acceptInstance() && Types.INSTANCE_CONTEXT_TYPES.contains(type) ||
           myAccess.acceptClass() && Types.STATIC_CONTEXT_TYPES.contains(type);
  }

  /**
   * Private contexts accept every method, synthetic methods pass at any visibility, and symbols
   * that are not methods always pass.
   */
  private boolean acceptsMethodVisibility(Symbol symbol) {
    if (myVisibility != Visibility.PRIVATE &&
        symbol instanceof RMethodSymbol) {
      final RMethodSymbol methodSymbol = (RMethodSymbol)symbol;
      return methodSymbol.isSynthetic() || myVisibility.accepts(methodSymbol.getVisibility());
    }
    return true;
  }

  @NotNull
  public Visibility getVisibility() {
    return myVisibility;
  }

  @NotNull
  public Access getAccess() {
    return myAccess;
  }

  @NotNull
  public static Context getContext(@NotNull PsiElement element) {
    for (RubySymbolProvider s : RubySymbolProvider.EP_NAME.getExtensionList()) {
      Context context = s.getAccessContext(element);
      if (context != null) return context;
    }
    return getPsiContext(element);
  }

  /**
   * Elements outside the Ruby PSI get INSTANCE. When the parent's context container is not an
   * RContainer, the result is public: CLASS for a singleton FQN, otherwise INSTANCE; otherwise the
   * element's parent container decides.
   */
  public static Context getPsiContext(PsiElement element) {
    if (!(element instanceof RPsiElement))
      return INSTANCE;
    final RElementWithFQN container = Optional.ofNullable(element.getParent())
      .filter(p -> p instanceof RPsiElement)
      .map(SymbolUtil::getContextContainer)
      .orElse(null);
    if (container != null && !(container instanceof RContainer)) {
      return RObjectClass.isSingletonFQN(container.getFQNWithNesting()) ? CLASS : INSTANCE;
    }
    return getContextByContainer(((RPsiElement)element).getParentContainer());
  }

  /**
   * Bodies of classes, modules and singleton methods see class-side members privately; every other
   * container, including null, gives INSTANCE_PRIVATE.
   */
  @NotNull
  public static Context getContextByContainer(@Nullable RContainer container) {
    if (container instanceof RClass ||
        container instanceof RModule ||
        isSingletonMethod(container))
      return CLASS_PRIVATE;
    return INSTANCE_PRIVATE;
  }

  /**
   * A null includeSymbol takes the default include path.
   */
  public Context includeContext(@NotNull Symbol symbol, @Nullable Symbol includeSymbol) {
    if (includeSymbol instanceof SingletonClassSymbol)
      return myDefaultIncludeSingletonClassContext.getValue();
    return myDefaultIncludeContext.getValue();
  }

  public Context extendContext(@NotNull Symbol symbol) {
    return myDefaultExtendContext.getValue();
  }

  /**
   * Superclass lookup keeps the current visibility and access unchanged.
   */
  public Context superclassContext(@NotNull Symbol symbol) {
    return this;
  }

  public Context getExtendInIncludeContext() {
    return myDefaultExtendInIncludeContext.getValue();
  }

  @Override
  public String toString() {
    return myVisibility + " " + myAccess;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing classes keeps an ExtendInIncludeContext unequal to a plain Context with the same
    // pair.
    if (o == null || getClass() != o.getClass()) return false;

    Context context = (Context)o;

    if (myAccess != context.myAccess) return false;
    if (myVisibility != context.myVisibility) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = myVisibility.hashCode();
    result = 31 * result + myAccess.hashCode();
    return result;
  }

  /**
   * True for an RSingletonMethod, or for an RMethod whose parent container is an RObjectClass.
   */
  private static boolean isSingletonMethod(@Nullable RContainer container) {
    return container instanceof RSingletonMethod
           || container instanceof RMethod && container.getParentContainer() instanceof RObjectClass;
  }
}
