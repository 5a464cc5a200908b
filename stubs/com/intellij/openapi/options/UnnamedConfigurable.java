// Stand-in for the host platform's com.intellij.openapi.options.UnnamedConfigurable.
package com.intellij.openapi.options;

public interface UnnamedConfigurable {
}
