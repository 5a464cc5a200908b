// Stand-in for the host platform's com.intellij.openapi.application.ApplicationBundle.
package com.intellij.openapi.application;

public class ApplicationBundle {
}
