/*
 * Finds the Java methods that a Ruby method overrides, serving Ruby super-method searches. The
 * Ruby method name is turned into its Java-style names, and each name is looked up as an
 * overridden Java method of the symbol that contains the method. The results are collected first
 * and then fed to the consumer. findJavaSuperMethod runs the same walk with a stop-at-first
 * processor.
 */
package org.jetbrains.plugins.ruby.jruby.search;

import com.intellij.psi.PsiElement;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.jruby.JRubyNameConventions;
import org.jetbrains.plugins.ruby.jruby.types.JavaSymbolTypes;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyOverrideImplementUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.search.overriden.RubySuperMethodsSearch;

public class JRubySuperMethodSearchExecutor implements QueryExecutor<PsiElement, RubySuperMethodsSearch.SearchParameters> {
  @Override
  public boolean execute(@NotNull RubySuperMethodsSearch.SearchParameters queryParameters, @NotNull final Processor<? super PsiElement> consumer) {
    RMethod method = queryParameters.getDerivedMethod();
    return processJavaSuperMethods(method, consumer);
  }

  public static boolean processJavaSuperMethods(RMethod method, Processor<? super PsiElement> consumer) {
    final String name = method.getName();
    final Symbol container = SymbolUtil.getSymbolByContainer(method);
    // Without a containing symbol there is nothing to search, and true tells the caller to go on
    // with other executors.
    if (container == null) return true;

    List<PsiElement> methods = new ArrayList<PsiElement>();
    for (String javaName : JRubyNameConventions.getJavaNames(name)) {
      methods.addAll(RubyOverrideImplementUtil.getOverriddenMethods(container, javaName, JavaSymbolTypes.JAVA_METHOD.asSet(), false));
    }

    // Walks the collected list from its end, so the methods found for the last Java name are
    // offered first; a false from the consumer ends the walk.
    for (int i=methods.size()-1; i>=0; --i) {
      if (!consumer.process(methods.get(i))) return false;
    }

    return true;
  }

  /**
   * Returns the first element the walk offers, which is the last one collected, or null when
   * nothing was found.
   */
  public static PsiElement findJavaSuperMethod(RMethod method) {
    final CommonProcessors.FindFirstProcessor<PsiElement> processor = new CommonProcessors.FindFirstProcessor<PsiElement>();
    processJavaSuperMethods(method, processor);
    return processor.getFoundValue();
  }
}
