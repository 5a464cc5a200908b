// Stand-in for the host platform's com.intellij.openapi.options.SchemeFactory.
package com.intellij.openapi.options;

public class SchemeFactory<T> {
}
