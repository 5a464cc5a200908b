// Stand-in for the host platform's com.intellij.psi.LiteralTextEscaper.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

/** Maps between a host's text (with escapes) and the injected code's text. */
public abstract class LiteralTextEscaper<T extends PsiLanguageInjectionHost> {
  protected final T myHost;

  protected LiteralTextEscaper(T host) {
    myHost = host;
  }

  public abstract boolean decode(TextRange rangeInsideHost, StringBuilder outChars);

  public abstract int getOffsetInHost(int offsetInDecoded, TextRange rangeInsideHost);

  public TextRange getRelevantTextRange() {
    return new TextRange(0, myHost.getTextLength());
  }

  public abstract boolean isOneLine();
}
