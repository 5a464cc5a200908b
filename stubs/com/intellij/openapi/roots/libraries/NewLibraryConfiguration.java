// Stand-in for the host platform's com.intellij.openapi.roots.libraries.NewLibraryConfiguration.
package com.intellij.openapi.roots.libraries;

public class NewLibraryConfiguration {
}
