// Stand-in for the host platform's com.intellij.util.PlatformUtils.
package com.intellij.util;

/** Which product the host is: the stand-in says so by the "idea.platform.prefix" system property, else it is a plain host. */
public class PlatformUtils {
  public static final String PLATFORM_PREFIX_KEY = "idea.platform.prefix";

  public static String getPlatformPrefix() {
    return System.getProperty(PLATFORM_PREFIX_KEY, "Idea");
  }

  public static boolean isRubyMine() {
    return "Ruby".equals(getPlatformPrefix());
  }

  public static boolean isIntelliJ() {
    return getPlatformPrefix().startsWith("Idea");
  }

  public static boolean isIdeaUltimate() {
    // The platform's Ultimate prefix is "idea"; "Idea" there means Community.
    return "Idea".equals(getPlatformPrefix());
  }
}
