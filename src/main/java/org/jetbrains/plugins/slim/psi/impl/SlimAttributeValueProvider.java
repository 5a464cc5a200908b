/*
 * Provides the combined class value for Slim tags. The values of every attribute named "class" on
 * the tag are collected in order and joined with single spaces, so values "a" and "b" give "a b".
 * For other tags, or for attribute names other than class, the method returns null.
 */
package org.jetbrains.plugins.slim.psi.impl;

import com.intellij.html.impl.providers.HtmlAttributeValueProvider;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;

import java.util.ArrayList;
import java.util.List;

public class SlimAttributeValueProvider extends HtmlAttributeValueProvider {
  @Override
  public String getCustomAttributeValues(XmlTag tag, String attributeName) {
    if (tag instanceof SlimTagImpl && attributeName.equals("class")) {
      List<String> attributeValues = new ArrayList<String>();
      XmlAttribute[] attributes = tag.getAttributes();
      for (XmlAttribute attribute : attributes) {
        if (attribute.getName().equals(attributeName)) {
          attributeValues.add(attribute.getValue());
        }
      }
      return StringUtil.join(attributeValues, " ");
    } else {
      return null;
    }
  }
}
