// Stand-in for the host platform's com.intellij.openapi.application.ApplicationNamesInfo.
package com.intellij.openapi.application;

public class ApplicationNamesInfo {
}
