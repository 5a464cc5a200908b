// Stand-in for the host platform's com.intellij.openapi.project.DumbAwareAction.
package com.intellij.openapi.project;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.Icon;
import java.util.function.Consumer;

/** An action that works while indexes are being built. */
public abstract class DumbAwareAction extends AnAction implements DumbAware {
  protected DumbAwareAction() {
  }

  protected DumbAwareAction(Icon icon) {
    super(icon);
  }

  protected DumbAwareAction(String text) {
    super(text);
  }

  protected DumbAwareAction(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  public static DumbAwareAction create(Consumer<? super AnActionEvent> actionPerformed) {
    return new DumbAwareAction() {
      @Override
      public void actionPerformed(AnActionEvent e) {
        actionPerformed.accept(e);
      }
    };
  }

  public static DumbAwareAction create(String text, Consumer<? super AnActionEvent> actionPerformed) {
    return new DumbAwareAction(text) {
      @Override
      public void actionPerformed(AnActionEvent e) {
        actionPerformed.accept(e);
      }
    };
  }

  @Override
  public boolean isDumbAware() {
    return true;
  }
}
