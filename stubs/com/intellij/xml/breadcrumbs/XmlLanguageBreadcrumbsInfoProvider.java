// Stand-in for the XML plug-in: com.intellij.xml.breadcrumbs.XmlLanguageBreadcrumbsInfoProvider.
package com.intellij.xml.breadcrumbs;

import com.intellij.lang.Language;

/** Breadcrumbs (the path of tags at the caret) for XML-like languages. */
public class XmlLanguageBreadcrumbsInfoProvider {
  public Language[] getLanguages() {
    return new Language[0];
  }
}
