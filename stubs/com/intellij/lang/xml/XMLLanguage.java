// Stand-in for the host platform's com.intellij.lang.xml.XMLLanguage.
package com.intellij.lang.xml;

public class XMLLanguage {
}
