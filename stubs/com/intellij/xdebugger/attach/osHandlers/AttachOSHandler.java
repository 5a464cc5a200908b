// Stand-in for the host platform's com.intellij.xdebugger.attach.osHandlers.AttachOSHandler.
package com.intellij.xdebugger.attach.osHandlers;

/** What an attach host's operating system is. */
public class AttachOSHandler {
  public enum OSType {LINUX, MACOSX, WINDOWS, UNKNOWN}

  private final OSType myOSType;

  public AttachOSHandler(OSType osType) {
    myOSType = osType;
  }

  public OSType getOSType() {
    return myOSType;
  }

  /** The handler of this program's own system. */
  public static AttachOSHandler local() {
    String name = System.getProperty("os.name", "").toLowerCase();
    if (name.startsWith("windows")) return new AttachOSHandler(OSType.WINDOWS);
    return new UnixAttachOSHandler(name.startsWith("mac") ? OSType.MACOSX : name.contains("linux") ? OSType.LINUX : OSType.UNKNOWN);
  }
}
