// Stand-in for the host platform's com.intellij.diagnostic.AttachmentFactory.
package com.intellij.diagnostic;

public class AttachmentFactory {
}
