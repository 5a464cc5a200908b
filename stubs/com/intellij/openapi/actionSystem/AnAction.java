// Stand-in for the host platform's com.intellij.openapi.actionSystem.AnAction.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;

/** A command that a person can run: a presentation (text, icon, state), shortcuts, and what it does. */
public abstract class AnAction {
  public static final AnAction[] EMPTY_ARRAY = new AnAction[0];

  private final Presentation myTemplatePresentation = new Presentation();
  private ShortcutSet myShortcutSet = CustomShortcutSet.EMPTY;
  private boolean myEnabledInModalContext;

  protected AnAction() {
  }

  protected AnAction(Icon icon) {
    this(null, null, icon);
  }

  protected AnAction(String text) {
    this(text, null, null);
  }

  protected AnAction(String text, String description, Icon icon) {
    myTemplatePresentation.setText(text);
    myTemplatePresentation.setDescription(description);
    myTemplatePresentation.setIcon(icon);
  }

  public final Presentation getTemplatePresentation() {
    return myTemplatePresentation;
  }

  public final String getTemplateText() {
    return myTemplatePresentation.getText();
  }

  /** Sets the presentation's state for the event's context; by default the action stays as it is. */
  public void update(AnActionEvent e) {
  }

  /** Called just before the action runs, with a fresh update. */
  public void beforeActionPerformedUpdate(AnActionEvent e) {
    update(e);
  }

  public abstract void actionPerformed(AnActionEvent e);

  public final ShortcutSet getShortcutSet() {
    return myShortcutSet;
  }

  public final void setShortcutSet(ShortcutSet shortcutSet) {
    myShortcutSet = shortcutSet == null ? CustomShortcutSet.EMPTY : shortcutSet;
  }

  public final void copyShortcutFrom(AnAction sourceAction) {
    setShortcutSet(sourceAction.getShortcutSet());
  }

  public final void copyFrom(AnAction sourceAction) {
    myTemplatePresentation.copyFrom(sourceAction.getTemplatePresentation());
    copyShortcutFrom(sourceAction);
  }

  /** Binds the shortcuts' key strokes in the component so that pressing them runs this action. */
  public final void registerCustomShortcutSet(ShortcutSet shortcutSet, JComponent component) {
    setShortcutSet(shortcutSet);
    if (component == null) return;
    for (Shortcut shortcut : shortcutSet.getShortcuts()) {
      if (!(shortcut instanceof KeyboardShortcut keyboard)) continue;
      // Only the first key stroke is bound, so a two-stroke shortcut fires on its first stroke,
      // and mouse shortcuts are skipped. The platform waits for the second stroke.
      KeyStroke stroke = keyboard.getFirstKeyStroke();
      String key = "action:" + System.identityHashCode(this) + ":" + stroke;
      component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(stroke, key);
      component.getActionMap().put(key, new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent event) {
          performFrom(component, null);
        }
      });
    }
  }

  public final void registerCustomShortcutSet(int keyCode, int modifiers, JComponent component) {
    registerCustomShortcutSet(new CustomShortcutSet(KeyStroke.getKeyStroke(keyCode, modifiers)), component);
  }

  private void performFrom(JComponent component, InputEvent inputEvent) {
    DataContext context = com.intellij.ide.DataManager.getInstance().getDataContext(component);
    AnActionEvent event = AnActionEvent.createFromAnAction(this, inputEvent, "keyboard shortcut", context);
    beforeActionPerformedUpdate(event);
    if (event.getPresentation().isEnabled()) actionPerformed(event);
  }

  /** The project of the event's context, or null. */
  public static Project getEventProject(AnActionEvent e) {
    return e == null ? null : e.getData(CommonDataKeys.PROJECT);
  }

  public boolean isDumbAware() {
    return this instanceof DumbAware;
  }

  protected final void setEnabledInModalContext(boolean enabledInModalContext) {
    myEnabledInModalContext = enabledInModalContext;
  }

  /** True if the action runs inside a write-safe transaction; the stand-in host runs every action the same way. */
  public boolean startInTransaction() {
    return false;
  }

  @Override
  public String toString() {
    return String.valueOf(getTemplateText());
  }
}
