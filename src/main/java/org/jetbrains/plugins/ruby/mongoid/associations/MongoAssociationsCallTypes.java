/*
 * Holds the fixed call-type sets the Mongoid factory exposes: the three embedding calls it
 * recognizes, and the subset of association types that link to one document rather than many.
 */
package org.jetbrains.plugins.ruby.mongoid.associations;

import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.plugins.ruby.mongoid.MongoidCallTypeProvider;
import org.jetbrains.plugins.ruby.rails.associations.AssociationType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;

public class MongoAssociationsCallTypes {
  private MongoAssociationsCallTypes() {
  }

  public static final Set<RubyCallType> TYPES = ContainerUtil.<RubyCallType>immutableSet(
    MongoidCallTypeProvider.EMBEDDED_IN,
    MongoidCallTypeProvider.EMBEDS_MANY,
    MongoidCallTypeProvider.EMBEDS_ONE
  );

  public static final Set<AssociationType> SINGULAR_ASSOCIATIONS;
  static {
    // embeds_many is left out because it yields a collection; the EnumSet is wrapped so callers
    // cannot change it.
    EnumSet<AssociationType> types = EnumSet.of(AssociationType.EMBEDDED_IN, AssociationType.EMBEDS_ONE);
    SINGULAR_ASSOCIATIONS = Collections.unmodifiableSet(types);
  }
}
