// Stand-in for the CSS plug-in: com.intellij.psi.css.resolve.CssInclusionContext.
package com.intellij.psi.css.resolve;

public class CssInclusionContext {
}
