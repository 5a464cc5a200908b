/*
 * Marker interface tying Slim outer-language PSI elements to OuterLanguageElement.
 */
package org.jetbrains.plugins.slim.psi;

import com.intellij.psi.templateLanguages.OuterLanguageElement;

public interface SlimOuterLanguageElement extends OuterLanguageElement {
}
