/*
 * Static helpers for the Ruby type model: they combine types (union, intersection, negation,
 * filtering and flattening of union trees), answer subtype questions, and derive types for
 * receivers, `self`, symbols, assignments and method bodies. `isSubtype` is the hub. `union`,
 * `intersect` and `notType` call it to collapse or choose types, and it asks an ordered list of
 * contributors in the nested class, several of which recurse back into it for component types.
 * Symbol-level `union` and `intersection` pair symbols by name and merge differing ones into a
 * `MultiSymbol`. The factory methods return anonymous type computables that defer the real work
 * until a symbol or expression is supplied.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Conditions;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.ThreeState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.CallableSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.MultiSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.RMethodSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.TypedSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util.SymbolHierarchy;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections.RCollectionType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections.RCollectionTypeBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RPsiBasedTypeComputable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RSymbolBasedTypeComputable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RDelegatedType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RDuckTypeImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RDynamicType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RFrozenType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RIntersectionTypeImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RModuleType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RSymbolTypeImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RUnionTypeImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.primitive.RBooleanType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.primitive.RNilType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.AssignAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.RControlFlowUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RReferenceNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;

/**
 * Holds only static members; the private constructor blocks instantiation.
 */
public class RTypeUtil {
  private static final Logger LOG = Logger.getInstance(RTypeUtil.class);

  private RTypeUtil() {
  }

  /**
   * Walks a union tree and applies the predicate to each leaf, so a non-union type is kept or
   * replaced by the empty type as a whole. For example, union(A, union(B, C)) with a predicate
   * keeping A and C gives union(A, C), and if no leaf passes the result is `REmptyType.INSTANCE`.
   */
  @NotNull
  public static RType filterRUnionType(@NotNull RType type, @NotNull Predicate<? super RType> predicate) {
    if (!(type instanceof RUnionType)) return predicate.test(type) ? type : REmptyType.INSTANCE;

    RType type1 = filterRUnionType(((RUnionType)type).getType1(), predicate);
    RType type2 = filterRUnionType(((RUnionType)type).getType2(), predicate);
    // Both branches filtered to nothing, so nothing of this subtree survives.
    if (isNullOrEmpty(type1) && isNullOrEmpty(type2)) return REmptyType.INSTANCE;
    if (isNullOrEmpty(type1) && isNotEmpty(type2)) return type2;
    if (isNotEmpty(type1) && isNullOrEmpty(type2)) return type1;
    // Both sides kept something, so the union is rebuilt from the filtered halves rather than
    // reusing the original node.
    return RUnionTypeImpl.createUnionType(type1, type2);
  }

  @NotNull
  public static RType getTypeForReceiver(@NotNull RPossibleCall call) {
    final RExpression expression = call.getPsiCommand() instanceof RExpression ? (RExpression)call.getPsiCommand() : call;
    RReference reference = expression instanceof RReference ? (RReference)expression : RReferenceNavigator.getReferenceByRightPart(expression);
    if (reference != null && reference.getReceiver() instanceof RExpression) {
      return ((RExpression)reference.getReceiver()).getType();
    }
    return getTypeForSelf(call);
  }

  @NotNull
  public static RType getTypeForSelf(@NotNull RExpression expression) {
    Symbol scopeContext = SymbolUtil.getScopeContextWithCaching(expression);
    Symbol selfContext = SymbolUtil.getSymbolRepresentingContext(scopeContext, Context.getContext(expression));
    return selfContext != null ? new RSymbolTypeImpl(selfContext) : REmptyType.INSTANCE;
  }

  @NotNull
  public static RType getTypeForSelf(@NotNull PsiElement invocationPoint, @Nullable Symbol symbol) {
    if (symbol == null) return REmptyType.INSTANCE;
    if (!(invocationPoint instanceof RPsiElement)) return REmptyType.INSTANCE;

    Context symbolContext;

    if (invocationPoint instanceof RContainer) {
      symbolContext = invocationPoint instanceof RFile ? Context.INSTANCE : Context.getContextByContainer((RContainer)invocationPoint);
    }
    else {
      symbolContext =
        ((RPsiElement)invocationPoint).getParentContainer() instanceof RFile ? Context.INSTANCE : Context.getContext(invocationPoint);
    }

    symbol = SymbolUtil.getSymbolRepresentingContext(symbol, symbolContext);
    return RTypeFactory.createTypeBySymbol(symbol);
  }

  /**
   * Builds the type of the symbol that the class definition declares.
   */
  public static RType getTypeByClass(@NotNull RClass aClass) {
    Symbol symbol = SymbolUtil.getSymbolByContainer(aClass);
    return RTypeFactory.createTypeBySymbol(symbol);
  }

  /**
   * Only an assignment access whose assigned value is an expression yields a type; reads and
   * non-expression values give the empty type.
   */
  public static RType getUsageType(org.jetbrains.plugins.ruby.ruby.codeInsight.usages.Access access) {
    if (access instanceof AssignAccess) {
      PsiElement value = ((AssignAccess)access).getValue();
      if (value instanceof RExpression) {
        return ((RExpression)value).getType();
      }
    }
    return REmptyType.INSTANCE;
  }

  @Nullable
  public static Symbol intersection(Symbol symbol1, Symbol symbol2) {
    if (symbol1 == null || symbol2 == null) return null;
    if (symbol1 == symbol2) return symbol1;

    return MultiSymbol.of(symbol1, symbol2);
  }

  /**
   * Treats an empty collection as no constraint and returns the other collection object unchanged.
   * Otherwise it keeps only names present in both. Symbols with null names are dropped, and if a
   * collection repeats a name the last one wins. Result order follows the hash map's iteration,
   * not the input order.
   */
  public static Collection<Symbol> intersection(@NotNull Collection<Symbol> collection1, @NotNull Collection<Symbol> collection2) {
    if (collection1.isEmpty()) return collection2;
    if (collection2.isEmpty()) return collection1;

    Map<String, Symbol> map1 = new HashMap<String, Symbol>();
    for (Symbol symbol : collection1) {
      ProgressManager.checkCanceled();
      String name = symbol.getName();
      if (name != null) {
        map1.put(name, symbol);
      }
    }

    Map<String, Symbol> map2 = new HashMap<String, Symbol>();
    for (Symbol symbol : collection2) {
      ProgressManager.checkCanceled();
      String name = symbol.getName();
      if (name != null) {
        map2.put(name, symbol);
      }
    }

    List<Symbol> result = new ArrayList<Symbol>();
    Set<String> names1 = map1.keySet();
    Set<String> names2 = map2.keySet();
    for (String name : names1) {
      ProgressManager.checkCanceled();
      if (names2.contains(name)) {
        Symbol symbol1 = map1.get(name);
        Symbol symbol2 = map2.get(name);
        // Uses equality rather than identity here, so equal symbols from both sides are not merged
        // into a `MultiSymbol`.
        if (Comparing.equal(symbol1, symbol2)) {
          result.add(symbol1);
        }
        else {
          result.add(MultiSymbol.of(symbol1, symbol2));
        }
      }
    }

    return result;
  }

  @Nullable
  public static Symbol union(@Nullable Symbol symbol1, @Nullable Symbol symbol2) {
    if (symbol1 == null && symbol2 == null) return null;
    if (symbol1 != null && symbol2 == null) return symbol1;
    if (symbol1 == null) return symbol2;
    if (Comparing.equal(symbol1, symbol2)) return symbol1;

    return MultiSymbol.of(symbol1, symbol2);
  }

  /**
   * Pairs symbols by name across both collections, keeping names found in either one. For example,
   * {a, b} and {b', c} with b not equal to b' give a, `MultiSymbol`(b, b') and c, in hash order.
   * As in `intersection`, an empty input returns the other collection itself, and null-named
   * symbols are dropped.
   */
  public static Collection<Symbol> union(@NotNull Collection<Symbol> collection1, @NotNull Collection<Symbol> collection2) {
    if (collection1.isEmpty()) return collection2;
    if (collection2.isEmpty()) return collection1;

    Map<String, Symbol> map1 = new HashMap<String, Symbol>();
    for (Symbol symbol : collection1) {
      ProgressManager.checkCanceled();
      String name = symbol.getName();
      if (name != null) {
        map1.put(name, symbol);
      }
    }

    Map<String, Symbol> map2 = new HashMap<String, Symbol>();
    for (Symbol symbol : collection2) {
      ProgressManager.checkCanceled();
      String name = symbol.getName();
      if (name != null) {
        map2.put(name, symbol);
      }
    }

    Set<String> names = new HashSet<String>();
    names.addAll(map1.keySet());
    names.addAll(map2.keySet());
    List<Symbol> result = new ArrayList<Symbol>(names.size());
    for (String name : names) {
      ProgressManager.checkCanceled();
      Symbol symbol1 = map1.get(name);
      Symbol symbol2 = map2.get(name);
      if (symbol1 == null) {
        result.add(symbol2);
      }
      else if (symbol2 == null) {
        result.add(symbol1);
      }
      else if (Comparing.equal(symbol1, symbol2)) {
        result.add(symbol1);
      }
      else {
        result.add(MultiSymbol.of(symbol1, symbol2));
      }
    }

    return result;
  }

  /**
   * Drops a side that is exactly an `RNilType` before the normal union, so `x || nil`-style
   * results keep only the non-nil part.
   */
  public static RType unionIgnoreNil(@NotNull RType type1, @NotNull RType type2) {
    if (type1 instanceof RNilType) return type2;
    if (type2 instanceof RNilType) return type1;
    return union(type1, type2);
  }

  /**
   * Checks run in order. Equal types give the first. The empty type is the identity. Nil is
   * dropped when both sides are typed. A subtype collapses into its supertype, so union(Integer,
   * Numeric) gives Numeric when Numeric is among Integer's ancestors. Two duck types merge their
   * member lists. Anything else becomes a union type.
   */
  public static RType union(@NotNull RType type1, @NotNull RType type2) {
    if (type1.equals(type2)) return type1;
    if (type1 instanceof REmptyType) return type2;
    if (type2 instanceof REmptyType) return type1;

    if (type1.isTyped() && type2.isTyped()) {
      if (isNilClass(type1)) return type2;
      if (isNilClass(type2)) return type1;
    }

    // Only a definite YES collapses; UNSURE falls through to building a union.
    if (isSubtype(type1, type2) == ThreeState.YES) return type2;
    if (isSubtype(type2, type1) == ThreeState.YES) return type1;

    if (type1 instanceof RDuckType && type2 instanceof RDuckType) {
      return new RDuckTypeImpl(union(type1.getMembers(Symbol.Filter.ACCEPT_ALL, null), type2.getMembers(Symbol.Filter.ACCEPT_ALL, null)));
    }
    else {
      return RUnionTypeImpl.createUnionType(type1, type2);
    }
  }

  /**
   * Here too the empty type acts as the identity, not as an absorbing element. After the union and
   * duck shortcuts, a definite subtype relation returns the narrower type. Two duck types give a
   * duck type with the members of both, because a value meeting both must respond to every member.
   */
  public static RType intersect(@NotNull RType type1, @NotNull RType type2) {
    if (type1.equals(type2)) return type1;
    if (type1 instanceof REmptyType) return type2;
    if (type2 instanceof REmptyType) return type1;

    // A union whose first component equals the other type is returned whole instead of being
    // narrowed.
    if (type2 instanceof RUnionTypeImpl && type1.equals(((RUnionTypeImpl)type2).myType1)) {
      return type2;
    }
    if (type1 instanceof RUnionTypeImpl && type2.equals(((RUnionTypeImpl)type1).myType1)) {
      return type1;
    }
    // Two unions sharing a first component whose second components are both duck types keep that
    // component and merge the duck members.
    if (type1 instanceof RUnionTypeImpl && type2 instanceof RUnionTypeImpl &&
        ((RUnionTypeImpl)type1).myType1.equals(((RUnionTypeImpl)type2).myType1)) {
      RUnionTypeImpl unionType1 = (RUnionTypeImpl)type1;
      RUnionTypeImpl unionType2 = (RUnionTypeImpl)type2;
      if (unionType1.myType2 instanceof RDuckType && unionType2.myType2 instanceof RDuckType) {
        Collection<Symbol> type1members = unionType1.myType2.getMembers(Symbol.Filter.ACCEPT_ALL, null);
        Collection<Symbol> type2Members = unionType2.myType2.getMembers(Symbol.Filter.ACCEPT_ALL, null);
        return RUnionTypeImpl.createUnionType(unionType1.myType1, new RDuckTypeImpl(union(type1members, type2Members)));
      }
    }
    // An intersection ending in a duck type absorbs another duck type by uniting the two ducks,
    // which avoids nesting another intersection level.
    if (type1 instanceof RIntersectionType && type2 instanceof RDuckType) {
      RType type1component2 = ((RIntersectionTypeImpl)type1).myType2;
      if (type1component2 instanceof RDuckType) {
        return RIntersectionTypeImpl.createIntersectionType(((RIntersectionTypeImpl)type1).myType1,
                                                            union(type1component2, type2));
      }
    }

    if (type1.isTyped() && type2.isTyped()) {
      if (isNilClass(type1)) return type2;
      if (isNilClass(type2)) return type1;
    }

    if (isSubtype(type1, type2) == ThreeState.YES) return type1;
    if (isSubtype(type2, type1) == ThreeState.YES) return type2;

    if (type1 instanceof RDuckType && type2 instanceof RDuckType) {
      return new RDuckTypeImpl(union(type1.getMembers(Symbol.Filter.ACCEPT_ALL, null), type2.getMembers(Symbol.Filter.ACCEPT_ALL, null)));
    }
    else {
      return RIntersectionTypeImpl.createIntersectionType(type1, type2);
    }
  }

  @NotNull
  public static RType notType(@NotNull Project project, @NotNull RType type) {
    if (type == REmptyType.INSTANCE || !type.isTyped()) {
      return RTypeFactory.createBoolType(project);
    }
    RType falseType = RTypeFactory.createFalseType(project);
    RType nilType = RTypeFactory.createNilType(project);
    if (type.equals(falseType) || type.equals(nilType) || type.equals(union(falseType, nilType))) {
      return RTypeFactory.createTrueType(project);
    }
    else {
      if (isSubtype(falseType, type) == ThreeState.YES ||
          isSubtype(nilType, type) == ThreeState.YES) {
        return RTypeFactory.createBoolType(project);
      }
      return falseType;
    }
  }

  /**
   * A union counts only when every leaf is a boolean type; a single non-boolean leaf makes the
   * whole result false.
   */
  public static boolean isBoolType(@NotNull RType type) {
    if (type instanceof RUnionType) {
      return isBoolType(((RUnionType)type).getType1()) && isBoolType(((RUnionType)type).getType2());
    }

    return type instanceof RBooleanType;
  }

  /**
   * Tests the Java class of the type, not a symbol name.
   */
  private static boolean isNilClass(RType symbolType) {
    return symbolType instanceof RNilType;
  }

  @Nullable
  public static Symbol getBirthTypeSymbol(@Nullable RType type) {
    return ObjectUtils.doIfCast(getOriginalType(type), RSymbolType.class, RSymbolType::getSymbol);
  }

  /**
   * Peels delegated wrappers and follows only the first component of intersections and unions. For
   * example, union(Integer, nil) resolves to Integer, and the second component is never examined.
   */
  @Nullable
  private static RType getOriginalType(@Nullable RType type) {
    if (type instanceof RDelegatedType) {
      return getOriginalType(((RDelegatedType)type).getOriginalType());
    }
    if (type instanceof RIntersectionType) {
      return getOriginalType(((RIntersectionType)type).getType1());
    }
    if (type instanceof RUnionType) {
      return getOriginalType(((RUnionType)type).getType1());
    }
    return type;
  }

  @NotNull
  public static Access getBirthTypeAccess(@Nullable RType type) {
    return type instanceof RModuleType ? Access.CLASS : Access.INSTANCE;
  }

  @NotNull
  public static RSymbolBasedTypeComputable createTypeByNameComputable(final String typeBirthClassQualifiedName) {
    return new RSymbolBasedTypeComputable() {
      @Override
      public @NotNull RType getType(@NotNull final Symbol symbol) {
        // Resolve the type by its fully qualified name
        RType type = RTypeFactory.createTypeByFQN(symbol.getProject(), typeBirthClassQualifiedName);
        if (type != REmptyType.INSTANCE) return type;

        // Unqualified names may denote primitive types
        if (typeBirthClassQualifiedName.indexOf(':') <= -1) {
          type = RTypeFactory.createTypeForPrimitiveTypes(symbol.getProject(), typeBirthClassQualifiedName, null);
          if (type != null) return type;
        }

        return REmptyType.INSTANCE;
      }
    };
  }

  /**
   * The always-true condition passes every candidate to `addDynamicMembers`, so the new type is
   * populated before it is returned.
   */
  public static RDynamicType createDynamicType(Symbol symbol) {
    RDynamicType type = new RDynamicType(symbol);
    type.addDynamicMembers(Conditions.alwaysTrue());
    return type;
  }

  /**
   * The computable ignores its symbol and always yields the empty type.
   */
  public static RSymbolBasedTypeComputable createEmptyTypeComputable() {
    return new RSymbolBasedTypeComputable() {
      @Override
      public RType getType(@NotNull Symbol symbol) {
        return REmptyType.INSTANCE;
      }
    };
  }

  /**
   * Each `getType` call builds a new dynamic type for the given symbol and attaches the supplied
   * computable for its members' return types.
   */
  public static RSymbolBasedTypeComputable createDynamicTypeComputable(@NotNull final RSymbolBasedTypeComputable membersReturnTypeComputable) {
    return new RSymbolBasedTypeComputable() {
      @Override
      public @NotNull RType getType(@NotNull Symbol symbol) {
        RDynamicType dynamicType = createDynamicType(symbol);
        dynamicType.setMembersReturnTypeComputable(membersReturnTypeComputable);
        return dynamicType;
      }
    };
  }

  /**
   * Returns UNSURE when either side is null or empty and YES for equal types. The contributors are
   * asked in list order, and the first definite YES or NO wins. Only if all are UNSURE does it
   * unwrap a delegated child, or else a delegated parent, and retry. Several contributors call
   * back into this method for component types.
   */
  @NotNull
  public static ThreeState isSubtype(@Nullable RType child, @Nullable RType parent) {
    if (isNullOrEmpty(child) || isNullOrEmpty(parent)) return ThreeState.UNSURE;
    if (parent.equals(child)) return ThreeState.YES;

    for (BiFunction<RType, RType, ThreeState> contributor : IsSubtypeContributors.contributors) {
      ThreeState subtype = contributor.apply(child, parent);
      if (subtype != ThreeState.UNSURE) return subtype;
    }

    if (child instanceof RDelegatedType) {
      return isSubtype(((RDelegatedType)child).getOriginalType(), parent);
    }
    else if (parent instanceof RDelegatedType) {
      return isSubtype(child, ((RDelegatedType)parent).getOriginalType());
    }
    return ThreeState.UNSURE;
  }

  @Nullable
  public static RType getExpressionType(PsiElement element) {
    RExpression originalExpression = RubyPsiUtil.getCoveringExpression(element);
    if (originalExpression != null) {
      RType type = originalExpression.getType();
      if (type != REmptyType.INSTANCE) return type;
    }
    return null;
  }

  @Nullable
  public static RType getTypeFromTypedSymbol(@Nullable PsiElement contextElement, @NotNull Symbol symbol) {
    if (symbol instanceof MultiSymbol) {
      return Arrays.stream(((MultiSymbol)symbol).getSymbols())
        .map(s -> getTypeFromTypedSymbol(contextElement, s))
        .filter(Objects::nonNull)
        .reduce(RTypeUtil::union)
        .orElse(null);
    }

    if (symbol instanceof CallableSymbol && contextElement instanceof RCall) {
      RType type = ((CallableSymbol)symbol).getCallType((RCall)contextElement);
      if (type != null) return type;
    }

    if (symbol instanceof TypedSymbol) {
      Context context = SymbolUtil.isClassOrModuleSymbol(symbol.getType()) ? Context.CLASS : Context.INSTANCE;
      return ((TypedSymbol)symbol).getType(context);
    }
    return null;
  }

  @Nullable
  public static RSymbolType extractSymbolType(RType operandType) {
    if (operandType instanceof RSymbolType) {
      return (RSymbolType)operandType;
    }
    else if (operandType instanceof RDelegatedType) {
      return extractSymbolType(((RDelegatedType)operandType).getOriginalType());
    }
    else if (operandType instanceof RUnionType) {
      RUnionType unionType = (RUnionType)operandType;
      RSymbolType result = extractSymbolType(unionType.getType1());
      if (result != null) {
        return result;
      }
      return extractSymbolType(unionType.getType2());
    }
    return null;
  }

  @NotNull
  public static RPsiBasedTypeComputable createReceiverTypeComputable() {
    return new RPsiBasedTypeComputable() {
      @Override
      public RType getType(@NotNull Symbol callSymbol, @NotNull RExpression expression) {
        if (!(expression instanceof RReference)) {
          LOG.error("Reference expected for symbol [" + callSymbol.getFQNWithNesting() + "] and expression: " + expression.getText());
        }
        RReference reference = (RReference)expression;
        return createTypeSameAsReceiver(reference);
      }
    };
  }

  /**
   * Uses the type of the expression covering the explicit receiver, and the empty type when there
   * is no receiver or no covering expression.
   */
  public static RType createTypeSameAsReceiver(@NotNull RReference reference) {
    RPsiElement receiver = reference.getReceiver();
    if (receiver != null) {
      RExpression coveringExpression = RubyPsiUtil.getCoveringExpression(receiver);
      if (coveringExpression != null) {
        return coveringExpression.getType();
      }
    }
    return REmptyType.INSTANCE;
  }

  /**
   * If the receiver resolves to a class or module symbol, the type is built from that symbol at
   * the receiver's position. Otherwise the receiver's own type is used, but only when it is a
   * symbol type, and is rebuilt from its symbol. All other cases give the empty type.
   */
  public static RType createTypeSameAsReceiverInstance(@NotNull RReference reference) {
    RPsiElement receiver = reference.getReceiver();
    if (receiver != null) {
      RExpression coveringExpression = RubyPsiUtil.getCoveringExpression(receiver);
      if (coveringExpression != null) {
        Symbol symbol = ResolveUtil.resolveToSymbolWithCaching(receiver.getReference());
        if (symbol != null && SymbolUtil.isClassOrModuleSymbol(symbol.getType())) {
          return RTypeFactory.createTypeBySymbol(symbol, coveringExpression);
        }
        RType type = coveringExpression.getType();
        if (type instanceof RSymbolType) {
          return RTypeFactory.createTypeBySymbol(((RSymbolType)type).getSymbol(), coveringExpression);
        }
      }
    }
    return REmptyType.INSTANCE;
  }

  /**
   * Compares by identity with the singleton, so another `REmptyType` object would not count as
   * empty.
   */
  public static boolean isNullOrEmpty(@Nullable RType type) {
    return type == null || type == REmptyType.INSTANCE;
  }

  public static boolean isNotEmpty(@Nullable RType type) {
    return !isNullOrEmpty(type);
  }

  @NotNull
  public static ThreeState isMorePrecise(@Nullable RType origin, @Nullable RType newType) {
    if (origin instanceof RCollectionType && newType instanceof RCollectionType) {
      return ThreeState.fromBoolean(
        isNullOrEmpty(((RCollectionType)origin).getEachType()) &&
        isNotEmpty(((RCollectionType)newType).getEachType()));
    }
    if (origin instanceof RModuleType && newType instanceof RModuleType) {
      return ThreeState.fromBoolean(
        ((RModuleType)origin).isWithoutGenericType() &&
        !((RModuleType)newType).isWithoutGenericType());
    }
    if (origin instanceof RFrozenType && !(newType instanceof RFrozenType)) {
      return isMorePrecise(RFrozenType.cleanFrozenStatus(origin), newType);
    }
    return ThreeState.UNSURE;
  }

  @NotNull
  public static RType inferRMethodTypeByMethodBody(@NotNull RMethod method) {
    RType type = RControlFlowUtil.findExitInstructions(method.getControlFlow()).stream()
      .map(Instruction::getElement)
      .filter(it -> it instanceof RExpression)
      .map(it -> ((RExpression)it).getType())
      .reduce((first, second) -> RTypeUtil.union(first, second))
      .orElse(REmptyType.INSTANCE);

    return type;
  }

  @NotNull
  public static RType inferRMethodTypeByDoc(@Nullable RMethod method) {
    Symbol methodSymbol = SymbolUtil.getSymbolByContainer(method);

    RType type = Optional.ofNullable(methodSymbol)
      .filter(it -> it instanceof RMethodSymbol)
      .map(it -> ((RMethodSymbol)it).getAnnotationData())
      .map(it -> it.getReturnType())
      .map(it -> it.getType(method.getProject(), method))
      .orElse(REmptyType.INSTANCE);

    return type;
  }

  @NotNull
  public static Collection<RType> flatRUnionType(@NotNull RType type) {
    if (type instanceof RUnionType) {
      Collection<RType> ans = flatRUnionType(((RUnionType)type).getType1());
      ans.addAll(flatRUnionType(((RUnionType)type).getType2()));
      return ans;
    }
    return new SmartList<>(type);
  }

  @NotNull
  public static Collection<RType> flatRUnionAndRIntersectionType(@NotNull RType type) {
    if (type instanceof RUnionType) {
      Collection<RType> ans = flatRUnionAndRIntersectionType(((RUnionType)type).getType1());
      ans.addAll(flatRUnionAndRIntersectionType(((RUnionType)type).getType2()));
      return ans;
    }
    if (type instanceof RIntersectionType) {
      Collection<RType> ans = flatRUnionAndRIntersectionType(((RIntersectionType)type).getType1());
      ans.addAll(flatRUnionAndRIntersectionType(((RIntersectionType)type).getType2()));
      return ans;
    }
    return new SmartList<>(type);
  }

  /**
   * Each contributor returns UNSURE when its case does not apply, so only the first one with a
   * definite answer decides in `isSubtype`.
   */
  private static class IsSubtypeContributors {
    /**
     * Order matters: an earlier contributor's YES or NO hides any later contributor's answer for
     * the same pair.
     */
    private static final List<BiFunction<RType, RType, ThreeState>> contributors = Arrays.asList(
      IsSubtypeContributors::rSymbolTypeIsSubtypeOf,
      IsSubtypeContributors::rUnionTypeIsSubtypeOf,
      IsSubtypeContributors::rCollectionTypeBaseIsSubtypeOf,
      IsSubtypeContributors::rDuckTypeImplIsSubtypeOf,
      IsSubtypeContributors::rModuleTypeIsSubtypeOf
    );

    @NotNull
    private static ThreeState rSymbolTypeIsSubtypeOf(@NotNull RType child, @NotNull RType parent) {
      if (parent instanceof RSymbolType && child instanceof RSymbolType) {
        String parentFqnFullPath = ((RSymbolType)parent).getSymbol().getFQNWithNesting().getFullPath();
        return ThreeState.fromBoolean(
          SymbolHierarchy.getAncestorsCaching(((RSymbolType)child).getSymbol(), null).stream()
            .anyMatch(it -> it.getSymbol().getFQNWithNesting().getFullPath().equals(parentFqnFullPath)));
      }
      return ThreeState.UNSURE;
    }

    @NotNull
    private static ThreeState rUnionTypeIsSubtypeOf(@NotNull RType child, @NotNull RType parent) {
      if (!(parent instanceof RUnionType) && !(child instanceof RUnionType)) return ThreeState.UNSURE;

      Collection<RType> childFlatMapped = flatRUnionType(child);
      Collection<RType> parentFlatMapped = flatRUnionType(parent);

      l1:
      for (RType childItem : childFlatMapped) {
        boolean isAnyUnsure = false;
        for (RType parentItem : parentFlatMapped) {
          ThreeState subtype = isSubtype(childItem, parentItem);
          if (subtype == ThreeState.YES) {
            continue l1;
          }
          else if (subtype == ThreeState.UNSURE) {
            isAnyUnsure = true;
          }
        }
        if (isAnyUnsure) {
          return ThreeState.UNSURE;
        }
        return ThreeState.NO;
      }
      return ThreeState.YES;
    }

    @NotNull
    private static ThreeState rCollectionTypeBaseIsSubtypeOf(@NotNull RType child, @NotNull RType parent) {
      if (parent instanceof RCollectionTypeBase && child instanceof RCollectionTypeBase) {
        ThreeState subtype = isSubtype(
          ((RCollectionTypeBase)child).getOriginalType(),
          ((RCollectionTypeBase)parent).getOriginalType());

        if (subtype != ThreeState.YES) return subtype;

        RType childIndexType = ((RCollectionTypeBase)child).getEachType();
        RType parentIndexType = ((RCollectionTypeBase)parent).getEachType();

        if (isNullOrEmpty(childIndexType) && isNullOrEmpty(parentIndexType)) {
          childIndexType = ((RCollectionTypeBase)child).getIndexType();
          parentIndexType = ((RCollectionTypeBase)parent).getIndexType();
        }
        if (isNullOrEmpty(childIndexType) || isNullOrEmpty(parentIndexType)) {
          return ThreeState.UNSURE;
        }

        return isSubtype(childIndexType, parentIndexType);
      }
      return ThreeState.UNSURE;
    }

    @NotNull
    private static ThreeState rDuckTypeImplIsSubtypeOf(@NotNull RType child, @NotNull RType parent) {
      if (!(parent instanceof RDuckTypeImpl) || !(child instanceof RDuckTypeImpl)) return ThreeState.UNSURE;

      Collection<Symbol> childMembers = child.getMembers(Symbol.Filter.ACCEPT_ALL, null);
      Collection<Symbol> parentMembers = parent.getMembers(Symbol.Filter.ACCEPT_ALL, null);
      if (childMembers.size() < parentMembers.size()) return ThreeState.NO;

      boolean ret = parentMembers.stream().allMatch(parentMember -> {
        ProgressManager.checkCanceled();
        String parentMemberName = parentMember.getName();
        return parentMemberName != null && child.getMemberForName(parentMemberName, Symbol.Filter.ACCEPT_ALL, null) != null;
      });
      return ThreeState.fromBoolean(ret);
    }

    @NotNull
    private static ThreeState rModuleTypeIsSubtypeOf(@NotNull RType child, @NotNull RType parent) {
      if (!(child instanceof RModuleType) && !(parent instanceof RModuleType)) return ThreeState.UNSURE;

      if (!child.getClass().equals(parent.getClass())) return ThreeState.NO;

      boolean isChildWithoutGeneric = ((RModuleType)child).isWithoutGenericType();
      boolean isParentWithoutGeneric = ((RModuleType)parent).isWithoutGenericType();

      // A child without generics cannot be shown to fit any generic parent. A generic child fits a
      // non-generic parent of the same class, and two generic types compare their original types.
      if (isChildWithoutGeneric) {
        return ThreeState.UNSURE;
      }
      else if (isParentWithoutGeneric) {
        return ThreeState.YES;
      }
      return isSubtype(((RModuleType)child).getOriginalType(), ((RModuleType)parent).getOriginalType());
    }
  }
}
