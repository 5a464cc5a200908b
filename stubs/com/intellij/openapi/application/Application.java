// Stand-in for the host platform's com.intellij.openapi.application.Application.
package com.intellij.openapi.application;

public class Application {
}
