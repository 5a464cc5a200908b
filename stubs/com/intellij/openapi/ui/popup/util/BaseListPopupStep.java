// Stand-in for the host platform's com.intellij.openapi.ui.popup.util.BaseListPopupStep.
package com.intellij.openapi.ui.popup.util;

public class BaseListPopupStep<T> {
}
