// Stand-in for the host platform's com.intellij.openapi.options.SearchableConfigurable.
package com.intellij.openapi.options;

public class SearchableConfigurable {
}
