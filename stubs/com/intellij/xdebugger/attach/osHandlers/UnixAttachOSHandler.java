// Stand-in for the host platform's com.intellij.xdebugger.attach.osHandlers.UnixAttachOSHandler.
package com.intellij.xdebugger.attach.osHandlers;

public class UnixAttachOSHandler {
}
