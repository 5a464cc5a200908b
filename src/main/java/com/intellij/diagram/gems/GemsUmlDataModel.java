/*
 * Builds the nodes of a gem diagram from the top-level Ruby classes in the app/models folders of
 * one gem and of the gems it depends on within the module. refreshDataModel clears the
 * gem-to-classes map, the class list and the nodes. It then calls init to refill the map and
 * flatten it into the class list, and wraps each class that is still valid in a RailsUmlNode, so
 * nodes exist only after a refresh. Any PSI change in the project counts as a change of this
 * model.
 */
package com.intellij.diagram.gems;

import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.rails.RailsUmlNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiModificationTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

public class GemsUmlDataModel extends DiagramDataModel<RClass> {
  private final List<RClass> myClasses = new ArrayList<>();
  /**
   * Holds one entry for each gem whose models folder has at least one Ruby file, mapped to the
   * top-level classes declared in those files.
   */
  private final Map<GemInfo, Set<RClass>> myGems2ModelFiles = new HashMap<>();
  private final GemInfo myGem;
  private final Set<DiagramNode<RClass>> myNodes = new HashSet<>();
  private final Collection<DiagramEdge<RClass>> myEdges = new HashSet<>();
  private final Module myModule;
  private final Project myProject;

  public GemsUmlDataModel(Module module, GemInfo gem) {
    super(module.getProject(), GemsUmlDiagramProvider.getInstance());
    myGem = gem;
    myModule = module;
    myProject = module.getProject();
  }

  /**
   * Fills the map first for the diagram's own gem and then for each dependency found among the
   * module's gems, and finally flattens it. This relies on refreshDataModel having cleared the map
   * and the list first. Example: two model classes in the gem plus one in a dependency give three
   * entries in myClasses.
   */
  private void init() {
    GemsUmlUtil.addRelationInGemModelsMap(myGems2ModelFiles, myGem, myProject);

    Set<GemInfo> allGems = GemManager.getAllGems(myModule);
    Set<GemInfo> dependentGems = GemsUmlUtil.getDependentGems(myGem, allGems);
    for (GemInfo gem : dependentGems) {
      GemsUmlUtil.addRelationInGemModelsMap(myGems2ModelFiles, gem, myProject);
    }
    for (GemInfo gem : myGems2ModelFiles.keySet()) {
      myClasses.addAll(myGems2ModelFiles.get(gem));
    }
  }

  @Override
  @NotNull
  public Collection<DiagramNode<RClass>> getNodes() {
    return myNodes;
  }

  @NotNull
  @Override
  public Collection<DiagramEdge<RClass>> getEdges() {
    return myEdges;
  }

  @NotNull
  @Override
  public String getNodeName(DiagramNode<RClass> n) {
    final String name = n.getTooltip();
    // A node without a tooltip gets an empty name instead of null, which keeps the @NotNull
    // contract.
    return name != null ? name : new String();
  }

  @Override
  public DiagramNode<RClass> addElement(RClass element) {
    return null;
  }

  @Override
  public void refreshDataModel() {
    myGems2ModelFiles.clear();
    myClasses.clear();
    myNodes.clear();
    init();
    // An explicit iterator lets invalidated classes be removed from the list in the same pass that
    // builds the nodes.
    for (Iterator<RClass> iterator = myClasses.iterator(); iterator.hasNext(); ) {
      RClass next = iterator.next();
      if (next.isValid()) {
        // Nodes live in a set, so a class listed twice only adds duplicates if RailsUmlNode lacks
        // value equality.
        myNodes.add(new RailsUmlNode(next));
      } else {
        iterator.remove();
      }
    }
  }

  @Override
  public void dispose() {

  }

  @NotNull
  @Override
  public ModificationTracker getModificationTracker() {
    return PsiManager.getInstance(getProject()).getModificationTracker();
  }

}
