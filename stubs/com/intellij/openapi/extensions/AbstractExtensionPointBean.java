// Stand-in for the host platform's com.intellij.openapi.extensions.AbstractExtensionPointBean.
package com.intellij.openapi.extensions;

public class AbstractExtensionPointBean {
}
