// Stand-in for the host platform's com.intellij.codeInsight.daemon.impl.SeverityRegistrar.
package com.intellij.codeInsight.daemon.impl;

public class SeverityRegistrar {
}
