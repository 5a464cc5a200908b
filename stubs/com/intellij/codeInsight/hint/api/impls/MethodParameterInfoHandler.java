// Stand-in for the host platform's com.intellij.codeInsight.hint.api.impls.MethodParameterInfoHandler.
package com.intellij.codeInsight.hint.api.impls;

import com.intellij.lang.parameterInfo.ParameterInfoUIContext;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.PsiType;

/** Parameter info for Java methods. */
public class MethodParameterInfoHandler {
  /** Shows the method's parameters ("Type name, ...") in the context, and returns that text. */
  public static String updateMethodPresentation(PsiMethod method, PsiSubstitutor substitutor, ParameterInfoUIContext context) {
    StringBuilder text = new StringBuilder();
    for (PsiParameter parameter : method.getParameterList().getParameters()) {
      if (text.length() > 0) text.append(", ");
      PsiType type = parameter.getType();
      if (type != null) text.append(type.getPresentableText()).append(' ');
      text.append(parameter.getName());
    }
    if (text.length() == 0) text.append("<no parameters>");
    String result = text.toString();
    context.setupUIComponentPresentation(result, -1, -1, false, false, false, context.getDefaultParameterColor());
    return result;
  }
}
