/*
 * Holds two fixed, immutable sets. The first lists the Rails and Mongoid call types treated as
 * association declarations, and the second lists the association types counted as singular. The
 * private constructor keeps the class from being instantiated.
 */
package org.jetbrains.plugins.ruby.associations;

import com.intellij.util.containers.ContainerUtil;

import java.util.Set;

import org.jetbrains.plugins.ruby.mongoid.MongoidCallTypeProvider;
import org.jetbrains.plugins.ruby.rails.associations.AssociationType;
import org.jetbrains.plugins.ruby.rails.codeInsight.RailsCallTypeProvider;
import org.jetbrains.plugins.ruby.rails.codeInsight.callTypes.AssociationCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;

public class AssociationsCallTypes {
  /**
   * Seven call types: four Rails association calls and three Mongoid embedding calls. Being
   * immutable, the set cannot be altered by callers.
   */
  public static final Set<RubyCallType<AssociationCallType.MyData>> TYPES =
    ContainerUtil.immutableSet(RailsCallTypeProvider.HAS_MANY_CALL,
                               RailsCallTypeProvider.HAS_AND_BELONGS_TO_MANY_CALL,
                               RailsCallTypeProvider.HAS_ONE_CALL,
                               RailsCallTypeProvider.BELONGS_TO_CALL,
                               MongoidCallTypeProvider.EMBEDDED_IN,
                               MongoidCallTypeProvider.EMBEDS_MANY,
                               MongoidCallTypeProvider.EMBEDS_ONE);

  /**
   * The plural counterparts (has-many, has-and-belongs-to-many, embeds-many) are left out.
   * Association.isSingular is therefore false for them under any factory that returns this set.
   */
  public static final Set<AssociationType> SINGULAR_ASSOCIATIONS =
    ContainerUtil.immutableSet(
      AssociationType.BELONGS_TO,
      AssociationType.HAS_ONE,
      AssociationType.EMBEDDED_IN,
      AssociationType.EMBEDS_ONE);

  private AssociationsCallTypes() {
  }
}
