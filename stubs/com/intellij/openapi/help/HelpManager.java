// Stand-in for the host platform's com.intellij.openapi.help.HelpManager.
package com.intellij.openapi.help;

public class HelpManager {
}
