/*
 * Answers DirectClassInheritorsSearch for a Java class by finding the Ruby classes and modules
 * that extend or include it. The class's simple name is looked up in the Ruby inheritance index,
 * and each hit is turned into a container. The container's symbol is then resolved, and its Java
 * superclass and included Java classes are compared with the searched class. Matches reach the
 * consumer as RubyPsiClassWrapper. The overall result is false only when the consumer stopped the
 * search.
 */
package org.jetbrains.plugins.ruby.jruby.search;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiClass;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.DirectClassInheritorsSearch;
import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;

import java.util.Collection;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.jruby.psi.RubyPsiClassWrapper;
import org.jetbrains.plugins.ruby.jruby.symbols.RJavaClassSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RElementWithFQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyInheritanceIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class JRubyClassInheritorsSearcher implements QueryExecutor<PsiClass, DirectClassInheritorsSearch.SearchParameters> {
  @Override
  public boolean execute(@NotNull DirectClassInheritorsSearch.SearchParameters queryParameters, @NotNull Processor<? super PsiClass> consumer) {
    final PsiClass psiClass = queryParameters.getClassToProcess();
    // A class with no name, such as an anonymous class, skips the search, and the result is true.
    String className = ReadAction.compute(() -> psiClass.getName());
    // Holds the outcome set inside the read-action lambda, because a plain local variable captured
    // by the lambda could not be reassigned.
    Ref<Boolean> resultRef = new Ref<>(Boolean.TRUE);
    if (className != null
        && queryParameters.getScope() instanceof GlobalSearchScope) {
      ApplicationManager.getApplication().runReadAction(() -> {


        final Collection<RElementWithFQN> containers = RubyInheritanceIndex.find(psiClass.getProject(), className, (GlobalSearchScope)queryParameters.getScope())
                .stream().map(it -> {
                  // A call hit is replaced by the container it appears in; every other hit is cast
                  // to a container directly.
                  if (it instanceof RCall) {
                    return SymbolUtil.getContextContainer(it);
                  }
                  return (RContainer) it;
                }).collect(Collectors.toList());


        for (RElementWithFQN container : containers) {
          // All containers should be ordinary containers, but in case of some strange situations this may be not so. Let's skip this case:
          if(!(container instanceof RContainer)) continue;
          RContainer rContainer = (RContainer)container;
          boolean result = processJavaSuperClasses(rContainer, superClass -> {
            // The index is queried by simple name only, so this equality check removes Java
            // classes that merely share the name.
            if (superClass.equals(psiClass)) {
              if(!consumer.process(new RubyPsiClassWrapper(rContainer))) return false;
            }
            return true;
          });
          if (!result) {
            // Recording false and breaking stops the remaining containers from being processed.
            resultRef.set(Boolean.FALSE);
            break;
          }
        }
      });
    }
    return resultRef.get();
  }

  // return true if have processed all super classes wholly, false otherwise (consumer returned false for sure)
  public static boolean processJavaSuperClasses(RElementWithFQN aClass, Processor<? super PsiClass> consumer) {
    // Walks the container's Java parents, superclass first and then included Java classes,
    // returning false as soon as the consumer does. A symbol that is not a ClassModuleSymbol gives
    // true with nothing processed.
    Symbol symbol = SymbolUtil.getSymbolByContainer(aClass);
    if (!(symbol instanceof ClassModuleSymbol)) {
      return true;
    }
    // Only class symbols are asked for a superclass; other class/module symbols go straight to
    // their includes.
    if (symbol.getType() == Type.CLASS) {
      Symbol superClass = ((ClassModuleSymbol)symbol).getSuperClassSymbol(null);
      if (superClass instanceof RJavaClassSymbol) {
        PsiClass psiClass = ((RJavaClassSymbol)superClass).getPsiElement();
        if (!consumer.process(psiClass)) {
          return false;
        }
      }
    }
    for (Symbol anInclude : ((ClassModuleSymbol)symbol).getIncludeSymbols(null)) {
      if (anInclude instanceof RJavaClassSymbol) {
        PsiClass includeModule = ((RJavaClassSymbol)anInclude).getPsiElement();
        if (!consumer.process(includeModule)) {
          return false;
        }
      }
    }

    return true;
  }
}
