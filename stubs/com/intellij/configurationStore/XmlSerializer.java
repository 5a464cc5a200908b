// Stand-in for the host platform's com.intellij.configurationStore.XmlSerializer.
package com.intellij.configurationStore;

import org.jdom.Element;

/** The same bean writing and reading as com.intellij.util.xmlb.XmlSerializer. */
public class XmlSerializer {
  public static Element serialize(Object bean) {
    return com.intellij.util.xmlb.XmlSerializer.serialize(bean);
  }

  public static void serializeObjectInto(Object bean, Element element) {
    com.intellij.util.xmlb.XmlSerializer.serializeInto(bean, element);
  }

  public static <T> T deserialize(Element element, Class<T> type) {
    return com.intellij.util.xmlb.XmlSerializer.deserialize(element, type);
  }

  public static void deserializeInto(Object bean, Element element) {
    com.intellij.util.xmlb.XmlSerializer.deserializeInto(bean, element);
  }
}
