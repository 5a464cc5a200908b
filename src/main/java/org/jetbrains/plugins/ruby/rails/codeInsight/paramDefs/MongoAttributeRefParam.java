/*
 * Completes the attribute names of a Mongoid document class for a call argument: association names
 * from every association call type, plus names declared by field calls. Nothing is produced when
 * the context has no class or the class does not include Mongoid. Inspection is switched off, so
 * these arguments are only completed, never checked.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.associations.AssociationsCallTypes;
import org.jetbrains.plugins.ruby.mongoid.MongoidCallTypeProvider;
import org.jetbrains.plugins.ruby.mongoid.MongoidUtil;
import org.jetbrains.plugins.ruby.rails.RailsIcons;
import org.jetbrains.plugins.ruby.rails.codeInsight.callTypes.AssociationCallType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

public class MongoAttributeRefParam extends ParamDefBase {
  @Override
  protected boolean inspectionEnabledFor(RubyCallArgumentContext context) {
    return false;
  }

  @Override
  public void processAllVariants(@NotNull RubyCallArgumentContext context, @NotNull Consumer<LookupElement> elementsConsumer) {
    RClass rClass = context.getRClass();
    // Outside a class body there are no attributes to offer, so the consumer is never called.
    if (rClass != null) {
      processAttributesToValidate(rClass, fieldName -> {
        elementsConsumer.consume(createLookupItem(context, fieldName, RailsIcons.EXPLICIT_ICON_DB_FIELD));
      });
    }
  }

  private static void processAttributesToValidate(@NotNull RClass rClass, @NotNull Consumer<String> consumer) {
    // Classes without Mongoid yield no names at all, even if they contain association-like calls.
    if (MongoidUtil.isMongoidIncluded(rClass)) {
      // Each association call type is scanned in turn; a call whose name cannot be extracted
      // (null) is skipped rather than passed on.
      AssociationsCallTypes.TYPES.forEach(callType -> {
        rClass.processCallsOfType(callType, call -> {
          String name = AssociationCallType.getName(call);
          if (name != null) {
            consumer.consume(name);
          }
        });
      });

      rClass.processCallsOfType(MongoidCallTypeProvider.FIELD, call -> {
        // One field call can carry several names in its data, and each is passed on as is; names
        // repeated across calls are not deduplicated.
        call.getData(MongoidCallTypeProvider.FIELD).forEach(consumer::consume);
      });
    }
  }
}
