// Stand-in for the XML plug-in's com.intellij.psi.impl.source.xml.XmlTagDelegate.
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;

import java.util.LinkedHashMap;
import java.util.Map;

/** Does a tag's work on its attributes: the map of attribute values, made on first use. */
public abstract class XmlTagDelegate {
  protected final XmlTag myTag;
  private Map<String, String> myAttributeValues;

  protected XmlTagDelegate(XmlTag tag) {
    myTag = tag;
  }

  protected void cacheOneAttributeValue(String name, String value, Map<String, String> attributesValueMap) {
    attributesValueMap.put(name, value);
  }

  public Map<String, String> getAttributesValueMap() {
    Map<String, String> map = myAttributeValues;
    if (map == null) {
      map = new LinkedHashMap<>();
      for (XmlAttribute attribute : myTag.getAttributes()) {
        String name = attribute.getName();
        if (name != null && !map.containsKey(name)) cacheOneAttributeValue(name, attribute.getValue(), map);
      }
      myAttributeValues = map;
    }
    return map;
  }

  public void clearCaches() {
    myAttributeValues = null;
  }
}
