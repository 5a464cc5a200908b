// Stand-in for the host platform's com.intellij.openapi.options.Configurable.
package com.intellij.openapi.options;

public interface Configurable {
}
