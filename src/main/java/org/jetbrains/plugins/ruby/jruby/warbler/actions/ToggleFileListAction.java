/*
 * Toolbar toggle that adds the files selected in a file tree to a ToggleFileListModel, or removes
 * them from it. The selection is read again on each call from the tree nodes that hold
 * FileNodeDescriptors. The toggle shows as on when the first selected file is in the model, and
 * switching it applies the new state to every selected file. The action is enabled only when the
 * model allows the kind, directory or file, of each selected entry, and it is drawn as a button
 * with text.
 */
package org.jetbrains.plugins.ruby.jruby.warbler.actions;

import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;
import com.intellij.openapi.actionSystem.impl.ActionButtonWithText;
import com.intellij.openapi.fileChooser.ex.FileNodeDescriptor;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.treeStructure.Tree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.jruby.warbler.model.toggle.ToggleFileListModel;

public class ToggleFileListAction extends ToggleAction implements CustomComponentAction {
    /**
     * Source of the selection; it is repainted after the model changes.
     */
    private final Tree tree;
    private final ToggleFileListModel model;

    public ToggleFileListAction(@NotNull final Tree tree,
                                @NotNull final ToggleFileListModel model,
                                @NotNull final String text,
                                @NotNull final Icon icon) {
        super();
        this.tree = tree;
        this.model = model;

        // The template presentation supplies the text and icon drawn by the custom button.
        getTemplatePresentation().setText(text);
        getTemplatePresentation().setIcon(icon);
    }

    @NotNull
    protected List<VirtualFile> getSelectedFiles() {
        final List<VirtualFile> result = new ArrayList<>();

        final TreePath[] selectionPaths = tree.getSelectionPaths();
        if (selectionPaths != null) {
            for (final TreePath treePath : selectionPaths) {
                // Assumes every tree node is a DefaultMutableTreeNode; any other node type would
                // throw ClassCastException.
                final DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();
                final Object nodeDescriptor = node.getUserObject();
                // Nodes whose user object is not a file descriptor add nothing to the list.
                if (nodeDescriptor instanceof FileNodeDescriptor) {
                    result.add(((FileNodeDescriptor) nodeDescriptor).getElement().getFile());
                }
            }
        }

        return result;
    }

    @Override
    public boolean isSelected(@NotNull final AnActionEvent e) {
        boolean result = false;

        final List<VirtualFile> selectedFiles = getSelectedFiles();
        if (selectedFiles.size() > 0) {
            // Only the first file decides the state: with a in the model and b not, selecting [a,
            // b] shows the toggle as on, and clicking it removes both.
            result = model.contains(selectedFiles.get(0));

        }

        return result;
    }

    @Override
    public void setSelected(@NotNull final AnActionEvent e, final boolean state) {
        final List<VirtualFile> selectedFiles = getSelectedFiles();
        // An empty selection changes nothing and skips the repaint.
        if (selectedFiles.size() > 0) {
            for (final VirtualFile selectedFile : selectedFiles) {
                if (state) {
                    model.addFile(selectedFile);
                }
                else {
                    model.removeFile(selectedFile);
                }
            }

            // Redraws the tree so its nodes reflect the updated model.
            tree.repaint();
        }
    }

    @Override
    public void update(@NotNull final AnActionEvent e) {
        super.update(e);

        final Presentation presentation = e.getPresentation();

        boolean enabled = true;

        final List<VirtualFile> selectedFiles = getSelectedFiles();
        // With nothing selected the action is disabled, and the loop below has no files to check.
        if (selectedFiles.size() == 0) {
            enabled = false;
        }

        for (final VirtualFile file : selectedFiles) {
            // Descriptors may yield a null file; such entries do not affect enablement.
            if (file == null) {
                continue;
            }

            if (file.isDirectory()) {
                // The &= keeps enabled false once any entry is rejected, and the break below ends
                // the check at that point.
                enabled &= model.isAllowDirectory();
            }
            else {
                enabled &= model.isAllowFile();
            }

            if (!enabled) {
                break;
            }
        }

        presentation.setEnabled(enabled);
    }

    @NotNull
    @Override
    public JComponent createCustomComponent(@NotNull final Presentation presentation,
                                            @NotNull final String place) {
        // Draws the action as a button that shows its text, not only its icon.
        return new ActionButtonWithText(this, presentation, place, ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE);
    }
}
