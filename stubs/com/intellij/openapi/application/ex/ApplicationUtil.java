// Stand-in for the host platform's com.intellij.openapi.application.ex.ApplicationUtil.
package com.intellij.openapi.application.ex;

public class ApplicationUtil {
}
