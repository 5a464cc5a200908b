// Stand-in for the host platform's com.intellij.openapi.options.ConfigurableUi.
package com.intellij.openapi.options;

public interface ConfigurableUi<T> {
}
