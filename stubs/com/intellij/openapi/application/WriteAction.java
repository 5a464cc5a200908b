// Stand-in for the host platform's com.intellij.openapi.application.WriteAction.
package com.intellij.openapi.application;

public class WriteAction {
}
