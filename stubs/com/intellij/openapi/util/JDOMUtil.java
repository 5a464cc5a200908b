// Stand-in for the host platform's com.intellij.openapi.util.JDOMUtil.
package com.intellij.openapi.util;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

public class JDOMUtil {
  /** The text with the characters that XML cannot hold left out. */
  public static String legalizeText(String text) {
    if (text == null) return null;
    StringBuilder result = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == 0x9 || c == 0xA || c == 0xD || c >= 0x20 && c <= 0xD7FF || c >= 0xE000 && c <= 0xFFFD) result.append(c);
    }
    return result.toString();
  }

  public static Element load(String text) throws IOException, JDOMException {
    return new SAXBuilder().build(new StringReader(text)).getRootElement();
  }

  public static Element load(File file) throws IOException, JDOMException {
    return new SAXBuilder().build(file).getRootElement();
  }

  public static String writeElement(Element element) {
    return new XMLOutputter(Format.getPrettyFormat()).outputString(element);
  }

  public static void write(Element element, File file) throws IOException {
    file.getParentFile().mkdirs();
    try (var out = new java.io.FileOutputStream(file)) {
      new XMLOutputter(Format.getPrettyFormat()).output(new Document((Element)element.clone()), out);
    }
  }
}
