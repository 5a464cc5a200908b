// Stand-in for the CSS plug-in: com.intellij.psi.css.CssReferenceContributor.
package com.intellij.psi.css;

public class CssReferenceContributor {
}
