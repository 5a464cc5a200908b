/*
 * Wraps a Ruby class that includes Mongoid and extracts the fields it declares. fromClass is the
 * only way to build one, and it returns null for classes without Mongoid. processFields walks the
 * class's field calls and passes each well-formed name and type pair to a consumer.
 */
package org.jetbrains.plugins.ruby.mongoid;

import com.intellij.util.Consumer;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class MongoModel {
  private final RClass myClass;

  private MongoModel(@NotNull RClass aClass) {
    myClass = aClass;
  }

  public RClass getRClass() {
    return myClass;
  }

  @Nullable
  public static MongoModel fromClass(@NotNull RClass rClass) {
    if (MongoidUtil.isMongoidIncluded(rClass)) {
      return new MongoModel(rClass);
    } else {
      return null;
    }
  }

  public void processFields(@NotNull final Consumer<MongoField> fieldConsumer) {
    getRClass().processCallsOfType(MongoidCallTypeProvider.FIELD, new Consumer<RCall>() {
      @Override
      public void consume(RCall psiElement) {
        final RCall call = psiElement;
        // The FIELD call type's data holds the names recorded for this call, and only a call with
        // exactly one name is used; field :age gives [age].
        List<String> fieldName = call.getData(MongoidCallTypeProvider.FIELD);
        if (fieldName.size() != 1) return;

        final String name = fieldName.get(0);
        final List<RPsiElement> arguments = call.getArguments();
        // The type options must be the second argument, after the name, so a call without options
        // such as field :age produces no field.
        if (arguments.size() < 2) return;

        final RPsiElement typeHashPsi = arguments.get(1);
        if (!(typeHashPsi instanceof RAssoc)) return;
        final RAssoc typeHash = (RAssoc) typeHashPsi;

        final RPsiElement key = typeHash.getKey();
        // Only an association whose key text is exactly type is accepted, so a second argument
        // whose key is default or null is skipped.
        if (key == null || !key.getText().equals("type")) return;

        final RPsiElement type = typeHash.getValue();
        if (type == null) return;
        // The type is kept as raw source text and is not resolved, so type: Integer yields the
        // string Integer.
        final String typeName = type.getText();

        final MongoField mongoField = new MongoField(name, typeName);
        fieldConsumer.consume(mongoField);
      }
    });
  }
}
