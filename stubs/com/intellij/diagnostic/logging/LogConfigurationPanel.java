// Stand-in for the host platform's com.intellij.diagnostic.logging.LogConfigurationPanel.
package com.intellij.diagnostic.logging;

public class LogConfigurationPanel<T> {
}
