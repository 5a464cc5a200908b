// Stand-in for the host platform's com.intellij.openapi.application.ReadAction.
package com.intellij.openapi.application;

public class ReadAction {
}
