// Stand-in for the HTML support: com.intellij.html.impl.providers.HtmlAttributeValueProvider.
package com.intellij.html.impl.providers;

import com.intellij.psi.xml.XmlTag;

/** Gives attribute values that a tag has in ways other than written attributes. */
public class HtmlAttributeValueProvider {
  /** The value of the attribute for the tag, or null when this provider knows none. */
  public String getCustomAttributeValues(XmlTag tag, String attributeName) {
    return null;
  }
}
