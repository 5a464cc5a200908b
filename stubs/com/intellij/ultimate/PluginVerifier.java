// Stand-in for the host platform's edition check: com.intellij.ultimate.PluginVerifier.
package com.intellij.ultimate;

/**
 * Checks that a plug-in which needs the host's licensed edition runs in it. The stand-in host is no
 * licensed edition and holds no licence, so the check never passes.
 */
public final class PluginVerifier {
  private PluginVerifier() {
  }

  public static void verifyUltimatePlugin() {
    throw new IllegalStateException("This plug-in needs the licensed edition of the host; the stand-in host is not one");
  }
}
