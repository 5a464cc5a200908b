/*
 * Keeps the data behind a Ruby class diagram: a list of containers to show, from which
 * refreshDataModel rebuilds the node set and the inheritance, include and extend edges. The
 * constructor seeds that list with the starting container and its superclasses and modules, but
 * only when the container resolves to a class or module symbol; addElement and removeNode then
 * grow and shrink it. Nodes are matched by fully qualified name with nesting rather than by object
 * identity, so lookups go through symbol resolution. Nodes and edges are filled only by
 * refreshDataModel, so getNodes and getEdges reflect the last refresh.
 */
package com.intellij.diagram.ruby;

import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiModificationTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class RubyDiagramModel extends DiagramDataModel<RContainer> {

  /**
   * Cleared and rebuilt on every refresh; nothing else adds edges.
   */
  private final Collection<DiagramEdge<RContainer>> myEdges = new HashSet<>();
  private final HashSet<DiagramNode<RContainer>> myNodes = new HashSet<>();

  /**
   * Governs what the next refresh draws; it may hold invalidated PSI elements until that refresh
   * drops them.
   */
  private final List<RContainer> myContainers = new ArrayList<>();

  public RubyDiagramModel(Project project, RContainer container) {
    super(project, RubyDiagramProvider.getInstance());
    init(container);
  }

  private void init(RContainer container) {
    // A container without a class or module symbol leaves the list empty, so the diagram starts
    // blank.
    Symbol containerSymbol = SymbolUtil.getSymbolByContainer(container);
    if (!(containerSymbol instanceof ClassModuleSymbol)) {
      return;
    }
    // The starting container goes first, followed by the ancestors generated for it.
    List<RContainer> containers = RubyUmlUtil.generateSuperClassesAndModules(container);
    myContainers.add(container);
    myContainers.addAll(containers);
  }

  @Override
  @NotNull
  public Collection<DiagramNode<RContainer>> getNodes() {
    return myNodes;
  }

  @Override
  @NotNull
  public Collection<DiagramEdge<RContainer>> getEdges() {
    return myEdges;
  }

  @Override
  @NotNull
  public String getNodeName(final DiagramNode<RContainer> n) {
    return n.getIdentifyingElement().getName();
  }

  /**
   * Rejects anything that is not a class or module, and anything whose name already matches a
   * node, by returning null. Otherwise the element is recorded in myContainers and a new node is
   * returned, but myNodes only gains it on the next refresh.
   */
  @Override
  public DiagramNode<RContainer> addElement(RContainer element) {
    if (!(element instanceof RClass || element instanceof RModule)) {
      return null;
    }
    if (isAlreadyDrawn(element)) {
      return null;
    }
    else {
      myContainers.add(element);
      return new RubyDiagramNode(element);
    }
  }

  /**
   * Compares fully qualified names with nesting against myNodes, so it sees only what the last
   * refresh built. A pair where either symbol fails to resolve never counts as a match, and a null
   * element is never a duplicate.
   */
  private boolean isAlreadyDrawn(RContainer element) {
    if (null != element) {
      FQN elementFQN = null;
      Symbol elementSymbol = SymbolUtil.getSymbolByContainer(element);
      if (elementSymbol != null) {
        elementFQN = elementSymbol.getFQNWithNesting();
      }
      for (DiagramNode<RContainer> diagramNode : myNodes) {
        RContainer container = diagramNode.getIdentifyingElement();
        Symbol nodeSymbol = SymbolUtil.getSymbolByContainer(container);
        FQN nodeFQN = null;
        if (nodeSymbol != null) {
          nodeFQN = nodeSymbol.getFQNWithNesting();
        }
        if (elementFQN != null && nodeFQN != null) {
          if (elementFQN.equals(nodeFQN)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  @Override
  public void removeNode(DiagramNode<RContainer> node) {
    removeElement(node.getIdentifyingElement());
  }

  /**
   * Finds the node by qualified name, drops every edge that starts or ends at it, then removes the
   * node and the container. If no node matches, the edges are left alone, while remove is still
   * called on both collections.
   */
  private void removeElement(RContainer container) {
    DiagramNode node = findNode(container);
    if (node != null) {
      // delete edges
      Collection<DiagramEdge> selected = new ArrayList<>();
      for (DiagramEdge edge : myEdges) {
        if (edge.getTarget().equals(node) || edge.getSource().equals(node)) {
          selected.add(edge);
        }
      }
      myEdges.removeAll(selected);
    }
    myNodes.remove(node);
    myContainers.remove(container);
  }

  @Nullable
  private DiagramNode findNode(RContainer container) {
    Symbol containerSymbol = SymbolUtil.getSymbolByContainer(container);
    if (containerSymbol != null) {
      FQN containerFQN = containerSymbol.getFQNWithNesting();
      for (DiagramNode<RContainer> element : myNodes) {
        FQN nodeFQN = RubyUmlUtil.getNodeFQN(element);
        if (containerFQN.equals(nodeFQN)) {
          return element;
        }
      }
    }
    return null;
  }

  @Override
  public void refreshDataModel() {
    // clear previous data
    myNodes.clear();
    myEdges.clear();

    // An explicit iterator is used so that null or invalidated containers can be removed from the
    // list during the same pass that creates nodes.
    Iterator<RContainer> itr = myContainers.iterator();
    while (itr.hasNext()) {
      RContainer container = itr.next();
      if (container != null && container.isValid()) {
        myNodes.add(new RubyDiagramNode(container));
      }
      else {
        itr.remove();
      }
    }

    // Edges are built in a second pass because lookups for a superclass or includer need the full
    // node set from the first pass.
    for (DiagramNode<RContainer> node : myNodes) {
      RContainer container = node.getIdentifyingElement();
      RContainer superClass = RubyUmlUtil.getSuperClass(container);

      if (container instanceof RClass) {
        // Walks up the superclass chain and links to the nearest ancestor that is on the diagram,
        // skipping any that are not. For example, with C < B < A and only C and A drawn, the
        // result is a single edge C to A. findNode returns null for an absent ancestor, and
        // contains(null) is false, so the walk goes on.
        while (superClass != null) {
          if (myNodes.contains(findNode(superClass))) {
            RubyUmlEdge edge = new RubyUmlEdge(node, findNode(superClass), RubyUmlRelationships.INHERITS);
            myEdges.add(edge);
            break;
          }
          else {
            superClass = RubyUmlUtil.getSuperClass(superClass);
          }
        }
      }
      if (container instanceof RModule) {
        // Every node, the module's own node included, is checked for include and extend lists that
        // contain this module; edges point from the includer or extender to the module, and a
        // container that does both gets two edges.
        for (DiagramNode<RContainer> node2 : myNodes) {
          RContainer container2 = node2.getIdentifyingElement();
          List<RContainer> includedContainers = RubyUmlUtil.generateIncludeContainers(container2);
          List<RContainer> extendContainers = RubyUmlUtil.generateExtendContainers(container2);
          if (includedContainers.contains(container)) {
            RubyUmlEdge edge = new RubyUmlEdge(node2, node, RubyUmlRelationships.INCLUDE);
            myEdges.add(edge);
          }
          if (extendContainers.contains(container)) {
            RubyUmlEdge edge = new RubyUmlEdge(node2, node, RubyUmlRelationships.EXTEND);
            myEdges.add(edge);
          }
        }
      }
    }
  }

  @Override
  @NotNull
  public ModificationTracker getModificationTracker() {
    // The model counts as stale whenever the project's PSI modification count changes.
    return PsiManager.getInstance(getProject()).getModificationTracker();
  }

  @Override
  public void dispose() {
  }
}
