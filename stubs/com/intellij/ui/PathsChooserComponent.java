// Stand-in for the host platform's com.intellij.ui.PathsChooserComponent.
package com.intellij.ui;

import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.JBList;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.List;

/** An editable list of paths; the processor decides what adding and removing a path do. */
public class PathsChooserComponent {
  /** Adds or removes a path in the working list; false if it refuses. */
  public interface PathProcessor {
    boolean addPath(List<String> paths, String path);

    boolean removePath(List<String> paths, String path);
  }

  private final List<String> myInitialPaths;
  private final List<String> myWorkingPaths;
  private final PathProcessor myProcessor;
  private final Project myProject;
  private final DefaultListModel<String> myModel = new DefaultListModel<>();
  private final JBList<String> myList = new JBList<>(myModel);
  private final JComponent myContentPane;

  public PathsChooserComponent(List<String> paths, PathProcessor processor, Project project) {
    myInitialPaths = paths;
    myWorkingPaths = new ArrayList<>(paths);
    myProcessor = processor;
    myProject = project;
    myContentPane = ToolbarDecorator.createDecorator(myList)
      .setAddAction(button -> {
        VirtualFile chosen = FileChooser.chooseFile(FileChooserDescriptorFactory.createSingleFolderDescriptor(), myProject, null);
        if (chosen != null) addPath(chosen.getPath());
      })
      .setRemoveAction(button -> {
        for (String path : myList.getSelectedValuesList()) removePath(path);
      })
      .disableUpDownActions()
      .createPanel();
    refresh();
  }

  public JComponent getContentPane() {
    return myContentPane;
  }

  public boolean addPath(String path) {
    boolean added = myProcessor.addPath(myWorkingPaths, path);
    refresh();
    return added;
  }

  public boolean removePath(String path) {
    boolean removed = myProcessor.removePath(myWorkingPaths, path);
    refresh();
    return removed;
  }

  public List<String> getValues() {
    return new ArrayList<>(myWorkingPaths);
  }

  public boolean isModified() {
    return !myWorkingPaths.equals(myInitialPaths);
  }

  /** Stores the working list into the list given at creation. */
  public void apply() {
    myInitialPaths.clear();
    myInitialPaths.addAll(myWorkingPaths);
  }

  public void reset() {
    myWorkingPaths.clear();
    myWorkingPaths.addAll(myInitialPaths);
    refresh();
  }

  private void refresh() {
    myModel.clear();
    for (String path : myWorkingPaths) myModel.addElement(path);
  }
}
