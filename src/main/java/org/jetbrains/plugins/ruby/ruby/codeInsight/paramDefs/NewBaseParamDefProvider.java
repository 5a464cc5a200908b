/*
 * Describes the argument shapes that Ruby methods expect and registers them with a
 * ParamDefManager. The public registerParamDefs(manager) stores the manager and then calls the
 * abstract hook, so subclasses call the paramDef and copy helpers only from inside that hook. The
 * static builders (seq, either, mayBe, array, hash, oneOf and others) turn convertables into
 * ParamDefExpression trees through convert, which maps a null to the "any" expression. Each
 * paramDef overload ends in one call that wraps its expressions in a single sequence and registers
 * it under the method's FQN.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs.ExcludeRSymbolsFilter;
import org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs.MethodRefParam;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.MatchContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.MatchResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefArray;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefDelegate;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefHash;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefLeaf;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefOr;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefRepeat;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefSeq;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;

public abstract class NewBaseParamDefProvider implements ParamDefProvider {
  /**
   * Null until registerParamDefs(ParamDefManager) runs, and every registration helper dereferences
   * it.
   */
  protected ParamDefManager myManager;

  @Override
  public void registerParamDefs(ParamDefManager manager) {
    // Set before the hook runs, because the subclass's paramDef and copy calls inside the hook all
    // go through myManager.
    myManager = manager;
    registerParamDefs();
  }

  protected abstract void registerParamDefs();

  /**
   * Uses true for highlight.
   */
  protected void paramDef(@NotNull String className, @NotNull String[] methodNames, @NotNull ParamDefExpressionConvertable... expressions) {
    paramDef(className, methodNames, true, expressions);
  }

  protected void paramDef(@NotNull String className,
                          @NotNull String[] methodNames,
                          boolean highlight,
                          @NotNull ParamDefExpressionConvertable... expressions) {
    // Registers the same expressions separately under each name, so an empty array registers
    // nothing.
    for (String methodName : methodNames) {
      paramDef(className, methodName, highlight, expressions);
    }
  }

  protected void paramDef(@NotNull String className, @NotNull String methodName, @NotNull ParamDefExpressionConvertable... expressions) {
    paramDef(className, methodName, true, expressions);
  }

  protected void paramDef(@NotNull String className,
                          @NotNull String methodName,
                          boolean highlight,
                          @NotNull ParamDefExpressionConvertable... expressions) {
    // Joins the owner and the method with a dot, so "Foo::Bar" and "baz" give the FQN for
    // "Foo::Bar.baz".
    paramDef(FQN.of(className + "." + methodName), highlight, expressions);
  }

  protected void paramDef(@NotNull FQN methodFqn, ParamDefExpressionConvertable... expressions) {
    paramDef(methodFqn, true, expressions);
  }

  protected void paramDef(@NotNull FQN methodFqn,
                          boolean highlight,
                          @NotNull ParamDefExpressionConvertable... expressions) {
    // All expressions go into one seq, so they describe consecutive arguments in the given order.
    myManager.registerParamDefExpression(methodFqn, seq(expressions).toExpr(), highlight);
  }

  protected void paramDefCopy(@NotNull FQN methodFqn, @NotNull FQN fromMethodFqn) {
    // The manager takes the source first and the target second, which is the reverse of this
    // method's parameter order.
    myManager.registerParamDefCopy(fromMethodFqn, methodFqn);
  }

  protected void defineParamsCopy(String name, String fromName) {
    // Converts both legacy names first and keeps the same source-then-target order as
    // paramDefCopy.
    myManager.registerParamDefCopy(fromLegacyString(fromName), fromLegacyString(name));
  }

  @NotNull
  public static FQN fromLegacyString(@NotNull String fqnWithColons) {
    // Only the last "::" segment is checked: "A::B::foo" becomes "A::B.foo" because it starts
    // lowercase, while "A::B::C" stays a constant path. The string must not end with "::", since
    // the character after it is read.
    int lastColon = fqnWithColons.lastIndexOf("::");
    if (lastColon != -1 && Character.isLowerCase(fqnWithColons.charAt(lastColon + 2))) {
      fqnWithColons = fqnWithColons.substring(0, lastColon) + '.' + fqnWithColons.substring(lastColon + 2);
    }
    return FQN.Builder.fromString(fqnWithColons);
  }

  private static ParamDefExpression[] toExpressions(ParamDefExpressionConvertable... expressions) {
    // Nulls in the input become "any" expressions through convert.
    return ContainerUtil.map2Array(expressions, ParamDefExpression.class, NewBaseParamDefProvider::convert);
  }

  protected static ParamDependency module(String... variants) {
    return new ClassOrModuleDependency(Arrays.asList(variants), false);
  }

  public static RubyMethodRefParam.Mutable instanceMethodRef() {
    return methodRef().withInstanceContext();
  }

  public static RubyMethodRefParam.Mutable methodRef() {
    return RubyMethodRefParam.mutable();
  }

  public static ParamDefExpressionConvertable methodRef(String topParent) {
    return new MethodRefParam(topParent, Visibility.PRIVATE);
  }

  public static ParamDefExpressionConvertable methodRef(@NotNull String topParent, @NotNull LookupItemType type) {
    return new MethodRefParam(topParent, Visibility.PRIVATE, type, null);
  }

  public static ParamDefExpressionConvertable methodRef(String topParent, Visibility minAccess) {
    return new MethodRefParam(topParent, minAccess, LookupItemType.Symbol, null);
  }

  public static ParamDefExpressionConvertable methodRef(String topParent,
                                                        Visibility minAccess,
                                                        ParamDependency dependency) {
    return new MethodRefParam(topParent, minAccess, LookupItemType.Symbol, dependency);
  }

  @NotNull
  public static ParamDefExpressionConvertable excludeRSymbolsFilter(ParamDef paramDef) {
    return excludeRSymbolsFilter(paramDef, null);
  }

  @NotNull
  public static ParamDefExpressionConvertable excludeRSymbolsFilter(ParamDef paramDef, String message) {
    return new ExcludeRSymbolsFilter(paramDef, message);
  }

  public static ParamDefExpressionConvertable arrayOf(ParamDefExpressionConvertable... expressions) {
    return new ParamDefArray(new ParamDefSeq(toExpressions(expressions)));
  }

  public static ParamDefExpressionConvertable any() {
    return AnyParamDef.getInstance();
  }

  /**
   * Returns null, which convert turns into the "any" expression, so inside seq, either, arrayOf or
   * a hash value it matches like any().
   */
  protected static ParamDefExpressionConvertable nil() {
    return null;
  }

  public static ParamDefExpressionConvertable bool() {
    return new BoolParam();
  }

  public static ParamDefExpressionConvertable oneOf(Object... variants) {
    return EnumParam.createOneOf(Arrays.asList(variants));
  }

  public static ParamDefExpressionConvertable mayBeOneOf(Object... variants) {
    return EnumParam.createMaybeOneOf(Arrays.asList(variants));
  }

  public static ParamDefExpressionConvertable oneOfStringsOrSymbols(Object... variants) {
    return EnumParam.createOneOfAllowingStrAndSymb(Arrays.asList(variants));
  }

  protected static ParamDefExpressionConvertable seq(ParamDefExpressionConvertable... variants) {
    return new ParamDefSeq(toExpressions(variants));
  }

  protected static ParamDefExpressionConvertable mayBe(ParamDefExpressionConvertable paramDef) {
    // A repeat with a minimum of 0 and a maximum of 1 makes the argument optional.
    return new ParamDefRepeat(convert(paramDef), 0, 1, true);
  }

  protected static ParamDefExpressionConvertable maybeIf(@NotNull final ParamDefExpressionConvertable paramDef,
                                                         @NotNull final Predicate<RubyCallArgumentContext> predicate) {
    // Evaluates the predicate on the argument context at every match. When it holds, the argument
    // matches as any(); otherwise the wrapped expression decides.
    return new ParamDefDelegate(convert(paramDef)) {
      @Override
      @Nullable
      public MatchResult match(MatchContext context) {
        return (predicate.test(context.paramContext()) ? any().toExpr().match(context) : super.match(context));
      }
    };
  }

  public static ParamDefExpressionConvertable either(ParamDefExpressionConvertable... convertables) {
    return new ParamDefOr(toExpressions(convertables));
  }

  @NotNull
  public static ParamDefExpressionConvertable classifiableRef() {
    return RubyClassifiableRefParam.INSTANCE;
  }

  @NotNull
  public static ParamDefExpressionConvertable classRef() {
    return RubyClassRefParam.INSTANCE;
  }

  protected static ParamDefExpression convert(ParamDefExpressionConvertable paramDef) {
    // The single place where a null convertable becomes AnyParamDef, and every builder here relies
    // on it.
    return paramDef != null ? paramDef.toExpr() : AnyParamDef.getInstance().toExpr();
  }

  public static Hash hash() {
    // No optional keys and no ref. Entries are added later through add.
    return new Hash(new HashSet<>(), false, null);
  }

  protected static Hash hash(ParamDefExpressionConvertable ref) {
    // Marks the hash as having optional keys and keeps ref, which toExpr passes to ParamDefHash.
    return new Hash(new HashSet<>(), true, ref);
  }

  public static Hash hash(boolean optional) {
    return new Hash(new HashSet<>(), optional, null);
  }

  /**
   * Entries compare and hash by key alone, so a set keeps at most one entry per key. myKey must be
   * non-null, because equals and hashCode call it.
   */
  protected static class HashEntry {
    final Object myKey;
    final ParamDefExpressionConvertable myConvertable;

    public HashEntry(Object key, ParamDefExpressionConvertable convertable) {
      myKey = key;
      myConvertable = convertable;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o)
        return true;
      if (o == null || getClass() != o.getClass())
        return false;

      HashEntry entry = (HashEntry)o;

      if (!myKey.equals(entry.myKey))
        return false;

      return true;
    }

    @Override
    public int hashCode() {
      return myKey.hashCode();
    }
  }

  public static Symbol s(String s) {
    return new Symbol(s);
  }

  public static ParamDef string() {
    return StringParam.getInstance();
  }

  public static ParamDefExpressionConvertable array(ParamDefExpressionConvertable convertable) {
    // Same repeat as mayBe, but with -1 instead of 1 as the maximum.
    return new ParamDefRepeat(convert(convertable), 0, -1, true);
  }

  protected static ParamDefExpressionConvertable oneStringLiteralOrMoreOf(ParamDefExpressionConvertable convertable) {
    // A minimum of 1 requires at least one occurrence. The true flag matches array and mayBe.
    return new ParamDefRepeat(convert(convertable), 1, -1, true);
  }

  protected static ParamDefExpressionConvertable oneComplexArgOrMoreOf(ParamDefExpressionConvertable convertable) {
    // Differs from oneStringLiteralOrMoreOf only in the false flag passed to ParamDefRepeat.
    return new ParamDefRepeat(convert(convertable), 1, -1, false);
  }
  public static String[] list(String... values) {
    // Returns the varargs array itself, for passing method names to the array overloads of
    // paramDef.
    return values;
  }

  public static class Symbol implements ParamDefExpressionConvertable {
    private final String myValue;

    public Symbol(String s) {
      myValue = s;
    }

    @Override
    public String toString() {
      return myValue;
    }

    @NotNull
    @Override
    public ParamDefExpression toExpr() {
      // The symbol becomes a leaf holding a one-variant oneOf that contains this object.
      return new ParamDefLeaf(EnumParam.createOneOf(Collections.singleton(this)));
    }
  }

  public static class Hash implements ParamDefExpressionConvertable {
    private final Set<HashEntry> myEntries;
    private final boolean myHasOptionalKeys;
    private final ParamDefExpressionConvertable myOptionalRef;

    public Hash add(Object sym, ParamDefExpressionConvertable convertable) {
      // Changes this hash and returns it for chaining. Because HashSet.add keeps the existing
      // element, a second add with an equal key is ignored and the first value stays.
      myEntries.add(new HashEntry(sym, convertable));
      return this;
    }

    private Hash(Set<HashEntry> entries, boolean optional, ParamDefExpressionConvertable optionalRef) {
      myEntries = entries;
      myHasOptionalKeys = optional;
      myOptionalRef = optionalRef;
    }

    public Hash merge(Hash other) {
      // Copies this side's entries first, so on a key clash addAll keeps this hash's value.
      // Neither input set is changed.
      Set<HashEntry> entries = new HashSet<>(myEntries);
      entries.addAll(other.myEntries);
      // The result has optional keys if either side has them, and it uses this side's ref unless
      // that ref is null.
      return new Hash(entries, myHasOptionalKeys || other.myHasOptionalKeys,
                      myOptionalRef != null ? myOptionalRef : other.myOptionalRef);
    }

    @Override
    @NotNull
    public ParamDefExpression toExpr() {
      // A null optional ref becomes the "any" expression.
      ParamDefHash hash = new ParamDefHash(myHasOptionalKeys, convert(myOptionalRef));

      for (HashEntry entry : myEntries) {
        final Object key = entry.myKey;
        // ParamDef keys are wrapped in HashKeyParamDefDelegate, and any other key object is passed
        // as it is. A null value becomes "any".
        hash.addKey(key instanceof ParamDef ? new HashKeyParamDefDelegate((ParamDef)key) : key, convert(entry.myConvertable));
      }

      return hash;
    }
  }
}
