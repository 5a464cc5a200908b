// Stand-in for the host platform's com.intellij.ultimate.PluginVerifier.
package com.intellij.ultimate;

public class PluginVerifier {
}
