// Stand-in for the host platform's com.intellij.codeInsight.hint.api.impls.MethodParameterInfoHandler.
package com.intellij.codeInsight.hint.api.impls;

import com.intellij.codeInsight.HostCalls;
import com.intellij.lang.parameterInfo.ParameterInfoUIContext;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiSubstitutor;

/** Parameter info for Java methods. */
public class MethodParameterInfoHandler {
  /** Shows the method's parameters ("Type name, ...") in the context, and returns that text. */
  public static String updateMethodPresentation(PsiMethod method, PsiSubstitutor substitutor, ParameterInfoUIContext context) {
    StringBuilder text = new StringBuilder();
    Object parameters = HostCalls.call(HostCalls.call(method, "getParameterList"), "getParameters");
    if (parameters instanceof Object[]) {
      for (Object parameter : (Object[])parameters) {
        if (text.length() > 0) text.append(", ");
        Object type = HostCalls.call(parameter, "getType");
        text.append(type == null ? "" : HostCalls.call(type, "getPresentableText") + " ").append(HostCalls.call(parameter, "getName"));
      }
    }
    if (text.length() == 0) text.append("<no parameters>");
    String result = text.toString();
    HostCalls.call(context, "setupUIComponentPresentation", result, -1, -1, false, false, false,
                   HostCalls.call(context, "getDefaultParameterColor"));
    return result;
  }
}
