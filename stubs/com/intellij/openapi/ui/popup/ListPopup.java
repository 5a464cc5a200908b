// Stand-in for the host platform's com.intellij.openapi.ui.popup.ListPopup.
package com.intellij.openapi.ui.popup;

public class ListPopup {
}
