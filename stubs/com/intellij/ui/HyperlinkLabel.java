// Stand-in for the host platform's com.intellij.ui.HyperlinkLabel.
package com.intellij.ui;

import javax.swing.JLabel;
import javax.swing.event.EventListenerList;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** A label with a link in its text; clicking the link tells the hyperlink listeners. */
public class HyperlinkLabel extends JLabel {
  private final EventListenerList myHyperlinkListeners = new EventListenerList();
  private String myTextBefore = "";
  private String myLinkText = "";
  private String myTextAfter = "";

  public HyperlinkLabel() {
    this("");
  }

  public HyperlinkLabel(String text) {
    setHyperlinkText(text);
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (isEnabled()) doClick();
      }
    });
  }

  public void setHyperlinkText(String linkText) {
    setHyperlinkText("", linkText, "");
  }

  public void setHyperlinkText(String beforeLinkText, String linkText, String afterLinkText) {
    myTextBefore = beforeLinkText == null ? "" : beforeLinkText;
    myLinkText = linkText == null ? "" : linkText;
    myTextAfter = afterLinkText == null ? "" : afterLinkText;
    super.setText("<html>" + myTextBefore + "<a href=\"#\">" + myLinkText + "</a>" + myTextAfter + "</html>");
  }

  /** Sets the whole text as the link. */
  @Override
  public void setText(String text) {
    if (myHyperlinkListeners == null) {
      super.setText(text);
      return;
    }
    setHyperlinkText(text);
  }

  public void addHyperlinkListener(HyperlinkListener listener) {
    myHyperlinkListeners.add(HyperlinkListener.class, listener);
  }

  /** Activates the link as a click would. */
  public void doClick() {
    HyperlinkEvent event = new HyperlinkEvent(this, HyperlinkEvent.EventType.ACTIVATED, null, myLinkText);
    for (HyperlinkListener listener : myHyperlinkListeners.getListeners(HyperlinkListener.class)) listener.hyperlinkUpdate(event);
  }
}
