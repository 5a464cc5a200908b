/*
 * Base for Ruby-side types that describe Java entities: it holds the Context they were made in,
 * routes member lookup through a cancellable final call into a subclass's createAllMembers, and
 * offers lookups in the JavaProxyMethods Ruby class. Equality depends only on the concrete class
 * and the context.
 */
package org.jetbrains.plugins.ruby.jruby.types;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolProcessor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util.SymbolHierarchy;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RTypeBase;

public abstract class RAbstractJavaType extends RTypeBase {
  @NotNull
  protected final Context myContext;

  protected RAbstractJavaType(@NotNull Context context) {
    myContext = context;
  }

  public boolean isTyped() {
    return true;
  }

  @NotNull
  public final Collection<Symbol> getMembers(@NotNull Predicate<Symbol> filter, PsiElement invocationPoint) {
    // Checking for cancellation first lets a cancelled lookup stop before the subclass builds its
    // member list.
    ProgressManager.checkCanceled();
    return createAllMembers(filter, invocationPoint);
  }

  protected abstract Project getProject();

  /**
   * Implemented by subclasses; reached from outside only through getMembers, which is final.
   */
  protected abstract List<Symbol> createAllMembers(@NotNull Predicate<Symbol> filter, PsiElement invocationPoint);

  @NonNls private static final String JAVA_PROXY_METHODS = "JavaProxyMethods";

  // Walks the JavaProxyMethods class, falling back to Object when it cannot be found
  protected boolean processProxyMethods(final Processor<Symbol> processor, @Nullable final String name, final PsiElement invocationPoint) {
    // Adapts the plain processor to a SymbolProcessor so the hierarchy walk also gets the name
    // filter and invocation point; a null name is passed on unchanged.
    SymbolProcessor symbolProcessor = new SymbolProcessor() {
      @Override
      public boolean process(Symbol symbol) {
        return processor.process(symbol);
      }

      @Override
      public String getName() {
        return name;
      }

      @Override
      public PsiElement getInvocationPoint() {
        return invocationPoint;
      }
    };
    // The class is mapped to the symbol that stands for myContext before its children are walked.
    Symbol proxyMethods = SymbolUtil.getSymbolRepresentingContext(SymbolUtil.findConstantByFQN(getProject(), Type.CLASS, JAVA_PROXY_METHODS, null), myContext);
    if (proxyMethods != null) {
      return SymbolHierarchy.processSymbolChildren(proxyMethods, symbolProcessor);
    }
    Symbol objectSymbol = SymbolUtil.getSymbolRepresentingContext(SymbolUtil.findConstantByFQN(getProject(), Type.CLASS, "Object", null), myContext);
    if (objectSymbol != null) {
      return SymbolHierarchy.processSymbolChildren(objectSymbol, symbolProcessor);
    }
    // With neither class found nothing is processed and true is returned, as if the walk had run
    // to its end.
    return true;
  }

  @Nullable
  protected Symbol findProxyMethod(String name, PsiElement invocationPoint) {
    // Unlike processProxyMethods, the class is used as found, without mapping to myContext, and
    // there is no Object fallback, so a missing class yields null.
    Symbol proxyMethods = SymbolUtil.findConstantByFQN(getProject(), Type.CLASS, JAVA_PROXY_METHODS, null);
    if (proxyMethods != null) {
      return SymbolUtil.findMethod(proxyMethods, name, SymbolUtil.getMethodTypes(), invocationPoint);
    }
    return null;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    // Exact class comparison keeps two different subclasses with the same context from being
    // equal.
    if (o == null || getClass() != o.getClass()) return false;

    final RAbstractJavaType type = (RAbstractJavaType)o;

    return Objects.equals(myContext, type.myContext);
  }

  public int hashCode() {
    return Objects.hash(myContext);
  }
}
