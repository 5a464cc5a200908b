// Stand-in for the host platform's com.intellij.facet.Facet.
package com.intellij.facet;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.UserDataHolderBase;

/** A framework's settings attached to a module. */
public class Facet<C extends FacetConfiguration> extends UserDataHolderBase implements Disposable {
  public static final Facet[] EMPTY_ARRAY = new Facet[0];

  private final FacetType myFacetType;
  private final Module myModule;
  private final C myConfiguration;
  private final Facet myUnderlyingFacet;
  private String myName;
  private boolean myDisposed;

  public Facet(FacetType facetType, Module module, String name, C configuration, Facet underlyingFacet) {
    myFacetType = facetType;
    myModule = module;
    myName = name;
    myConfiguration = configuration;
    myUnderlyingFacet = underlyingFacet;
  }

  public final FacetType getType() {
    return myFacetType;
  }

  public final FacetTypeId getTypeId() {
    return myFacetType.getId();
  }

  public final Module getModule() {
    return myModule;
  }

  public final C getConfiguration() {
    return myConfiguration;
  }

  public final String getName() {
    return myName;
  }

  public void setName(String name) {
    myName = name;
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  public void initFacet() {
  }

  public void disposeFacet() {
  }

  @Override
  public void dispose() {
    myDisposed = true;
    disposeFacet();
  }

  @Override
  public String toString() {
    return myName + " (" + myModule.getName() + ")";
  }
}
