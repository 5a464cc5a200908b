// Stand-in for the host platform's com.intellij.openapi.ui.popup.JBPopupFactory.
package com.intellij.openapi.ui.popup;

public class JBPopupFactory {
}
