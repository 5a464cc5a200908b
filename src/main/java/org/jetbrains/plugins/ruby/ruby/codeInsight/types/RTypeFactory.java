package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.TypedSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util.SymbolHierarchy;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SingletonClassSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections.RCollectionTypeImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections.RHashType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RClassType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RFrozenType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RModuleType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RSymbolTypeImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.primitive.RBooleanType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.primitive.RFloatType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.primitive.RIntegerType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RTypeFactory {
  private static final Logger LOG = Logger.getInstance(RTypeFactory.class);

  private RTypeFactory() {
  }

  /**
   * Resolves the name as a class constant from the usage's project and delegates to the symbol and
   * element overload, so an unresolved name yields the empty type.
   */
  public static RType createTypeClassName(@NotNull String className, @NotNull RPsiElement usage) {
    return createTypeBySymbol(SymbolUtil.findConstantByFQN(usage.getProject(), Type.CLASS, className, null), usage);
  }

  public static RType createTypeClassName(Project project, @NotNull String className, @NotNull Visibility visibility) {
    Symbol symbol = SymbolUtil.findConstantByFQN(project, Type.CLASS, className, null);
    return createTypeBySymbol(symbol);
  }

  /**
   * A null symbol gives the empty type; otherwise the result comes from the single-argument
   * createTypeBySymbol with class normalization on.
   */
  public static RType createTypeBySymbol(@Nullable Symbol symbol, @NotNull RPsiElement element) {
    if (symbol == null) {
      return REmptyType.INSTANCE;
    }
    RContainer container = element.getParentContainer();
    if (container instanceof RMethod && !(container instanceof RSingletonMethod)) {
      container = container.getParentContainer();
      if (container instanceof RClass) {
        Symbol containerSymbol = SymbolUtil.getSymbolByContainer(container);
        if (containerSymbol != null) {
          if (SymbolHierarchy.isInheritor(containerSymbol, symbol.getFQNWithNesting(), null)) {
            return createTypeBySymbol(symbol);
          }
        }
      }
    }
    return createTypeBySymbol(symbol);
  }

  /**
   * Normalization is on, so a singleton class symbol becomes a Class or Module wrapper instead of
   * a plain symbol type.
   */
  @NotNull
  public static RType createTypeBySymbol(@Nullable Symbol symbol){
    return createTypeBySymbol(symbol, true);
  }

  @NotNull
  public static RType createModuleOrClassTypeWithoutGeneric(@NotNull Type type, @NotNull Project project) {
    return createModuleOrClassType(type, project, null);
  }

  @NotNull
  public static RType createModuleOrClassType(@NotNull Type type, @NotNull Project project, @Nullable RType originalType) {
    // Only class-kind types and Type.MODULE get a wrapper; any other kind, such as a method type,
    // yields the empty type.
    if (!type.isClass() && type != Type.MODULE) {
      return REmptyType.INSTANCE;
    }
    // Without a given inner type, the wrapper holds the built-in Class or Module symbol, so
    // createModuleOrClassTypeWithoutGeneric(Type.CLASS, p) wraps the type of Class itself; if that
    // constant cannot be found, the result is empty.
    if (RTypeUtil.isNullOrEmpty(originalType)) {
      Symbol classSymbol = SymbolUtil.findConstantByFQN(project, type.isClass() ? "Class" : "Module");
      if (classSymbol == null) {
        return REmptyType.INSTANCE;
      }
      originalType = new RSymbolTypeImpl(classSymbol);
    }
    if (type.isClass()) {
      return new RClassType(originalType);
    }
    return new RModuleType(originalType);
  }

  @NotNull
  public static RType createModuleOrClassType(@NotNull Project project, @NotNull Symbol originalTypeSymbol) {
    // Normalization is off here; with it on, the singleton class symbol would route back into this
    // method and never terminate.
    RType originalType = createTypeBySymbol(originalTypeSymbol, false);
    return createModuleOrClassType(originalTypeSymbol.getType(), project, originalType);
  }

  /**
   * Nil has no dedicated type, so it is represented by the empty type.
   */
  @Deprecated
  @NotNull
  public static RType createNilType(@NotNull Project project) {
    return REmptyType.INSTANCE;
  }

  @NotNull
  public static RType createTrueType(@NotNull Project project) {
    return RBooleanType.getTrueType(project);
  }

  @NotNull
  public static RType createFalseType(@NotNull Project project) {
    return RBooleanType.getFalseType(project);
  }

  @NotNull
  public static RType createBoolType(@NotNull Project project) {
    // Boolean is modelled as the union of the true and false types rather than as its own class.
    return RTypeUtil.union(createTrueType(project), createFalseType(project));
  }

  @NotNull
  public static RType createStringType(@NotNull Project project) {
    return createTypeByFQN(project, "String");
  }

  @NotNull
  public static RType createStringType(@NotNull RPsiElement usage) {
    boolean freeze = false;
    // Freezing is considered only for containers and string literals inside a valid Ruby file; any
    // other usage always gets a plain String type.
    if (usage instanceof RContainer || usage instanceof RStringLiteral) {
      final PsiFile file = usage.getContainingFile();
      if (file instanceof RFile && file.isValid()) {
        final String s = ((RFile)file).getPragmas().get("frozen_string_literal");
        freeze = Boolean.parseBoolean(s);
      }
    }

    final RType type = createTypeClassName("String", usage);
    return freeze ? new RFrozenType(type) : type;
  }

  @NotNull
  public static RType createSymbolType(@NotNull Project project) {
    return createTypeByFQN(project, "Symbol");
  }

  @NotNull
  public static RType createIntType(@NotNull Project project) {
    // Without an element to take a language level from, the integer type is tied to Ruby 2.5.
    return new RIntegerType(project, LanguageLevel.RUBY25);
  }

  @NotNull
  public static RType createIntType(@NotNull PsiElement usage) {
    final LanguageLevel langLevel =
      RubyLanguageLevelPusher.getInstance().getLanguageLevelByElement(usage);
    // Falls back to LanguageLevel.DEFAULT when no level is known for the element.
    return new RIntegerType(usage.getProject(), langLevel != null ? langLevel : LanguageLevel.DEFAULT);
  }

  public static RType createFloatType(@NotNull Project project) {
    return new RFloatType(project);
  }

  @NotNull
  public static RType createArrayType(@NotNull Project project, @NotNull RType elementType) {
    return createRCollectionType(project, elementType, "Array");
  }

  @NotNull
  public static RType createRangeType(@NotNull Project project, @NotNull RType elementType) {
    return createRCollectionType(project, elementType, "Range");
  }

  @NotNull
  public static RType createSetType(@NotNull Project project, @NotNull RType elementType) {
    return createRCollectionType(project, elementType, "Set");
  }

  @NotNull
  public static RType createHashType(@NotNull Project project, @NotNull RType keyType, @NotNull RType valueType) {
    final Symbol hashSymbol = SymbolUtil.findConstantByFQN(project, "Hash");
    if (hashSymbol == null) {
      return REmptyType.INSTANCE;
    }
    final RType hashType = new RSymbolTypeImpl(hashSymbol);
    return new RHashType(hashType, keyType, valueType, project);
  }

  @NotNull
  public static RType createRCollectionType(@NotNull Project project,
                                            @NotNull RType elementType,
                                            @NotNull String collectionFQN)
  {
    final Symbol collectionSymbol = SymbolUtil.findConstantByFQN(project, collectionFQN);
    if (collectionSymbol == null) {
      return REmptyType.INSTANCE;
    }

    final RType collectionType = new RSymbolTypeImpl(collectionSymbol);
    return new RCollectionTypeImpl(collectionType, elementType);
  }

  @NotNull
  public static RType createOrType(RPsiElement element1, RPsiElement element2) {
    // Each operand adds its type only if it is an RExpression; if neither is, the result is the
    // empty type, and if only element1 is, its type is returned unchanged.
    RType result = element1 instanceof RExpression ? ((RExpression)element1).getType() : REmptyType.INSTANCE;
    if (element2 instanceof RExpression) {
      return RTypeUtil.union(result, ((RExpression)element2).getType());
    }
    return result;
  }

  @NotNull
  public static RType createTypeByFQN(@NotNull Project project, @NotNull String fqn) {
    return createTypeByFQN(project, fqn, (PsiElement)null);
  }

  @NotNull
  public static RType createTypeByFQN(@NotNull Project project, @NotNull String fqn, @Nullable PsiElement invocationPoint) {
    return createTypeByFQN(project, fqn, Visibility.PUBLIC, invocationPoint);
  }

  @NotNull
  public static RType createTypeByFQN(@NotNull Project project, @NotNull String fqn, @NotNull Visibility visibility) {
    return createTypeByFQN(project, fqn, visibility, null);
  }

  @NotNull
  public static RType createTypeByFQN(@NotNull Project project, @NotNull String fqn, @NotNull Visibility visibility, @Nullable PsiElement invocationPoint) {
    // The lookup may take an invocation point for context; Visibility is accepted but not used in
    // the lookup.
    Symbol typeBirthClassOrModule = SymbolUtil.findConstantByFQN(project, FQN.of(fqn), invocationPoint);
    if (typeBirthClassOrModule == null) {
      // A failed lookup is logged only in internal mode, and callers get the empty type instead of
      // null.
      if (ApplicationManager.getApplication().isInternal()) {
        LOG.info("Cannot create type by fqn: " + fqn);
      }
      return REmptyType.INSTANCE;
    }
    return createTypeBySymbol(typeBirthClassOrModule);
  }


  @Nullable
  public static RType createTypeForPrimitiveTypes(Project project, String typeName, @Nullable PsiElement invocationPoint) {
    // Numeric, Integer and int all match in any letter case and produce the integer type, with the
    // language level taken from the invocation point when one is given.
    if ("Numeric".equalsIgnoreCase(typeName) || "Integer".equalsIgnoreCase(typeName) || "int".equalsIgnoreCase(typeName)) {
      return invocationPoint != null ? createIntType(invocationPoint) : createIntType(project);
    }
    else if ("str".equalsIgnoreCase(typeName) || "String".equals(typeName)) {
      return invocationPoint instanceof RPsiElement ? createStringType((RPsiElement)invocationPoint) : createStringType(project);
    }
    else if (StringUtil.equalsIgnoreCase("Class", typeName)) {
      return createModuleOrClassTypeWithoutGeneric(Type.CLASS, project);
    }
    else if (StringUtil.equalsIgnoreCase("Module", typeName)) {
      return createModuleOrClassTypeWithoutGeneric(Type.MODULE, project);
    }
    else if ("Boolean".equalsIgnoreCase(typeName)) {
      return createBoolType(project);
    }
    else if ("TrueClass".equals(typeName)) {
      return createTrueType(project);
    }
    else if ("FalseClass".equals(typeName)) {
      return createFalseType(project);
    }
    else if ("NilClass".equals(typeName)) {
      return createNilType(project);
    }
    // An unknown name yields null, not the empty type, so callers can tell "not primitive" apart
    // from "unresolved".
    return null;
  }

  public static RType createNotTypedObjectSymbolType(Project project) {
    RType type = createTypeByFQN(project, "Object");
    // Marking the type as untyped applies only to a symbol type; if Object is not found, the empty
    // type is returned as is.
    if (type instanceof RSymbolTypeImpl) {
      ((RSymbolTypeImpl)type).setTyped(false);
    }
    return type;
  }

  /**
   * @param symbol for which we want create representing type.
   * @param normalizeClasses if true will be created type for singleton class (don't use it without need)
   * @return type which represent passed symbol
   */
  @NotNull
  private static RType createTypeBySymbol(@Nullable Symbol symbol, boolean normalizeClasses){
    if (symbol == null) {
      return REmptyType.INSTANCE;
    }

    // Typed symbols supply their own type, evaluated in the context of their representing symbol,
    // before any kind-based handling.
    if (symbol instanceof TypedSymbol) {
      return ((TypedSymbol)symbol).getType(SymbolUtil.getContextRepresentingSymbol(symbol));
    }

    Type type = symbol.getType();
    // Method-like symbols never get a type here; they always yield the empty type, and a debug
    // message records the symbol.
    if (Types.METHODS_LIKE.contains(type)) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("Method like symbol isn't expected here. It should be processed earlier. " +
                          "Symbol [" + symbol.getType() + "]" + " fqn : " + symbol.getFQNWithNesting());
      }
      //not ever null
      return REmptyType.INSTANCE;
    }

    // Array and Range classes are matched by simple name and become collection types with an empty
    // element type, so a bare Array reference carries no element information.
    if (type == Type.CLASS &&
        ("Array".equals(symbol.getName()) ||
         "Range".equals(symbol.getName()))) {
      final RType elementType = REmptyType.INSTANCE;
      return new RCollectionTypeImpl(new RSymbolTypeImpl(symbol), elementType);
    }
    else if (Types.MODULE_OR_CLASS_OR_FILE.contains(type)) {
      // With normalization on, a singleton class symbol that is not a file becomes a Class or
      // Module wrapper and returns here.
      if (normalizeClasses && symbol instanceof SingletonClassSymbol && type != Type.FILE) {
        return createModuleOrClassType(symbol.getProject(), symbol);
      }

      // By this point the origin-symbol swap can only happen for a singleton symbol of FILE type,
      // since other singleton symbols under normalization have already returned.
      symbol = normalizeClasses && symbol instanceof SingletonClassSymbol ? ((SingletonClassSymbol) symbol).getOriginSymbol() : symbol;

      return RSymbolTypeImpl.create(symbol);
    }
    else {
      // Any other symbol kind, such as a constant or variable, gives the empty type.
      return REmptyType.INSTANCE;
    }
  }
}
