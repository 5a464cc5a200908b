// Stand-in for the host platform's com.intellij.openapi.ui.popup.ListPopupStep.
package com.intellij.openapi.ui.popup;

public class ListPopupStep<T> {
}
