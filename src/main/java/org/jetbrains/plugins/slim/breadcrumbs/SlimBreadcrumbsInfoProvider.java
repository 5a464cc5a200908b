/*
 * Provides breadcrumbs for Slim files by reusing the XML breadcrumbs provider and declaring only
 * the Slim language for it.
 */
package org.jetbrains.plugins.slim.breadcrumbs;

import com.intellij.lang.Language;
import com.intellij.xml.breadcrumbs.XmlLanguageBreadcrumbsInfoProvider;

import org.jetbrains.plugins.slim.SlimLanguage;

public final class SlimBreadcrumbsInfoProvider extends XmlLanguageBreadcrumbsInfoProvider {

  @Override
  public Language[] getLanguages() {
    return new Language[]{SlimLanguage.INSTANCE};
  }
}
