// Stand-in for the Remote Interpreters plug-in: com.jetbrains.plugins.webDeployment.TransferTask.
package com.jetbrains.plugins.webDeployment;

import com.jetbrains.plugins.webDeployment.DeploymentPathUtils.ErrorsAndExclusions;

import java.util.ArrayList;
import java.util.List;

/** A transfer as a list of operations. */
public class TransferTask {
  /** A transfer whose operations are listed before they run. */
  public static class ListBased {
    /** The operations found, with the errors and exclusions met while finding them. */
    public static class ResultWithErrors {
      public final List<TransferOperation> operations;
      public final ErrorsAndExclusions errors;

      public ResultWithErrors(List<TransferOperation> operations, ErrorsAndExclusions errors) {
        this.operations = new ArrayList<>(operations);
        this.errors = errors;
      }
    }
  }
}
