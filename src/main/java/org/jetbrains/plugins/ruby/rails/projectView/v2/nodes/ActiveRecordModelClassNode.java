/*
 * Project-view node for an ActiveRecord model class. Its children are DB field nodes taken from
 * migrations, then association-call nodes, then ClassNode's own children. It also claims the
 * migrations and db root directories, plus any file holding a field's last declaration or an
 * association call. Problem marking through contains therefore covers those files. validate drops
 * the node once its class no longer resolves to a model.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.icons.AllIcons;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.associations.AssociationsUtil;
import org.jetbrains.plugins.ruby.rails.codeInsight.callTypes.AssociationCallType;
import org.jetbrains.plugins.ruby.rails.migrations.MigrationField;
import org.jetbrains.plugins.ruby.rails.model.ActiveRecordModel;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * Model class node
 */
public class ActiveRecordModelClassNode extends ClassNode {

  @NotNull
  @Override
  protected String getNamePrefix() {
    return "Rails Model";
  }

  @Override
  protected void buildChildren(@NotNull List<? super AbstractTreeNode> children, @NotNull List<? super TextRange> nestedEntitiesRanges) {
    ViewSettings viewSettings = getSettings();
    RClass rClass = extractNotNullPsiFromValue();
    Module module = getModule();
    // Field nodes need a valid migrations root, but association nodes are added whether or not it
    // exists.
    final VirtualFile migrationRoot = RailsUtil.getMigrationsRoot(module);
    if (migrationRoot != null && migrationRoot.isValid()) {
      ActiveRecordModel model = ActiveRecordModel.fromClass(rClass);
      // Relies on validate having confirmed that the class is still a model.
      assert model != null;
      String modelName = model.getName();
      Collection<MigrationField> dbFields = model.getDBFields();
      if (dbFields != null) {
        for (MigrationField field : dbFields) {
          // A field with no declarations is skipped, since there is nothing for its node to point
          // at.
          if (field.getDeclarations().size() > 0) {
            DBFieldNode dbFieldNode = new DBFieldNode(module, modelName, field, viewSettings);
            children.add(dbFieldNode);
            // Each field's range is collected and handed to ClassNode.buildChildren along with the
            // children list.
            nestedEntitiesRanges.add(dbFieldNode.getTextRange());
          }
        }
      }
    }
    for (RCall association : getAssociations(rClass)) {
      children.add(new DBAssociationNode(module, association, viewSettings));
      nestedEntitiesRanges.add(association.getTextRange());
    }

    // The superclass runs last, so its children are appended after the field and association
    // nodes.
    super.buildChildren(children, nestedEntitiesRanges);
  }

  @Override
  public boolean canRepresent(Object element) {
    // Besides the class itself, the node reports that it can represent the module's migrations
    // root and db root directories.
    return super.canRepresent(element) || Comparing.equal(RailsUtil.getMigrationsRoot(getModule()), element) || Comparing.equal(RailsUtil.getDbRoot(getModule()), element);
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    if (super.contains(file)) return true;
    final RClass rClass = extractPsiFromValue();
    final ActiveRecordModel model = ActiveRecordModel.fromClass(rClass);
    if (model != null) {
      Collection<MigrationField> dbFields = model.getDBFields();
      if (dbFields!= null) {
        for (MigrationField field : dbFields) {
          final List<PsiElement> declarations = field.getDeclarations();
          if (!declarations.isEmpty()) {
            // Only the file of the last declaration is compared. For a field declared in migration
            // A and changed in B, with B last in the list, only B matches.
            final PsiElement lastE = declarations.get(declarations.size() - 1);
            final PsiFile migrationFile = lastE.getContainingFile();
            if (migrationFile != null && Comparing.equal(migrationFile.getVirtualFile(), file)) return true;
          }
        }
      }
      // Association files are checked only when the class resolves to a model.
      for (RCall callType : getAssociations(rClass)) {
        final PsiFile dbFile = callType.getContainingFile();
        if (dbFile != null && Comparing.equal(dbFile.getVirtualFile(), file)) return true;
      }
    }
    return false;
  }

  @Override
  protected void updateImpl(@NotNull PresentationData data) {
    super.updateImpl(data);
    data.setIcon(AllIcons.Nodes.ModelClass);
  }

  @NotNull
  @Override
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    RailsNodeDescriptor.SortInfo sortInformation = RailsNodeDescriptor.SortInfo.MODEL_CLASS;

    return sortInformation;
  }

  @Override
  public boolean validate() {
    if (!super.validate()) {
      return false;
    }
    RClass rClass = extractPsiFromValue();
    assert rClass != null;
    if (ActiveRecordModel.fromClass(rClass) == null) {
      // Once the class stops being a model, the value is cleared so the check below reports the
      // node invalid. Any later getNotNullValue call then throws.
      setValue(null);
    }
    return getValue() != null;
  }

  @Override
  public boolean isAlwaysShowPlus() {
    // The expand marker shows without computing children first.
    return true;
  }

  @Nullable
  @Override
  public String getNodeTypeName() {
    return "model";
  }

  @NotNull
  private static List<RCall> getAssociations(@NotNull RClass model) {
    // mapNotNull drops the null results, keeping only association calls whose association name
    // resolves.
    return ContainerUtil.mapNotNull(model.getStructureElements(), (RPsiStructureElement element) -> {
      if (AssociationsUtil.isAssociationCall(element) && AssociationCallType.getName((RPossibleCall)element) != null) {
        return (RCall)element;
      }
      return null;
    });
  }

  public ActiveRecordModelClassNode(@NotNull Module module, @NotNull ActiveRecordModel model, ViewSettings veiwSettings) {
    // The model's RClass becomes the node element, tagged with a fixed location mark.
    super(module, model.getRClass(), "AR_MODELCLASS_IN_MODELS_SUBTREE", veiwSettings);
  }
}
