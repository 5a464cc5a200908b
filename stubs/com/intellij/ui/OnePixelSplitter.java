// Stand-in for the host platform's com.intellij.ui.OnePixelSplitter.
package com.intellij.ui;

/** A splitter with a thin divider. */
public class OnePixelSplitter extends JBSplitter {
  public OnePixelSplitter() {
  }

  /**
   * The divider here is the inherited one; the platform's is one pixel.
   */
  public OnePixelSplitter(boolean vertical) {
    super(vertical);
  }

  public OnePixelSplitter(boolean vertical, float proportion) {
    super(vertical, proportion);
  }

  public OnePixelSplitter(boolean vertical, String proportionKey, float defaultProportion) {
    super(vertical, proportionKey, defaultProportion);
  }
}
