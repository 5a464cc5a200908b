// Stand-in for the CSS plug-in: com.intellij.psi.css.CssReferenceContributor.
package com.intellij.psi.css;

import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceRegistrar;

/** Registers the references of stylesheets and of class and id attributes. */
public class CssReferenceContributor extends PsiReferenceContributor {
  /** The CSS support's own registrations; the stand-in has none of its own. */
  public void registerReferenceProviders(PsiReferenceRegistrar registrar) {
  }
}
