// Stand-in for the host platform's com.intellij.execution.application.ApplicationConfiguration.
package com.intellij.execution.application;

public class ApplicationConfiguration {
}
