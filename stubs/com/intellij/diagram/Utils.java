// Stand-in for the Diagrams plug-in: com.intellij.diagram.Utils.
package com.intellij.diagram;

import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.ui.popup.JBPopup;

/** Placing popups over a diagram. */
public final class Utils {
  private Utils() {
  }

  /**
   * Shows the popup below the node in the view. The stand-in's view places no nodes on screen, so
   * the popup goes below the view's canvas.
   */
  public static void showPopupBeneathNode(JBPopup popup, Node node, Graph2DView view) {
    popup.showUnderneathOf(view.getCanvasComponent());
  }
}
