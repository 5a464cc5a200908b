// Stand-in for the host platform's com.intellij.xdebugger.attach.osHandlers.AttachOSHandler.
package com.intellij.xdebugger.attach.osHandlers;

public class AttachOSHandler {
}
