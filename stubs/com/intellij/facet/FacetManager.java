// Stand-in for the host platform's com.intellij.facet.FacetManager.
package com.intellij.facet;

import com.intellij.openapi.module.Module;
import com.intellij.util.messages.Topic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A module's facets; adding or removing one is told on the project's message bus. */
public class FacetManager {
  public static final Topic<FacetManagerListener> FACETS_TOPIC = Topic.create("facet changes", FacetManagerListener.class, Topic.BroadcastDirection.TO_PARENT);

  private final Module myModule;
  private final List<Facet> myFacets = new ArrayList<>();

  public FacetManager(Module module) {
    myModule = module;
  }

  public static FacetManager getInstance(Module module) {
    return module.getService(FacetManager.class);
  }

  public synchronized Facet[] getAllFacets() {
    return myFacets.toArray(Facet.EMPTY_ARRAY);
  }

  public <F extends Facet, C extends FacetConfiguration> F addFacet(FacetType<F, C> type, String name, Facet underlying) {
    F facet = type.createFacet(myModule, name, type.createDefaultConfiguration(), underlying);
    addFacet(facet);
    return facet;
  }

  /**
   * Adds the facet to the list at once and sends the events synchronously; the platform adds
   * facets by committing a modifiable facet model instead.
   */
  public void addFacet(Facet facet) {
    FacetManagerListener publisher = myModule.getMessageBus().syncPublisher(FACETS_TOPIC);
    publisher.beforeFacetAdded(facet);
    synchronized (this) {
      myFacets.add(facet);
    }
    facet.initFacet();
    publisher.facetAdded(facet);
  }

  public void facetConfigurationChanged(Facet facet) {
    myModule.getMessageBus().syncPublisher(FACETS_TOPIC).facetConfigurationChanged(facet);
  }

  public Module getModule() {
    return myModule;
  }
}
