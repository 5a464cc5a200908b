// Stand-in for the host platform's com.intellij.codeInspection.ex.StdJobDescriptors.
package com.intellij.codeInspection.ex;

/** The jobs that every batch inspection run has. */
public class StdJobDescriptors {
  public final JobDescriptor LOCAL_ANALYSIS = new JobDescriptor("Analyzing code");
  public final JobDescriptor[] LOCAL_ANALYSIS_ARRAY = {LOCAL_ANALYSIS};
}
