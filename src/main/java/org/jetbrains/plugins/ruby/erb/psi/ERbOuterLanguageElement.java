/*
 * A marker interface for outer-language elements in ERb templates that adds no methods.
 */
package org.jetbrains.plugins.ruby.erb.psi;

import com.intellij.psi.templateLanguages.OuterLanguageElement;

public interface ERbOuterLanguageElement extends OuterLanguageElement {

}
