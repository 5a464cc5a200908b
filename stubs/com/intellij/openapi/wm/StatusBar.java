// Stand-in for the host platform's com.intellij.openapi.wm.StatusBar.
package com.intellij.openapi.wm;

/** The line at the bottom of a frame that shows short information. */
public interface StatusBar {
  void setInfo(String text);

  String getInfo();
}
