// Stand-in for the Diagrams plug-in's graph library: com.intellij.openapi.graph.view.PrintPreviewPanel.
package com.intellij.openapi.graph.view;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/** Shows the pages of a printable side by side, with a bar of controls above them. */
public class PrintPreviewPanel {
  private final Printable myPrintable;
  private final PageFormat myPageFormat;
  private final JPanel myPanel = new JPanel(new BorderLayout());
  private final JPanel myControls = new JPanel();
  private final JPanel myPages = new JPanel();
  private boolean myThreadingEnabled = true;

  public PrintPreviewPanel(Printable printable, PageFormat pageFormat, int columns, int pageCount) {
    myPrintable = printable;
    myPageFormat = pageFormat;
    myControls.setLayout(new BoxLayout(myControls, BoxLayout.X_AXIS));
    myPanel.add(myControls, BorderLayout.NORTH);
    myPanel.add(myPages, BorderLayout.CENTER);
    setPages(0, columns, pageCount);
  }

  public void setThreadingEnabled(boolean enabled) {
    myThreadingEnabled = enabled;
  }

  /** Shows pageCount pages from the given one, columns pages a row. */
  public void setPages(int start, int columns, int pageCount) {
    myPages.removeAll();
    myPages.setLayout(new java.awt.GridLayout(0, Math.max(1, columns), 8, 8));
    for (int i = start; i < start + pageCount; i++) {
      myPages.add(page(i));
    }
    myPages.revalidate();
    myPages.repaint();
  }

  private JComponent page(int index) {
    JComponent page = new JComponent() {
      @Override
      protected void paintComponent(Graphics g) {
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, getWidth(), getHeight());
        Graphics2D g2 = (Graphics2D)g.create();
        double scale = getWidth() / myPageFormat.getWidth();
        g2.scale(scale, scale);
        try {
          myPrintable.print(g2, myPageFormat, index);
        }
        catch (PrinterException e) {
          g2.drawString(String.valueOf(e.getMessage()), 10, 20);
        }
        g2.dispose();
      }
    };
    page.setPreferredSize(new Dimension(200, (int)(200 * myPageFormat.getHeight() / myPageFormat.getWidth())));
    return page;
  }

  public void addControlComponent(JComponent component) {
    myControls.add(component);
  }

  public JPanel getJPanel() {
    return myPanel;
  }

  public PageFormat getPageFormat() {
    return myPageFormat;
  }
}
