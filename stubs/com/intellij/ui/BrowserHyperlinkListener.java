// Stand-in for the host platform's com.intellij.ui.BrowserHyperlinkListener.
package com.intellij.ui;

import com.intellij.ide.BrowserUtil;

import javax.swing.event.HyperlinkEvent;

/** Opens an activated link in the browser. */
public class BrowserHyperlinkListener extends HyperlinkAdapter {
  public static final BrowserHyperlinkListener INSTANCE = new BrowserHyperlinkListener();

  @Override
  protected void hyperlinkActivated(HyperlinkEvent e) {
    if (e.getURL() != null) BrowserUtil.browse(e.getURL());
    else if (e.getDescription() != null) BrowserUtil.browse(e.getDescription());
  }
}
