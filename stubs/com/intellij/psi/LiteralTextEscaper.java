// Stand-in for the host platform's com.intellij.psi.LiteralTextEscaper.
package com.intellij.psi;

public class LiteralTextEscaper<T> {
}
