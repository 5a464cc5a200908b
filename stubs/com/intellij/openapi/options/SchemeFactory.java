// Stand-in for the host platform's com.intellij.openapi.options.SchemeFactory.
package com.intellij.openapi.options;

/** Creates a new scheme (such as a color scheme) under a name. */
public interface SchemeFactory<T> {
  T createNewScheme(String name);
}
