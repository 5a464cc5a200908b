// Stand-in for the host platform's com.intellij.openapi.options.SchemeImportException.
package com.intellij.openapi.options;

public class SchemeImportException {
}
