/*
 * Defines a node in a tree of code-insight symbols, each with a name, type, optional parent and
 * project. Children are reached only through processChildren, which feeds them one by one to a
 * SymbolPsiProcessor. The nested Filter pairs a predicate with an optional exact name, so that
 * name can be handed to the processor as a hint while every symbol is still tested. The static
 * helpers wrap a filter in such a processor and return the first match, return all matches, or
 * pass each match to a consumer.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.Icon;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolPsiProcessor;

public interface Symbol {
  @Nullable
  String getName();

  @NotNull
  FQN getFQNWithNesting();

  @NotNull
  Type getType();

  @Nullable
  Symbol getParentSymbol();

  @Deprecated
  @ApiStatus.ScheduledForRemoval(inVersion = "2020.1")
  Symbol getRootSymbol();

  @Nullable
  default Symbol getSingletonClassSymbol() {
    return null;
  }

  @NotNull
  default SymbolInheritanceInfo getInheritanceInfo(@Nullable PsiElement invocationPoint) {
    return SymbolInheritanceInfo.EMPTY;
  }

  @Nullable
  Icon getExplicitIcon();

  @Nullable
  PsiElement getPsiElement();

  @NotNull
  Collection<PsiElement> getAllDeclarations(@Nullable PsiElement invocationPoint);

  boolean processChildren(SymbolPsiProcessor processor, PsiElement invocationPoint);

  @Nullable
  Module getModule();

  @NotNull
  Project getProject();

  /**
   * Synthetic symbols are kept out of caching by default, so overriding isSynthetic also changes
   * this unless isCacheable is overridden too.
   */
  default boolean isCacheable() {
    return !isSynthetic();
  }

  default boolean isResolvable() {
    return true;
  }

  default boolean isSynthetic() {
    return false;
  }

  /**
   * A predicate that remembers the exact name it requires, or null when any name may pass; only
   * byName sets a name, and and() carries it forward.
   */
  class Filter implements Predicate<Symbol> {
    @Nullable
    private final String myName;
    @NotNull
    private final Predicate<Symbol> myPredicate;

    private Filter(@Nullable String name, @NotNull Predicate<Symbol> predicate) {
      myName = name;
      myPredicate = predicate;
    }

    @NotNull
    @Override
    public final Predicate<Symbol> and(@NotNull Predicate<? super Symbol> predicate) {
      if (predicate instanceof Filter) {
        Filter filter = (Filter) predicate;
        // One symbol cannot have two different names, so the conjunction matches nothing:
        // byName("a").and(byName("b")) yields ACCEPT_NONE, a plain predicate with no name.
        if (myName != null && filter.myName != null && !myName.equals(filter.myName)) {
          return ACCEPT_NONE;
        }
        // Keeps whichever name is set, so byName("a").and(byType(t)) is still a Filter named "a".
        return new Filter(ObjectUtils.coalesce(myName, filter.myName), myPredicate.and(predicate));
      }
      return new Filter(myName, myPredicate.and(predicate));
    }

    @Nullable
    public String getName() {
      return myName;
    }

    @NotNull
    @Override
    public final Predicate<Symbol> negate() {
      // A negated filter can match symbols of any name, so the result is a plain predicate without
      // the name hint.
      return myPredicate.negate();
    }

    @NotNull
    @Override
    public final Predicate<Symbol> or(@NotNull Predicate<? super Symbol> predicate) {
      // Either side may match a different name, so the result drops the name hint.
      return myPredicate.or(predicate);
    }

    @Override
    public boolean test(Symbol symbol) {
      return myPredicate.test(symbol);
    }

    public static final Predicate<Symbol> ACCEPT_ALL = symbol -> true;
    public static final Predicate<Symbol> ACCEPT_NONE = symbol -> false;

    @NotNull
    public static Filter byName(@NotNull String name) {
      return new Filter(name, symbol -> name.equals(symbol.getName()));
    }

    @NotNull
    public static Filter byTypes(@NotNull TypeSet types) {
      return new Filter(null, symbol -> types.contains(symbol.getType()));
    }

    @NotNull
    public static Filter byType(@NotNull Type type) {
      return byTypes(type.asSet());
    }
  }

  @Nullable
  static Symbol getSymbolByFilter(@NotNull Symbol symbol, @NotNull Predicate<Symbol> filter, @Nullable PsiElement invocationPoint) {
    Ref<Symbol> result = new Ref<>();
    symbol.processChildren(new SymbolPsiProcessor() {
      @Nullable
      @Override
      public String getName() {
        // Passes the filter's name to the processor, or null when the filter is a plain predicate
        // or has no name.
        return ObjectUtils.doIfCast(filter, Filter.class, Filter::getName);
      }

      @Override
      public boolean process(@NotNull Symbol symbol) {
        // Returning false once a match is stored asks processChildren to stop; if the walk went
        // on, a later match would replace this one.
        if (filter.test(symbol)) result.set(symbol);
        return result.isNull();
      }
    }, invocationPoint);
    return result.get();
  }

  @NotNull
  static List<Symbol> getSymbolsByFilter(@NotNull Symbol symbol, @NotNull Predicate<Symbol> filter, @Nullable PsiElement invocationPoint) {
    List<Symbol> result = new SmartList<>();
    symbol.processChildren(new SymbolPsiProcessor() {
      @Nullable
      @Override
      public String getName() {
        return ObjectUtils.doIfCast(filter, Filter.class, Filter::getName);
      }

      @Override
      public boolean process(@NotNull Symbol symbol) {
        if (filter.test(symbol)) result.add(symbol);
        // True for every symbol, so all children are visited and the list keeps the order
        // processChildren supplies them in.
        return true;
      }
    }, invocationPoint);
    return result;
  }

  /**
   * Processes all symbols matching the {@code filter} under {@code symbol}.
   */
  static void processSymbolsByFilter(@NotNull Symbol symbol,
                                     @NotNull Filter filter,
                                     @Nullable PsiElement invocationPoint,
                                     @NotNull Consumer<Symbol> symbolConsumer) {
    symbol.processChildren(new SymbolPsiProcessor() {
      @Nullable
      @Override
      public String getName() {
        // The parameter is already a Filter, so its name field is read directly with no cast.
        return filter.myName;
      }

      @Override
      public boolean process(@NotNull Symbol symbol) {
        // Throws if the running operation was cancelled, so a long walk can stop between symbols.
        ProgressManager.checkCanceled();
        if (filter.myPredicate.test(symbol)) symbolConsumer.accept(symbol);
        return true;
      }
    }, invocationPoint);
  }
}
