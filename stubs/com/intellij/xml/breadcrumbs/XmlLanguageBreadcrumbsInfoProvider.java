// Stand-in for the XML/HTML support: com.intellij.xml.breadcrumbs.XmlLanguageBreadcrumbsInfoProvider.
package com.intellij.xml.breadcrumbs;

public class XmlLanguageBreadcrumbsInfoProvider {
}
