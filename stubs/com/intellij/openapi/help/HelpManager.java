// Stand-in for the host platform's com.intellij.openapi.help.HelpManager.
package com.intellij.openapi.help;

/** Opens help topics; the stand-in has no help browser and prints the topic asked for. */
public class HelpManager {
  private static final HelpManager ourInstance = new HelpManager();

  public static HelpManager getInstance() {
    return ourInstance;
  }

  public void invokeHelp(String id) {
    System.out.println("[HELP] " + id);
  }
}
