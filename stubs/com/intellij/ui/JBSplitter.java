// Stand-in for the host platform's com.intellij.ui.JBSplitter.
package com.intellij.ui;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.ui.Splitter;

/** A splitter that can keep its proportion under a key between runs. */
public class JBSplitter extends Splitter {
  private String mySplitterProportionKey;

  public JBSplitter() {
  }

  public JBSplitter(boolean vertical) {
    super(vertical);
  }

  public JBSplitter(boolean vertical, float proportion) {
    super(vertical, proportion);
  }

  public JBSplitter(boolean vertical, String proportionKey, float defaultProportion) {
    super(vertical, defaultProportion);
    setSplitterProportionKey(proportionKey);
  }

  /** Reads the stored proportion for the key, if any, and stores each later change under it. */
  public void setSplitterProportionKey(String key) {
    mySplitterProportionKey = key;
    if (key == null) return;
    String stored = PropertiesComponent.getInstance().getValue(key);
    if (stored != null) {
      try {
        super.setProportion(Float.parseFloat(stored));
      }
      catch (NumberFormatException ignored) {
      }
    }
  }

  @Override
  public void setProportion(float proportion) {
    super.setProportion(proportion);
    if (mySplitterProportionKey != null) PropertiesComponent.getInstance().setValue(mySplitterProportionKey, String.valueOf(getProportion()));
  }
}
