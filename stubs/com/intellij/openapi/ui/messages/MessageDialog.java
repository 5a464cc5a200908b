// Stand-in for the host platform's com.intellij.openapi.ui.messages.MessageDialog.
package com.intellij.openapi.ui.messages;

public class MessageDialog {
}
