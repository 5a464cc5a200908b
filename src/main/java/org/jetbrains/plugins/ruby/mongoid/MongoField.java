/*
 * Immutable pair of a Mongoid field's name and the source text of its declared type, built by
 * MongoModel.processFields from one field call.
 */
package org.jetbrains.plugins.ruby.mongoid;

import org.jetbrains.annotations.NonNls;

public class MongoField {
  private final String myName;
  private final String myDataType;

  public MongoField(@NonNls String name, @NonNls String dataType) {
    myName = name;
    myDataType = dataType;
  }

  public String getName() {
    return myName;
  }

  public String getDataType() {
    return myDataType;
  }
}
