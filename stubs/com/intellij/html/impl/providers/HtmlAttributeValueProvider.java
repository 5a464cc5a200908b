// Stand-in for the XML/HTML support: com.intellij.html.impl.providers.HtmlAttributeValueProvider.
package com.intellij.html.impl.providers;

public class HtmlAttributeValueProvider {
}
