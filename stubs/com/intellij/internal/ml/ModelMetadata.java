// Stand-in for the host platform's completion ranking: com.intellij.internal.ml.ModelMetadata.
package com.intellij.internal.ml;

import java.util.Collections;
import java.util.List;

/** The names of the features a model takes, in the order of its feature array. */
public class ModelMetadata {
  private final List<String> myFeatureNames;

  public ModelMetadata(List<String> featureNames) {
    myFeatureNames = Collections.unmodifiableList(featureNames);
  }
}
