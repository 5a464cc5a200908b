// Stand-in for the host platform's com.intellij.openapi.options.SchemeImportUtil.
package com.intellij.openapi.options;

public class SchemeImportUtil {
}
