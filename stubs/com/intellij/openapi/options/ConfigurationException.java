// Stand-in for the host platform's com.intellij.openapi.options.ConfigurationException.
package com.intellij.openapi.options;

public class ConfigurationException {
}
