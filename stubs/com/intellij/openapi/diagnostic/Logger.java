// Stand-in for the host platform's com.intellij.openapi.diagnostic.Logger.
package com.intellij.openapi.diagnostic;

public class Logger {
}
