package org.jetbrains.plugins.ruby.testing.rspec.structure;

import com.intellij.ide.structureView.StructureView;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.ide.structureView.newStructureView.TreeActionsOwner;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

/**
 * The builder that creates a tree-like (with folders and nodes) structure view.
 */
public class RSpecStructureViewBuilder extends TreeBasedStructureViewBuilder {

    /**
     * PSI file root node which structure is displayed in rendered StructureViewComponent.
     */
    private final RFile myFile;

    /**
     * Constructs a structure view builder with a given PSI file as view tree root element.
     *
     * @param psiFile a PSI file which is a view tree root.
     */
    public RSpecStructureViewBuilder(@NotNull final RFile psiFile) {
        myFile = psiFile;
    }

    @NotNull
    @Override
    public StructureViewModel createStructureViewModel(@Nullable Editor editor) {
        return new RSpecStructureViewModel(myFile, editor);
    }

    /**
     * The base class builds the view first. The owner of the tree actions is only known
     * afterwards, so it is linked to the model here.
     */
    @Override
    public @NotNull StructureView createStructureView(final FileEditor fileEditor, @NotNull final Project project) {
        StructureView structureView = super.createStructureView(fileEditor, project);

        // Plug-in mode support
        if (structureView instanceof TreeActionsOwner) {
            StructureViewModel structureViewModel = structureView.getTreeModel();
            TreeActionsOwner owner = (TreeActionsOwner) structureView;
            // The model needs the owner to read the list-view toggle. Without this link,
            // isListViewEnabled always reports false and the tree mode is shown.
            if (structureViewModel instanceof RSpecStructureViewModel) {
                ((RSpecStructureViewModel) structureViewModel).setTreeActionsOwner(owner);
            }
            // re-applies the current state of the list view grouper action
            owner.setActionActive(RSpecStructureViewModel.LIST_VIEW_GROUPER,
                    owner.isActionActive(RSpecStructureViewModel.LIST_VIEW_GROUPER));
        }
        return structureView;
    }
}
