/*
 * Declares the Mongoid calls that can appear in a class body and that the Ruby plugin should
 * recognise: field and three embedding relation macros. registerCallTypes registers all four with
 * the plugin's call type registry.
 */
package org.jetbrains.plugins.ruby.mongoid;

import java.util.List;

import org.jetbrains.plugins.ruby.rails.codeInsight.callTypes.AssociationCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;

public class MongoidCallTypeProvider implements RubyCallTypeProvider {

  /**
   * MongoModel reads field names through this same instance, so the registered object and the one
   * used as the data key must be identical.
   */
  public static final RubyCallType<List<String>> FIELD = new MongoidFieldCallType("field");

  public static final RubyCallType<AssociationCallType.MyData> EMBEDDED_IN = new AssociationCallType("embedded_in");
  public static final RubyCallType<AssociationCallType.MyData> EMBEDS_MANY = new AssociationCallType("embeds_many");
  public static final RubyCallType<AssociationCallType.MyData> EMBEDS_ONE = new AssociationCallType("embeds_one");

  @Override
  public void registerCallTypes(RubyCallTypeRegistry registry) {
    registry.registerCallTypes(
      // === fields ===
      FIELD,
      // === relations ===
      EMBEDDED_IN,
      EMBEDS_MANY,
      EMBEDS_ONE
    );
  }

}
