// Stand-in for the host platform's com.intellij.psi.impl.source.codeStyle.CodeEditUtil.
package com.intellij.psi.impl.source.codeStyle;

public class CodeEditUtil {
}
