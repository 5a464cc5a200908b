/*
 * Builds the gem dependency graph for one module. refreshDataModel clears all state, loads the
 * module's gems and wraps each one in a node. It then adds a root node for the module and one node
 * per Bundler environment, and draws edges from each gem to the gems it depends on and from the
 * root or an environment node to gems. The node and edge collections are fields rebuilt from
 * scratch on every refresh, so getNodes and getEdges reflect only the most recent refresh.
 */
package com.intellij.diagram.gem.dependency;

import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.PsiManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.gem.util.GemEnvironment;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class GemDependencyDataModel extends DiagramDataModel<GemInfo> {

  private final Module myModule;
  /**
   * Gems loaded by init; dependencies are resolved against this set through GemSearchUtil.findGem.
   */
  private final Set<GemInfo> myGems = new HashSet<GemInfo>();
  private final Set<DiagramNode<GemInfo>> myGemNodes= new HashSet<DiagramNode<GemInfo>>();
  /**
   * Gems that some other gem depends on; only the no-environment fillEdges fills it, to keep those
   * gems from being linked directly to the root.
   */
  private final Set<DiagramNode<GemInfo>> myDependentGemNodes= new HashSet<DiagramNode<GemInfo>>();
  /**
   * Everything getNodes returns: the gem nodes plus the module root and environment nodes.
   */
  private final Set<DiagramNode<GemInfo>> myNodes = new HashSet<DiagramNode<GemInfo>>();
  private final Collection<DiagramEdge<GemInfo>> myEdges = new HashSet<DiagramEdge<GemInfo>>();

  public GemDependencyDataModel(@NotNull final Project project, @NotNull final Module module) {
    super(project, GemDependencyDiagramProvider.getInstance());
    myModule = module;
  }


  @NotNull
  @Override
  public Collection<? extends DiagramNode<GemInfo>> getNodes() {
    return myNodes;
  }

  @NotNull
  @Override
  public Collection<? extends DiagramEdge<GemInfo>> getEdges() {
    return myEdges;
  }

  @NotNull
  @Override
  public String getNodeName(final DiagramNode<GemInfo> node) {
    // For a GemDependencyNode the tooltip is the gem name; a null tooltip becomes an empty string
    // to keep the NotNull contract.
    final String tooltip = node.getTooltip();
    return tooltip != null ? tooltip : "";
  }


  @Nullable
  @Override
  public DiagramNode<GemInfo> addElement(final GemInfo gem) {
    // we don't add elements to the model
    return null;
  }

  @Override
  public void refreshDataModel() {
    // init clears every collection before reloading gems, so repeated refreshes do not pile up old
    // nodes or edges.
    init();
    for (GemInfo gem : myGems) {
      // Null entries in the gem list are skipped and get no node.
      if (gem != null) {
        final DiagramNode<GemInfo> node = new GemDependencyNode(gem);
        myGemNodes.add(node);
      }
    }

    myNodes.addAll(myGemNodes);
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(myModule);
    // Root node named after the module; being a DummyGemInfo gives it the Ruby icon instead of the
    // gem icon.
    final GemDependencyNode defaultNode = new GemDependencyNode(new DummyGemInfo(myModule.getName(), sdk, myModule));
    myNodes.add(defaultNode);
    // No edge links the root to an environment node; environments only gain edges to the gems they
    // list.
    final Set<GemEnvironment> gemEnvironments = BundlerUtil.getGemEnvironments(myModule);
    if (!gemEnvironments.isEmpty()){
      for (GemEnvironment environment : gemEnvironments){
        final GemDependencyNode envNode = new GemDependencyNode(new DummyGemInfo(environment.getName(), sdk, myModule));
        myNodes.add(envNode);
        fillEdges(defaultNode, environment, envNode);
      }
    } else {
      fillEdges(defaultNode);
    }
  }


  /**
   * Without environments, every gem gets an edge to each dependency that resolves to a loaded gem
   * node, and those targets are recorded. The root then links only to gems nothing else depends
   * on. For example, if gem a depends on gem b, the edges are a→b and root→a, but not root→b.
   */
  private void fillEdges(GemDependencyNode defaultNode) {
    for (DiagramNode<GemInfo> node : myGemNodes) {
      final GemInfo gemInfo = node.getIdentifyingElement();
      for (GemDependency gemDependency : gemInfo.getDependencies()) {
        // findNodeByGem returns null when the dependency has no matching loaded gem node, so
        // unresolved dependencies simply get no edge.
        final DiagramNode<GemInfo> dependentNode = findNodeByGem(GemSearchUtil.findGem(myGems, gemDependency));
        if (dependentNode != null) {
          myDependentGemNodes.add(dependentNode);
          final GemDependencyUmlEdge dependencyEdge = new GemDependencyUmlEdge(node, dependentNode, new GemDependencyRelationShip(""));
          myEdges.add(dependencyEdge);
        }
      }
    }
    for (DiagramNode<GemInfo> node : myGemNodes) {
      // Relies on the first loop having finished filling myDependentGemNodes for all gems.
      if (myDependentGemNodes.contains(node)) continue;
      final GemDependencyUmlEdge gemDependencyEdge = new GemDependencyUmlEdge(defaultNode, node, new GemDependencyRelationShip(""));
      myEdges.add(gemDependencyEdge);
    }
  }

  /**
   * Called once per environment. It repeats the dependency edges, then links each gem from envNode
   * if the environment lists its name, or from the root otherwise. With environments A and B and a
   * gem listed only in A, A's pass adds envA→gem and B's pass adds root→gem.
   */
  private void fillEdges(GemDependencyNode defaultNode, GemEnvironment environment, GemDependencyNode envNode) {
    for (DiagramNode<GemInfo> node : myGemNodes) {
      final GemInfo gemInfo = node.getIdentifyingElement();
      for (GemDependency gemDependency : gemInfo.getDependencies()) {
        final DiagramNode<GemInfo> dependentNode = findNodeByGem(GemSearchUtil.findGem(myGems, gemDependency));
        if (dependentNode != null) {
          final GemDependencyUmlEdge dependencyEdge = new GemDependencyUmlEdge(node, dependentNode, new GemDependencyRelationShip(""));
          myEdges.add(dependencyEdge);
        }
      }
      List<String> gems = environment.getGems();
      final String name = gemInfo.getName();
      // The gem is matched by exact name against the environment's gem list.
      if (gems.contains(name)) {

        final GemDependencyUmlEdge umlEdge = new GemDependencyUmlEdge(envNode, node, new GemDependencyRelationShip(""));
        myEdges.add(umlEdge);
      } else {
        final GemDependencyUmlEdge gemDependencyEdge = new GemDependencyUmlEdge(defaultNode, node, new GemDependencyRelationShip(""));
        myEdges.add(gemDependencyEdge);
      }
    }
  }

  /**
   * The order matters: clear first, then reload the module's gems from GemManager.
   */
  private void init() {
    cleanUp();
    myGems.addAll(GemManager.getAllGems(myModule));
  }

  private void cleanUp() {
    myGems.clear();
    myNodes.clear();
    myEdges.clear();
    myGemNodes.clear();
    myDependentGemNodes.clear();
  }

  @Override
  public void removeNode(final DiagramNode<GemInfo> node) {
    //don't allow to remove nodes
  }

  @NotNull
  @Override
  public ModificationTracker getModificationTracker() {
    // Ties the model's freshness to the project's PSI modification count.
    return PsiManager.getInstance(getProject()).getModificationTracker();
  }

  @Override
  public void dispose() {
  }

  @Nullable
  private DiagramNode<GemInfo> findNodeByGem(@Nullable GemInfo gemInfo) {
    if (gemInfo == null) return null;
    for (DiagramNode<GemInfo> node : myGemNodes) {
      // Linear scan of the gem nodes using GemInfo.equals, so matching follows how GemInfo defines
      // equality.
      if (node.getIdentifyingElement().equals(gemInfo)) {
        return node;
      }
    }
    return null;
  }

}
