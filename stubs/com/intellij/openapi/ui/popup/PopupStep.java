// Stand-in for the host platform's com.intellij.openapi.ui.popup.PopupStep.
package com.intellij.openapi.ui.popup;

public class PopupStep {
}
