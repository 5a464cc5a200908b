// Stand-in for the host platform's com.intellij.openapi.options.ConfigurableProvider.
package com.intellij.openapi.options;

public class ConfigurableProvider {
}
