// Stand-in for the XML/HTML support: com.intellij.xml.DefaultXmlExtension.
package com.intellij.xml;

public class DefaultXmlExtension {
}
