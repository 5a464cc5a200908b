// Stand-in for the host platform's com.intellij.xdebugger.stepping.XSmartStepIntoHandler.
package com.intellij.xdebugger.stepping;

import com.intellij.xdebugger.XSourcePosition;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

import java.util.List;

/** Lists the calls on a line and steps into the one chosen. */
public abstract class XSmartStepIntoHandler<Variant extends XSmartStepIntoVariant> {
  public abstract List<Variant> computeSmartStepVariants(XSourcePosition position);

  public Promise<List<Variant>> computeStepIntoVariants(XSourcePosition position) {
    return computeSmartStepVariantsAsync(position);
  }

  /** The variants, computed at once. */
  public Promise<List<Variant>> computeSmartStepVariantsAsync(XSourcePosition position) {
    return Promises.resolvedPromise(computeSmartStepVariants(position));
  }

  public abstract void startStepInto(Variant variant);

  public abstract String getPopupTitle(XSourcePosition position);
}
