// Stand-in for the host platform's com.intellij.codeInsight.hint.api.impls.MethodParameterInfoHandler.
package com.intellij.codeInsight.hint.api.impls;

public class MethodParameterInfoHandler {
}
