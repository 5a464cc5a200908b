// Stand-in for the host platform's com.intellij.facet.FacetType.
package com.intellij.facet;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;

import javax.swing.Icon;

/** A kind of facet: makes its default settings and its facets. Registered under com.intellij.facetType. */
public abstract class FacetType<F extends Facet, C extends FacetConfiguration> {
  public static final ExtensionPointName<FacetType> EP_NAME = ExtensionPointName.create("com.intellij.facetType");

  private final FacetTypeId<F> myId;
  private final String myStringId;
  private final String myPresentableName;
  private final FacetTypeId myUnderlyingFacetType;

  private static final java.util.Map<Class<?>, FacetType<?, ?>> ourCreated = new java.util.concurrent.ConcurrentHashMap<>();

  /** The registered facet type of the class; made once when none is registered (as when no host runs). */
  public static <T extends FacetType<?, ?>> T findInstance(Class<T> facetTypeClass) {
    try {
      for (FacetType<?, ?> type : EP_NAME.getExtensionList()) {
        if (facetTypeClass.isInstance(type)) return facetTypeClass.cast(type);
      }
    }
    catch (IllegalStateException noHost) {
      // no host started: fall back to one made here
    }
    // Unlike the platform, which fails without a registered type, this makes one with the
    // no-argument constructor, kept per class.
    return facetTypeClass.cast(ourCreated.computeIfAbsent(facetTypeClass, c -> {
      try {
        java.lang.reflect.Constructor<?> constructor = c.getDeclaredConstructor();
        constructor.setAccessible(true);
        return (FacetType<?, ?>)constructor.newInstance();
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot make " + c.getName(), e);
      }
    }));
  }

  protected FacetType(FacetTypeId<F> id, String stringId, String presentableName, FacetTypeId underlyingFacetType) {
    myId = id;
    myStringId = stringId;
    myPresentableName = presentableName;
    myUnderlyingFacetType = underlyingFacetType;
  }

  protected FacetType(FacetTypeId<F> id, String stringId, String presentableName) {
    this(id, stringId, presentableName, null);
  }

  public final FacetTypeId<F> getId() {
    return myId;
  }

  /** The id under which a module's settings keep its facets of this type. */
  public String getStringId() {
    return myStringId;
  }

  public String getPresentableName() {
    return myPresentableName;
  }

  public String getDefaultFacetName() {
    return myPresentableName;
  }

  public abstract C createDefaultConfiguration();

  public abstract F createFacet(Module module, String name, C configuration, Facet underlyingFacet);

  public abstract boolean isSuitableModuleType(ModuleType moduleType);

  public Icon getIcon() {
    return null;
  }

  public String getHelpTopic() {
    return null;
  }
}
