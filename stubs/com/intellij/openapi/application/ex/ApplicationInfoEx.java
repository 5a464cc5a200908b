// Stand-in for the host platform's com.intellij.openapi.application.ex.ApplicationInfoEx.
package com.intellij.openapi.application.ex;

public class ApplicationInfoEx {
}
