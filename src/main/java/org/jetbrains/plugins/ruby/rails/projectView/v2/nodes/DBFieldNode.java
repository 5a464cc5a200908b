/*
 * Shows one migration column as a leaf node labelled "name: type", with the label taken from the
 * MigrationField rather than from PSI. The node id pairs the field's last declaration with the
 * table and field name, and the node cannot be deleted.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.RailsIcons;
import org.jetbrains.plugins.ruby.rails.migrations.MigrationField;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;

public class DBFieldNode extends RailsPsiElementNode<PsiElement> {
  /**
   * Source of the label text for both the presentation and the test output.
   */
  private final MigrationField myField;

  public DBFieldNode(@NotNull final Module module,
                     @NotNull String tableName,
                     @NotNull MigrationField field,
                     ViewSettings settings) {
    super(module, settings, createDBFieldNodeId(tableName, field));
    myField = field;
  }

  protected void buildChildren(@NotNull List<? super AbstractTreeNode> children,
                               @NotNull List<? super TextRange> nestedEntitiesRanges) {
  }

  public String getTestPresentation() {
    return myField.getName() + ": " + myField.getDataType();
  }

  protected void updateImpl(@NotNull PresentationData data) {
    data.setPresentableText(myField.getName() + ": " + myField.getDataType());
    data.setIcon(RailsIcons.EXPLICIT_ICON_DB_FIELD);
  }



  /**
   * Uses the last of the field's declarations as the node's element; the assert requires at least
   * one. Example: table users and field email give the key "MODELS_SUBTREE: users.email".
   */
  private static NodeId<PsiElement> createDBFieldNodeId(String tableName, MigrationField field) {
    List<PsiElement> declarations = field.getDeclarations();
    int i = declarations.size();
    assert i > 0;
    PsiElement node = declarations.get(i-1);
    return new NodeId<PsiElement>(node, "MODELS_SUBTREE: " + tableName + "." + field.getName());
  }

  @NotNull
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return RailsNodeDescriptor.SortInfo.DB_FIELD;
  }

  /**
   * Column nodes are never deletable from the view.
   */
  public boolean canDelete() {
    return false;
  }


}
