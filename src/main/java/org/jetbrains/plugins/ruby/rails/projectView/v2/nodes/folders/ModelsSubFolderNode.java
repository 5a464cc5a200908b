package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.ActiveRecordModel;
import org.jetbrains.plugins.ruby.rails.projectView.v2.PreselectGeneratorCondition;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.ActiveRecordModelClassNode;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

/**
 * Folder node for the models directory and every directory nested in it, all carrying the
 * "MODELS_SUBTREE" mark. Nested directories recurse into this same class. Ruby classes that
 * ActiveRecordModel.fromClass recognizes become model class nodes, and all others fall back to the
 * inherited class node. New-item actions on any of these folders preselect the "model" or
 * "rspec_model" generator.
 */
public class ModelsSubFolderNode extends AbstractFolderNode {

    public ModelsSubFolderNode(@NotNull Module module, @NotNull VirtualFile directory, ViewSettings viewSettings) {
        super(module, directory, "MODELS_SUBTREE", viewSettings);
    }

    @Override
    protected AbstractFolderNode createFolderNode(@NotNull Module module, @NotNull VirtualFile directory) {
        // Recursion keeps every depth of the models tree under the same model-aware class handling
        // and generator preselection.
        return new ModelsSubFolderNode(module, directory, getSettings());
    }

    @Override
    public Condition<AnAction> getPreselectNewActionCondition() {
        return new PreselectGeneratorCondition("model", "rspec_model");
    }

    @Override
    protected AbstractTreeNode createClassNode(RClass rClass) {
        // A null result means the class is not an ActiveRecord model, so it falls through to the
        // generic class node below.
        final ActiveRecordModel activeRecordModel = ActiveRecordModel.fromClass(rClass);
        if (activeRecordModel != null){
            return new ActiveRecordModelClassNode(getModule(), activeRecordModel, getSettings());
        }
        return super.createClassNode(rClass);
    }
}
