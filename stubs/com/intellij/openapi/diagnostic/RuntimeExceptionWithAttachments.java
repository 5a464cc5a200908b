// Stand-in for the host platform's com.intellij.openapi.diagnostic.RuntimeExceptionWithAttachments.
package com.intellij.openapi.diagnostic;

public class RuntimeExceptionWithAttachments {
}
