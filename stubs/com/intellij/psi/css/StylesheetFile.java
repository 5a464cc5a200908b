// Stand-in for the CSS plug-in: com.intellij.psi.css.StylesheetFile.
package com.intellij.psi.css;

public class StylesheetFile {
}
