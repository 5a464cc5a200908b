// Stand-in for the host platform's com.intellij.psi.codeStyle.SuggestedNameInfo.
package com.intellij.psi.codeStyle;

public class SuggestedNameInfo {
}
