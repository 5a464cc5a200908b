// Stand-in for the host platform's com.intellij.xdebugger.attach.osHandlers.UnixAttachOSHandler.
package com.intellij.xdebugger.attach.osHandlers;

/** A Linux or macOS attach host. */
public class UnixAttachOSHandler extends AttachOSHandler {
  public UnixAttachOSHandler(OSType osType) {
    super(osType);
  }
}
