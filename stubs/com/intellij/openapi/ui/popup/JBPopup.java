// Stand-in for the host platform's com.intellij.openapi.ui.popup.JBPopup.
package com.intellij.openapi.ui.popup;

public class JBPopup {
}
