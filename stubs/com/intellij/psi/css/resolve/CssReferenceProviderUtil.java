// Stand-in for the CSS plug-in: com.intellij.psi.css.resolve.CssReferenceProviderUtil.
package com.intellij.psi.css.resolve;

public class CssReferenceProviderUtil {
}
