/*
 * Shows parameter info for Ruby calls that resolve to Java methods by reusing the platform's Java
 * method presentation. canProcess accepts only symbols backed by a PsiMethod, which keeps the cast
 * in updateParameterInfoPresentation valid.
 */
package org.jetbrains.plugins.ruby.jruby;

import com.intellij.codeInsight.hint.api.impls.MethodParameterInfoHandler;
import com.intellij.lang.parameterInfo.ParameterInfoUIContext;
import com.intellij.psi.PsiMethod;

import org.jetbrains.plugins.ruby.ruby.codeInsight.paramInfo.RubyParameterInfoDelegateProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.CallableSymbol;

public class JRubyParameterInfoProvider implements RubyParameterInfoDelegateProvider {
  @Override
  public boolean canProcess(CallableSymbol element) {
    return element.getPsiElement() instanceof PsiMethod;
  }

  @Override
  public void updateParameterInfoPresentation(CallableSymbol element, ParameterInfoUIContext context) {
    // No generic substitutor is passed, so parameter types are shown as declared.
    MethodParameterInfoHandler.updateMethodPresentation((PsiMethod)element.getPsiElement(), null, context);
  }
}
