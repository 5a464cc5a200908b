// Stand-in for the host platform's com.intellij.lang.javascript.JSTokenTypes.
package com.intellij.lang.javascript;

public class JSTokenTypes {
}
