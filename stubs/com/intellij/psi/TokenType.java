// Stand-in for the host platform's com.intellij.psi.TokenType.
package com.intellij.psi;

public class TokenType {
}
