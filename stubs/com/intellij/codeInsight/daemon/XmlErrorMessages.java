// Stand-in for the host platform's com.intellij.codeInsight.daemon.XmlErrorMessages.
package com.intellij.codeInsight.daemon;

public class XmlErrorMessages {
}
