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
   * Shows the popup below the node in the view. The stand-in host draws no diagram views, so there
   * is no node on screen to place it at.
   */
  public static void showPopupBeneathNode(JBPopup popup, Node node, Graph2DView view) {
  }
}
