// Stand-in for the host platform's com.intellij.util.ui.TimerUtil.
package com.intellij.util.ui;

import javax.swing.Timer;
import java.awt.event.ActionListener;

public class TimerUtil {
  public static Timer createNamedTimer(String name, int delay, ActionListener listener) {
    Timer timer = new Timer(delay, listener);
    timer.setActionCommand(name);
    return timer;
  }

  public static Timer createNamedTimer(String name, int delay) {
    return createNamedTimer(name, delay, null);
  }
}
