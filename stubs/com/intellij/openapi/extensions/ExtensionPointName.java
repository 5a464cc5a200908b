// Stand-in for the host platform's com.intellij.openapi.extensions.ExtensionPointName.
package com.intellij.openapi.extensions;

public class ExtensionPointName<T> {
}
