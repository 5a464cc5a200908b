// Stand-in for the host platform's com.intellij.util.ui.update.UiNotifyConnector.
package com.intellij.util.ui.update;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import java.awt.Component;

/** Tells an activatable when a component is shown or hidden. */
public class UiNotifyConnector implements Disposable {
  private final Component myComponent;
  private final Activatable myTarget;
  private final AncestorListener myListener;

  public UiNotifyConnector(Component component, Activatable target) {
    myComponent = component;
    myTarget = target;
    myListener = new AncestorListener() {
      @Override
      public void ancestorAdded(AncestorEvent event) {
        showNotify();
      }

      @Override
      public void ancestorRemoved(AncestorEvent event) {
        hideNotify();
      }

      @Override
      public void ancestorMoved(AncestorEvent event) {
      }
    };
    // Only a JComponent is watched here; the platform listens to the hierarchy of any component.
    if (component instanceof JComponent) ((JComponent)component).addAncestorListener(myListener);
    if (component.isShowing()) showNotify();
  }

  protected void showNotify() {
    myTarget.showNotify();
  }

  protected void hideNotify() {
    myTarget.hideNotify();
  }

  @Override
  public void dispose() {
    if (myComponent instanceof JComponent) ((JComponent)myComponent).removeAncestorListener(myListener);
  }

  /** Tells the target once, the first time the component is shown. */
  public static class Once extends UiNotifyConnector {
    private boolean myShown;

    public Once(Component component, Activatable target) {
      super(component, target);
    }

    @Override
    protected void showNotify() {
      if (myShown) return;
      myShown = true;
      super.showNotify();
      dispose();
    }

    @Override
    protected void hideNotify() {
    }
  }
}
