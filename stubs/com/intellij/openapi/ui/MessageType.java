// Stand-in for the host platform's com.intellij.openapi.ui.MessageType.
package com.intellij.openapi.ui;

public class MessageType {
}
