// Stand-in for the host platform's com.intellij.openapi.diagnostic.Attachment.
package com.intellij.openapi.diagnostic;

public class Attachment {
}
