// Stand-in for the CSS plug-in: com.intellij.psi.css.CssFileType.
package com.intellij.psi.css;

public class CssFileType {
}
