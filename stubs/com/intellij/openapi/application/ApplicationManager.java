// Stand-in for the host platform's com.intellij.openapi.application.ApplicationManager.
package com.intellij.openapi.application;

public class ApplicationManager {
}
