// Stand-in for the CSS plug-in: com.intellij.psi.css.CssString.
package com.intellij.psi.css;

public class CssString {
}
