// Stand-in for the host platform's com.intellij.openapi.util.SystemInfo.
package com.intellij.openapi.util;

import java.util.Locale;

/** Facts about the running system, from the JVM's properties. */
public class SystemInfo {
  public static final String OS_NAME = System.getProperty("os.name", "");
  public static final String OS_VERSION = System.getProperty("os.version", "").toLowerCase(Locale.ENGLISH);
  public static final String OS_ARCH = System.getProperty("os.arch", "");
  public static final String JAVA_RUNTIME_VERSION = System.getProperty("java.runtime.version", "");
  private static final String NAME = OS_NAME.toLowerCase(Locale.ENGLISH);
  public static final boolean isWindows = NAME.startsWith("windows");
  public static final boolean isMac = NAME.startsWith("mac");
  public static final boolean isLinux = NAME.startsWith("linux");
  public static final boolean isFreeBSD = NAME.startsWith("freebsd");
  public static final boolean isSolaris = NAME.startsWith("sunos");
  public static final boolean isUnix = !isWindows;
  public static final boolean isFileSystemCaseSensitive = !isWindows && !isMac;
  public static final boolean is64Bit = OS_ARCH.contains("64");
}
