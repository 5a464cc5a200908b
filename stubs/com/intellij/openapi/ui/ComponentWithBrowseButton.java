// Stand-in for the host platform's com.intellij.openapi.ui.ComponentWithBrowseButton.
package com.intellij.openapi.ui;

import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.event.ActionListener;

/** A component with a "..." button beside it. */
public class ComponentWithBrowseButton<Comp extends JComponent> extends JPanel {
  private final Comp myComponent;
  private final JButton myBrowseButton = new JButton("...");

  public ComponentWithBrowseButton(Comp component, ActionListener browseActionListener) {
    super(new BorderLayout(2, 0));
    myComponent = component;
    add(component, BorderLayout.CENTER);
    add(myBrowseButton, BorderLayout.EAST);
    if (browseActionListener != null) myBrowseButton.addActionListener(browseActionListener);
  }

  public final Comp getChildComponent() {
    return myComponent;
  }

  public void addActionListener(ActionListener listener) {
    myBrowseButton.addActionListener(listener);
  }

  public void removeActionListener(ActionListener listener) {
    myBrowseButton.removeActionListener(listener);
  }

  public void setButtonEnabled(boolean enabled) {
    myBrowseButton.setEnabled(enabled);
  }

  public void setButtonIcon(javax.swing.Icon icon) {
    myBrowseButton.setIcon(icon);
    myBrowseButton.setText(icon == null ? "..." : null);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    myComponent.setEnabled(enabled);
    myBrowseButton.setEnabled(enabled);
  }

  /** Makes the button open a file chooser whose choice goes into the component's text. */
  public void addBrowseFolderListener(String title, String description, Project project, FileChooserDescriptor descriptor,
                                      TextComponentAccessor<? super Comp> accessor) {
    FileChooserDescriptor chooser = descriptor.clone();
    if (title != null) chooser.setTitle(title);
    if (description != null) chooser.setDescription(description);
    addActionListener(e -> {
      // Opens with nothing preselected, where the platform's browse listener starts at the path
      // already in the field.
      VirtualFile chosen = FileChooser.chooseFile(chooser, project, null);
      if (chosen != null) accessor.setText(myComponent, chosen.getPath());
    });
  }
}
