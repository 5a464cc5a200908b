// Stand-in for the host platform's com.intellij.psi.templateLanguages.OuterLanguageElement.
package com.intellij.psi.templateLanguages;

public interface OuterLanguageElement {
}
