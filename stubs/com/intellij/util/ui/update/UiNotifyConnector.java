// Stand-in for the host platform's com.intellij.util.ui.update.UiNotifyConnector.
package com.intellij.util.ui.update;

public class UiNotifyConnector {
}
