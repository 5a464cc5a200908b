// Stand-in for the host platform's com.intellij.openapi.options.SettingsEditor.
package com.intellij.openapi.options;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.List;

/** A form that edits a settings object (such as a run configuration): reset from it, apply to it. */
public abstract class SettingsEditor<Settings> implements Disposable {
  /** Hears a form's changes. */
  public interface SettingsEditorListener<Settings> {
    void stateChanged(SettingsEditor<Settings> editor);
  }

  private final List<SettingsEditorListener<Settings>> myListeners = new ArrayList<>();
  private JComponent myEditorComponent;
  private boolean myDisposed;

  protected abstract void resetEditorFrom(Settings settings);

  protected abstract void applyEditorTo(Settings settings) throws ConfigurationException;

  protected abstract JComponent createEditor();

  protected void disposeEditor() {
  }

  /** The form's component, created on first use. */
  public final JComponent getComponent() {
    if (myEditorComponent == null) myEditorComponent = createEditor();
    return myEditorComponent;
  }

  public final void resetFrom(Settings settings) {
    getComponent();
    resetEditorFrom(settings);
  }

  public final void applyTo(Settings settings) throws ConfigurationException {
    getComponent();
    applyEditorTo(settings);
  }

  protected void fireEditorStateChanged() {
    for (SettingsEditorListener<Settings> listener : new ArrayList<>(myListeners)) listener.stateChanged(this);
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public final void dispose() {
    if (myDisposed) return;
    myDisposed = true;
    disposeEditor();
    myListeners.clear();
    myEditorComponent = null;
  }
}
