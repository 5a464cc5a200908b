// Stand-in for the Sass plug-in: org.jetbrains.plugins.scss.references.SassScssReferenceContributor.
package org.jetbrains.plugins.scss.references;

import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssString;
import com.intellij.psi.css.impl.util.CssReferenceProvider;
import com.intellij.util.ProcessingContext;

/** Where Sass and SCSS files have references: the strings of their @import rules. */
public class SassScssReferenceContributor {
  public static final ElementPattern<PsiElement> PATTERN = new ElementPattern<PsiElement>() {
    @Override
    public boolean accepts(Object o) {
      return o instanceof CssString && CssReferenceProvider.isInImport((PsiElement)o);
    }

    @Override
    public boolean accepts(Object o, ProcessingContext context) {
      return accepts(o);
    }
  };
}
