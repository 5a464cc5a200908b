// Stand-in for the host platform's com.intellij.openapi.ui.popup.IPopupChooserBuilder.
package com.intellij.openapi.ui.popup;

public class IPopupChooserBuilder<T> {
}
