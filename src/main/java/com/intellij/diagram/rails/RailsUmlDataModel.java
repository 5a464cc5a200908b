/*
 * Builds the Rails association diagram's nodes and edges from the model classes that
 * AssociationManager reports for one module. refreshDataModel refreshes the manager, reloads the
 * class list, drops invalid classes, and creates a node for each class the user has not removed.
 * It then asks the manager about every ordered pair of nodes and adds one edge per relationship,
 * anchoring each end to the node item whose property name equals the association name. addElement
 * and removeNode keep myRemovedNodes up to date so that removals persist across refreshes. Lookups
 * of existing nodes compare classes by their nested FQN.
 */
package com.intellij.diagram.rails;

import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.rails.associations.AssociationManager;
import com.intellij.diagram.rails.associations.AssociationProperty;
import com.intellij.diagram.rails.associations.AssociationRelationship;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.associations.Association;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class RailsUmlDataModel extends DiagramDataModel<RClass> {
  private final static Logger LOG = Logger.getInstance("#org.jetbrains.plugins.ruby.rails.db.associationsEditor.model.AssociationDataModel");

  private final Module myModule;
  /**
   * Replaced with a fresh copy on each refresh by init; refreshDataModel then removes invalid
   * classes from it.
   */
  private List<RClass> myClasses = new ArrayList<RClass>();
  /**
   * Cleared and rebuilt by refreshDataModel and returned live by getNodes, so callers see later
   * changes.
   */
  private final Set<DiagramNode<RClass>> myNodes = new HashSet<DiagramNode<RClass>>();
  // nodes the user removed from the diagram; skipped on refresh
  private final Set<DiagramNode<RClass>> myRemovedNodes = new HashSet<DiagramNode<RClass>>();
  /**
   * A HashSet, so edges that are equal to each other collapse into one entry.
   */
  private final Collection<DiagramEdge<RClass>> myEdges = new HashSet<DiagramEdge<RClass>>();

  public RailsUmlDataModel(@NotNull final Module module) {
    super(module.getProject(), RailsUmlDiagramProvider.getInstance());
    myModule = module;

    // Only checks that the module is a Rails application; the RailsApp is not kept.
    final RailsApp railsApp = RailsApp.fromModule(module);
    LOG.assertTrue(railsApp != null);
  }

  @NotNull
  public Set<DiagramNode<RClass>> getNodes() {
    return myNodes;
  }

  @NotNull
  public Collection<DiagramEdge<RClass>> getEdges() {
    return myEdges;
  }

  @NotNull
  public ModificationTracker getModificationTracker() {
    // Ties the diagram's staleness to the project-wide PSI modification counter, so any PSI change
    // counts as a change here.
    return PsiManager.getInstance(getProject()).getModificationTracker();
  }

  /**
   * Copies the manager's model classes so that later removals from myClasses leave the manager's
   * collection untouched.
   */
  private void init() {
    final AssociationManager am = AssociationManager.getInstance(myModule);
    myClasses = new ArrayList<RClass>(am.getModelClasses());
  }

  @Override
  public void refreshDataModel() {
    // The manager is refreshed before init so the class list and the relationship queries below
    // reflect the current code.
    AssociationManager.getInstance(myModule).refresh();
    init();

    // Both collections are rebuilt from scratch; nothing from the previous refresh survives except
    // myRemovedNodes.
    myNodes.clear();
    myEdges.clear();
    final Iterator<RClass> iterator = myClasses.iterator();
    while (iterator.hasNext()) {
      final RClass itemClass = iterator.next();
      // Invalid classes are dropped through the iterator, which avoids a
      // ConcurrentModificationException while walking myClasses.
      if (itemClass.isValid()) {
        final RailsUmlNode node = new RailsUmlNode(itemClass);
        // Classes the user removed stay hidden even though the manager still reports them.
        if (!myRemovedNodes.contains(node)) {
          myNodes.add(node);
        }
      } else {
        iterator.remove();
      }
    }

    final AssociationManager am = AssociationManager.getInstance(myModule);
    // Every ordered pair is queried, including a node with itself, so self-associations can appear
    // and A,B is asked both ways; with 3 nodes that is 9 getRelationships calls.
    for (DiagramNode<RClass> node1 : myNodes) {
      for (DiagramNode<RClass> node2 : myNodes) {
        final List<AssociationRelationship> relationships =
          am.getRelationships(node1.getIdentifyingElement(), node2.getIdentifyingElement());
        if (!relationships.isEmpty()) {
          for (AssociationRelationship relationship : relationships) {
            final Association asscc = relationship.getAssociation();
            final Association aRevs = relationship.getReverseAssociation();
            // One edge is made per relationship, so two nodes with several relationships get
            // several edges.
            final RailsUmlEdge association = new RailsUmlEdge(node1, node2, asscc, aRevs);
            myEdges.add(association);
            // The source anchor is the node1 item that is an AssociationProperty named like the
            // association; if several match, the last one wins, and if none match, no anchor is
            // set.
            if (asscc != null) {
              final Object[] itemNode1 = getProvider().getElementManager().getNodeItems(node1.getIdentifyingElement());
              for (Object obj : itemNode1) {
                if (obj instanceof AssociationProperty) {
                  final String property = ((AssociationProperty)obj).getName();
                  final String associationName = asscc.getName();
                  if (associationName.equals(property)) {
                    association.setSourceAnchor(obj);
                  }
                }
              }
            }

            // The target anchor is found the same way on node2, matching the reverse association's
            // name.
            if (aRevs != null) {
              final Object[] itemNode2 = getProvider().getElementManager().getNodeItems(node2.getIdentifyingElement());
              for (Object obj : itemNode2) {
                if (obj instanceof AssociationProperty) {
                  final String property = ((AssociationProperty)obj).getName();
                  final String reverseAssociationName = aRevs.getName();
                  if (reverseAssociationName.equals(property)) {
                    association.setTargetAnchor(obj);
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  @Override
  public DiagramNode<RClass> addElement(RClass element) {
    // Returns null when a node with the same nested FQN is already in myNodes, so no second node
    // is created for that class.
    if (isAlreadyDrawn(element)) {
      return null;
    }

    final RailsUmlNode railsUmlNode = new RailsUmlNode(element);
    // The class is taken off the removed list so the next refresh shows it again; the new node is
    // only returned here, not put into myNodes.
    myRemovedNodes.remove(railsUmlNode);
    return railsUmlNode;
  }

  /**
   * Recording the node first ensures a later refresh will not bring it back, and then the node and
   * its edges leave the current diagram.
   */
  public void removeNode(final DiagramNode<RClass> node) {
    myRemovedNodes.add(node);
    removeElement(node.getIdentifyingElement());
  }

  /**
   * Returns false for a null element; a node is only compared when both it and the element resolve
   * to a symbol, and the match is by nested FQN.
   */
  private boolean isAlreadyDrawn(@Nullable final RClass element) {
    if (element != null) {
      FQN elementFQN = null;
      final Symbol symbolElement = SymbolUtil.getSymbolByContainer(element);
      if (symbolElement != null) {
        elementFQN = symbolElement.getFQNWithNesting();
      }

      for (DiagramNode<RClass> node : myNodes) {
        final RClass nodeClass = node.getIdentifyingElement();
        final Symbol symbolNode = SymbolUtil.getSymbolByContainer(nodeClass);
        FQN nodeFQNWithNesting = null;
        if (symbolNode != null) {
          nodeFQNWithNesting = symbolNode.getFQNWithNesting();
        }
        if (elementFQN != null && nodeFQNWithNesting != null) {
          myClasses.add(element);
          if (elementFQN.equals(nodeFQNWithNesting)) {
            return true;
          }
        }
      }
    }

    return false;
  }

  private void removeElement(final RClass element) {
    final DiagramNode<RClass> foundNode = findNodeByRClass(element);
    if (foundNode != null) {
      // Matching edges are collected first and removed afterwards, because removing from myEdges
      // while iterating it would break the loop.
      final Collection<DiagramEdge> deletedEdges = new ArrayList<DiagramEdge>();
      for (DiagramEdge<RClass> myEdge : myEdges) {
        if (myEdge.getTarget().equals(foundNode) || myEdge.getSource().equals(foundNode)) {
          deletedEdges.add(myEdge);
        }
      }
      myEdges.removeAll(deletedEdges);
    }
    myNodes.remove(foundNode);
  }

  @Nullable
  private DiagramNode findNodeByRClass(final RClass element) {
    final Symbol symbolElement = SymbolUtil.getSymbolByContainer(element);
    if (symbolElement != null) {
      final FQN elementFQN = symbolElement.getFQNWithNesting();
      for (DiagramNode<RClass> node : myNodes) {
        final FQN nodeFQN = getNodeFQN(node);
        // An element whose FQN is FQN.INVALID never matches, so classes without a resolvable
        // symbol are never found.
        if (elementFQN != FQN.INVALID && elementFQN.equals(nodeFQN)) {
          return node;
        }
      }
    }
    return null;
  }

  @NotNull
  public static FQN getNodeFQN(final DiagramNode<RClass> node) {
    final RContainer identifyingElement = node.getIdentifyingElement();
    final Symbol symbolElement = SymbolUtil.getSymbolByContainer(identifyingElement);
    if (symbolElement != null) {
      return symbolElement.getFQNWithNesting();
    }
    return FQN.INVALID;
  }

  @NotNull
  public String getNodeName(final DiagramNode<RClass> node) {
    // Falls back to an empty string when the node has no tooltip, keeping the @NotNull contract.
    String tooltip = node.getTooltip();
    if (tooltip != null) {
      return tooltip;
    }
    return new String();
  }


  public DiagramEdge<RClass> createEdge(@NotNull final DiagramNode<RClass> from, @NotNull final DiagramNode<RClass> to) {
    return null;
  }

  public void dispose() {
  }
}
