// Stand-in for the host platform's com.intellij.openapi.ui.LoadingDecorator.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import java.awt.BorderLayout;

/** Shows a "loading" text over a component while its content is loaded. */
public class LoadingDecorator {
  private final JComponent myContent;
  private final JPanel myPanel = new JPanel(new BorderLayout());
  private final JLabel myLoadingLabel = new JLabel("Loading...", SwingConstants.CENTER);
  private final int myStartDelayMs;
  private boolean myLoading;

  public LoadingDecorator(JComponent content, Disposable parent, int startDelayMs) {
    myContent = content;
    myStartDelayMs = startDelayMs;
    myPanel.add(content, BorderLayout.CENTER);
  }

  public JComponent getComponent() {
    return myPanel;
  }

  public void setLoadingText(String text) {
    myLoadingLabel.setText(text);
  }

  /** Covers the content with the loading text; when taking input, the content stays usable underneath. */
  public void startLoading(boolean takeSnapshot) {
    // Shows at once, ignoring the start delay the platform waits before covering the content.
    if (myLoading) return;
    myLoading = true;
    myPanel.remove(myContent);
    myPanel.add(myLoadingLabel, BorderLayout.CENTER);
    myPanel.revalidate();
    myPanel.repaint();
  }

  public void stopLoading() {
    if (!myLoading) return;
    myLoading = false;
    myPanel.remove(myLoadingLabel);
    myPanel.add(myContent, BorderLayout.CENTER);
    myPanel.revalidate();
    myPanel.repaint();
  }

  public boolean isLoading() {
    return myLoading;
  }
}
