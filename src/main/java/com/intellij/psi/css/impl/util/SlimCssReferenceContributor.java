/*
 * Registers the Slim class/id provider for the values of class and id attributes. It passes the
 * provider's own filter, so attribute names matched here still need to be in a Slim file on an
 * unprefixed tag before they get CSS references.
 */
package com.intellij.psi.css.impl.util;

import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.css.CssReferenceContributor;
import com.intellij.xml.util.XmlUtil;

import org.jetbrains.annotations.NotNull;

public final class SlimCssReferenceContributor extends CssReferenceContributor {

  @Override
  public void registerReferenceProviders(@NotNull final PsiReferenceRegistrar registrar) {
    final CssInHtmlClassOrIdReferenceProvider htmlClassOrIdReferenceProvider =
            new CssInSlimClassOrIdReferenceProvider();
    XmlUtil.registerXmlAttributeValueReferenceProvider(
            registrar,
            new String[]{"class","id"},
            htmlClassOrIdReferenceProvider.getFilter(),
            false,
            htmlClassOrIdReferenceProvider
    );
  }
}
