// Stand-in for the host platform's com.intellij.lang.javascript.psi.JSFile.
package com.intellij.lang.javascript.psi;

public class JSFile {
}
