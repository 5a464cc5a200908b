// Stand-in for the host platform's com.intellij.platform.ModuleAttachProcessor.
package com.intellij.platform;

public class ModuleAttachProcessor {
}
