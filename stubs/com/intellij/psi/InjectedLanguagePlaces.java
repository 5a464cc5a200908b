// Stand-in for the host platform's com.intellij.psi.InjectedLanguagePlaces.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;

/** Takes the ranges of a host that hold code of another language. */
public interface InjectedLanguagePlaces {
  void addPlace(Language language, TextRange rangeInsideHost, String prefix, String suffix);
}
