// Stand-in for the host platform's com.intellij.openapi.ui.Messages.
package com.intellij.openapi.ui;

public class Messages {
}
