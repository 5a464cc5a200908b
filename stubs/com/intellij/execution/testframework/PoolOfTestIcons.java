// Stand-in for the host platform's com.intellij.execution.testframework.PoolOfTestIcons.
package com.intellij.execution.testframework;

import javax.swing.Icon;

/** The icons of test states; blank in the stand-in host. */
public final class PoolOfTestIcons {
  public static final Icon IGNORED_ICON = new BlankIcon("ignored");
  public static final Icon PASSED_ICON = new BlankIcon("passed");
  public static final Icon FAILED_ICON = new BlankIcon("failed");
  public static final Icon ERROR_ICON = new BlankIcon("error");
  public static final Icon NOT_RAN = new BlankIcon("not run");

  private PoolOfTestIcons() {
  }

  private static final class BlankIcon implements Icon {
    private final String myName;

    BlankIcon(String name) {
      myName = name;
    }

    /**
     * Draws nothing in this stub, unlike the platform, whose pool holds real, visible icons.
     */
    @Override
    public void paintIcon(java.awt.Component c, java.awt.Graphics g, int x, int y) {
    }

    @Override
    public int getIconWidth() {
      return 16;
    }

    @Override
    public int getIconHeight() {
      return 16;
    }

    @Override
    public String toString() {
      return myName;
    }
  }
}
