// Stand-in for the host platform's com.intellij.openapi.options.TabbedConfigurable.
package com.intellij.openapi.options;

public class TabbedConfigurable {
}
