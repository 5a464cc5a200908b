// Stand-in for the host platform's com.intellij.internal.ml.ModelMetadata.
package com.intellij.internal.ml;

public class ModelMetadata {
}
