/*
 * Plugs Rails-specific behaviour for RClass nodes into the diagram: drag-and-drop, the default
 * layouter, an add-model action and navigation data for a selected edge. When no node and exactly
 * one edge are selected, getData resolves the edge's association call. If a valid reverse
 * association call also exists, getNavigatable wraps both calls in a navigatable that lets the
 * user pick one from a popup. Every other request falls through to the base class.
 */
package com.intellij.diagram.rails;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.Utils;
import com.intellij.diagram.actions.DiagramAddElementAction;
import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.diagram.extras.providers.DiagramDnDProvider;
import com.intellij.diagram.util.DiagramUtils;
import com.intellij.ide.util.NavigationItemListCellRenderer;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.pom.Navigatable;
import com.intellij.pom.NavigatableAdapter;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.ui.CollectionListModel;
import com.intellij.ui.components.JBList;

import java.util.List;

import javax.swing.JList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.associations.Association;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

public class RailsDiagramExtras extends DiagramExtras<RClass> {

  /**
   * Created once per extras instance, and getDnDProvider returns this same object on every call.
   */
  private final RailsUmlDnDSupport dndSupport = new RailsUmlDnDSupport();

  @Override
  public DiagramDnDProvider<RClass> getDnDProvider() {
    return dndSupport;
  }

  @Override
  public boolean useDefaultLayouter() {
    return true;
  }

  @Override
  public Object getData(@NotNull String dataId, List<DiagramNode<RClass>> nodes, DiagramBuilder builder) {
    // Edge navigation applies only when no nodes are selected; with nodes selected, the base class
    // answers every data id.
    if (nodes.isEmpty()) {
      final List<DiagramEdge> selectedEdges = DiagramUtils.getSelectedEdges(builder);
      if (CommonDataKeys.NAVIGATABLE.is(dataId) && selectedEdges.size() == 1) {
        final DiagramEdge edge = selectedEdges.get(0);
        // Like the color manager, this assumes the edge's relationship is a RailsUmlRelationship.
        RailsUmlRelationship relationship = (RailsUmlRelationship)edge.getRelationship();
        final Object fromClass = edge.getIdentifyingElement();
        final Association association = relationship.getAssociation();
        // Without an association, navigation falls back to the edge's identifying element if it is
        // Navigatable; otherwise the base class answers.
        if (association == null) {
          if (fromClass instanceof Navigatable) {
            return fromClass;
          }
        }
        else {
          final NavigatablePsiElement associationCall = association.getRCall();
          Association reverseAssociation = relationship.getReverseAssociation();
          PsiElement reverse = reverseAssociation != null? reverseAssociation.getRCall() : null;
          // Only a non-null, still-valid call is returned. If the association call is missing or
          // invalidated, the request falls through to super.getData.
          if (associationCall != null && associationCall.isValid() && associationCall instanceof NavigatablePsiElement) {
            if (reverse != null && reverse.isValid() && reverse instanceof NavigatablePsiElement) {
              // Both ends are valid, so a two-entry popup navigatable is returned; the association
              // call comes first, which makes it the preselected entry.
              return getNavigatable(builder, associationCall, (NavigatablePsiElement)reverse);
            }
            // The reverse side is missing or invalid, so navigation goes straight to the forward
            // call.
            return associationCall;
          }
        }
      }
    }
    return super.getData(dataId, nodes, builder);
  }

  @Nullable
  private static Navigatable getNavigatable(DiagramBuilder builder, Navigatable... navigatables) {
    // Zero or one argument needs no popup. From getData this method always receives two elements,
    // so it reaches the popup path.
    if (navigatables != null) {
      if (navigatables.length == 0) {
        return null;
      }
      if (navigatables.length == 1) {
        return navigatables[0];
      }
      final List<DiagramEdge> selected = DiagramUtils.getSelectedEdges(builder);
      // This holds when the call comes from getData, which has already checked that exactly one
      // edge is selected.
      assert selected != null && selected.size() == 1;
      final DiagramEdge edge = selected.get(0);
      final Graph2DView view = builder.getView();
      final DiagramNode src = edge.getSource();
      // Several targets: let the user pick one from a popup shown beneath the source node
      return new NavigatableAdapter() {
        @Override
        public void navigate(final boolean requestFocus) {
          final JList list = new JBList();
          list.setModel(new CollectionListModel(navigatables));
          list.setCellRenderer(new NavigationItemListCellRenderer());
          list.setSelectedIndex(0);
          final JBPopup popup = JBPopupFactory.getInstance().createListPopupBuilder(list).setRequestFocus(requestFocus).setItemChoosenCallback(() -> {
            final int idx = list.getSelectedIndex();
            // The chosen index is read when the callback runs, and navigation is queued with
            // invokeLater so it starts after the popup callback returns.
            ApplicationManager.getApplication().invokeLater(() -> navigatables[idx].navigate(requestFocus));
          }).createPopup();
          Utils.showPopupBeneathNode(popup, builder.getNode(src), view);
        }
      };
    }
    return null;
  }

  @Override
  public DiagramAddElementAction getAddElementHandler() {
    return new RailsAddElementAction();
  }
}
