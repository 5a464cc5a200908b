// Stand-in for the CSS plug-in: com.intellij.psi.css.StylesheetFile.
package com.intellij.psi.css;

import com.intellij.psi.PsiFile;

/** A stylesheet: CSS, or a language built on it such as Sass or SCSS. */
public interface StylesheetFile extends PsiFile {
}
