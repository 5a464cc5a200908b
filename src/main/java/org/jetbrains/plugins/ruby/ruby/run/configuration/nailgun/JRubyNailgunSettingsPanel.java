/*
 * Lays out labels and text fields in a two-column grid; the class path row is added only when
 * asked for. One document listener is attached to both fields. Any insertion, removal or attribute
 * change in either field calls validate with the trimmed port and class path, so a subclass sees
 * every keystroke. The base validate does nothing.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.nailgun;

import java.awt.GridLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;

/**
 * The port and, if shown, the class path to start the Nailgun server with. Every edit is handed
 * to {@link #validate}.
 */
public class JRubyNailgunSettingsPanel {
  /**
   * Starting text of the port field, so getPort returns "2113" until the user edits it.
   */
  private static final String DEFAULT_PORT = "2113";

  private final JPanel myMainPanel = new JPanel(new GridLayout(0, 2));
  private final JTextField myPort = new JTextField(DEFAULT_PORT);
  private final JTextField myClassPath = new JTextField();

  public JRubyNailgunSettingsPanel(final boolean showClassPath, @Nullable final String classPath) {
    // The class path field keeps the given text even when its row is not shown, so getClassPath
    // still returns it; null becomes empty. The text is set before the listener is attached, so
    // this does not call validate.
    myClassPath.setText(classPath == null ? "" : classPath);
    myMainPanel.add(new JLabel(RBundle.message("nailgun.settings.port")));
    myMainPanel.add(myPort);
    if (showClassPath) {
      myMainPanel.add(new JLabel(RBundle.message("nailgun.settings.classpath")));
      myMainPanel.add(myClassPath);
    }
    final DocumentListener listener = new DocumentListener() {
      @Override
      public void insertUpdate(final DocumentEvent e) {
        validate(getPort(), getClassPath());
      }

      @Override
      public void removeUpdate(final DocumentEvent e) {
        validate(getPort(), getClassPath());
      }

      @Override
      public void changedUpdate(final DocumentEvent e) {
        validate(getPort(), getClassPath());
      }
    };
    myPort.getDocument().addDocumentListener(listener);
    myClassPath.getDocument().addDocumentListener(listener);
  }

  /** Called with the current values after each edit; subclasses enable or disable their OK action. */
  protected void validate(final String port, final String classPath) {
  }

  @NotNull
  public JPanel getMainPanel() {
    return myMainPanel;
  }

  @NotNull
  public String getPort() {
    return myPort.getText().trim();
  }

  @NotNull
  public String getClassPath() {
    return myClassPath.getText().trim();
  }
}
