/*
 * Shows one model association call as a leaf node, labelled with the association name and the
 * model class it resolves to. Name and type are computed together inside a safe read action and
 * feed both the test string and the tree presentation, where the type appears as the location
 * string. validate drops the value once the call is no longer recognised as an association.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;

import icons.RubyIcons;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.associations.AssociationsUtil;
import org.jetbrains.plugins.ruby.rails.codeInsight.callTypes.AssociationCallType;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class DBAssociationNode extends RailsPsiElementNode<RCall> {
  public DBAssociationNode(@NotNull final Module module, @NotNull RCall association, ViewSettings settings) {
    super(module, settings,
          new NodeId<RCall>(association, "MODELS_SUBTREE"));
  }

  protected void buildChildren(@NotNull List<? super AbstractTreeNode> children,
                               @NotNull List<? super TextRange> nestedEntitiesRanges) {
    // no child nodes
  }

  public String getTestPresentation() {
    // An invalid node has no test text. Example: an association named posts that resolves to class
    // Post gives "posts(Post)".
    if (!isValid()) return null;
    final Pair<String,String> nameAndType = getAssociationNameAndType();
    return nameAndType.getFirst() + "(" + nameAndType.getSecond() + ")";
  }

  protected void updateImpl(@NotNull PresentationData data) {
    final Pair<String,String> nameAndType = getAssociationNameAndType();
    data.setPresentableText(nameAndType.getFirst());
    data.setLocationString(nameAndType.getSecond());
    data.setIcon(RubyIcons.Rails.ProjectView.AssocColumn);
  }

  private Pair<String,String> getAssociationNameAndType() {
    // Runs through runSafeReadActionOrCancel because reading and resolving the PSI call needs a
    // read action.
    return RailsNodeDescriptor.runSafeReadActionOrCancel(new Computable<Pair<String, String>>() {
      public Pair<String, String> compute() {
        final RCall association = extractNotNullPsiFromValue();
        final String name = AssociationCallType.getName(association);
        final RClass type = AssociationsUtil.resolveToModel(association);
        // An association whose model cannot be resolved shows "<unknown>" as its type.
        return Pair.create(name, type != null ? type.getName() : "<unknown>");
      }
    });
  }

  @NotNull
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return RailsNodeDescriptor.SortInfo.DB_ASSOCIATION;
  }

  public boolean validate() {
    if (!super.validate()){
      return false;
    }
    // Clearing the value makes the check below return false, so the node reports itself invalid.
    if (!AssociationsUtil.isAssociationCall(extractPsiFromValue())) {
      setValue(null);
    }
    return getValue() != null;
  }

}
