// Stand-in for the host platform's com.intellij.openapi.extensions.ExtensionNotApplicableException.
package com.intellij.openapi.extensions;

public class ExtensionNotApplicableException {
}
