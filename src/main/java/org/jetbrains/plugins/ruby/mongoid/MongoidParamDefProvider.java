/*
 * Describes the argument shapes of Mongoid's class macros and attribute methods for the Ruby
 * plugin's parameter support, keyed by the module that defines each method. Each paramDef call
 * names a module, a method and one description for each argument position. hash() lists the
 * accepted option keys and what each value may be. Two private helpers build shapes used more than
 * once: the field options and the class_name option.
 */
package org.jetbrains.plugins.ruby.mongoid;

import org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs.AssociationRefParam;
import org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs.MongoAttributeRefParam;
import org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs.RailsParamDefUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.DataTypesParam;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.NewBaseParamDefProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefExpressionConvertable;

public class MongoidParamDefProvider extends NewBaseParamDefProvider {

  @Override
  protected void registerParamDefs() {
    // field and read_attribute share one description: a first argument of any kind, followed by a
    // hash with the options type, null and default.
    paramDef("Mongoid::Fields::ClassMethods",
             "field",
             field());

    //Mongoid relations
    paramDef("Mongoid::Relations::Macros::ClassMethods",
             "embeds_many",
             new AssociationRefParam(),
             hash()
               .add(s("as"), RailsParamDefUtil.modelRef())
               .add(s("cascade_callbacks"), bool())
               .add("validate", bool())
    );
    paramDef("Mongoid::Relations::Macros::ClassMethods",
             "embeds_one",
             new AssociationRefParam(),
             hash()
               .add(s("cascade_callbacks"), bool())
               .add("validate", bool())
    );
    paramDef("Mongoid::Relations::Macros::ClassMethods",
             "embedded_in",
             new AssociationRefParam(),
             hash().add(s("polymorphic"), bool())
    );
    // Each of the four referencing relations takes an association name, optionally followed by a
    // hash holding class_name.
    paramDef("Mongoid::Relations::Macros::ClassMethods","belongs_to", new AssociationRefParam(), mayBe(className()));
    paramDef("Mongoid::Relations::Macros::ClassMethods","has_one", new AssociationRefParam(), mayBe(className()));
    paramDef("Mongoid::Relations::Macros::ClassMethods","has_many", new AssociationRefParam(), mayBe(className()));
    paramDef("Mongoid::Relations::Macros::ClassMethods","has_and_belongs_to_many", new AssociationRefParam(), mayBe(className()));

    paramDef("Mongoid::Attributes::Readonly::ClassMethods","attr_readonly", new MongoAttributeRefParam());

    // write_attribute describes only an optional first argument, with no constraint on its value.
    paramDef("Mongoid::Attributes", "write_attribute", mayBe(null));
    paramDef("Mongoid::Attributes", "read_attribute", field());

    paramDef("ActiveModel::Validations::ClassMethods", "validates",
             oneStringLiteralOrMoreOf(new MongoAttributeRefParam()), mayBe(className()));
  }

  private static ParamDefExpressionConvertable field() {
    // Values for type come from the known data types, null takes a boolean, and default accepts
    // any value, which null marks here.
    return seq(null, hash().add(s("type"), new DataTypesParam())
      .add(s("null"), bool()).add(s("default"), null));
  }

  private static ParamDefExpressionConvertable className() {
    return hash().add(s("class_name"), null);
  }

}
