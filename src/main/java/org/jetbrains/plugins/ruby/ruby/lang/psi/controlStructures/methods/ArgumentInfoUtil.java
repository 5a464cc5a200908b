/*
 * Decides whether two argument lists can accept a common call. It compares the range of positional
 * counts each list allows, then, only if that passes, the keyword names each list requires or
 * accepts. An ARRAY entry leaves the positional maximum open, shown as -1, and a HASH entry leaves
 * the accepted names open, shown as null.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ArgumentInfoUtil {
  public static boolean areArgumentsCompatible(@NotNull List<? extends ArgumentInfo> first,
                                               @NotNull List<? extends ArgumentInfo> second) {
    return areSimpleArgumentsCompatible(first, second) &&
           areNamedArgumentsCompatible(first, second);
  }

  /**
   * Only SIMPLE entries count, so PREDEFINED and other kinds never raise the minimum; an empty
   * list gives 0.
   */
  public static int getMinNumberOfSimpleArguments(@NotNull List<? extends ArgumentInfo> argumentInfos) {
    int result = 0;
    for (ArgumentInfo info : argumentInfos) {
      if (info.getType() == ArgumentInfo.Type.SIMPLE) {
        result++;
      }
    }
    return result;
  }

  /**
   * Counts SIMPLE plus PREDEFINED entries; the first ARRAY entry makes the result -1, meaning no
   * upper bound, whatever else the list holds.
   */
  public static int getMaxNumberOfSimpleArguments(@NotNull List<? extends ArgumentInfo> argumentInfos) {
    int result = 0;
    for (ArgumentInfo info : argumentInfos) {
      final ArgumentInfo.Type type = info.getType();
      if (type == ArgumentInfo.Type.SIMPLE || type == ArgumentInfo.Type.PREDEFINED) {
        result++;
      }
      else if (type == ArgumentInfo.Type.ARRAY) {
        result = -1;
        break;
      }
    }

    return result;
  }

  private static boolean areSimpleArgumentsCompatible(@NotNull List<? extends ArgumentInfo> first,
                                                      @NotNull List<? extends ArgumentInfo> second) {
    final int firstMaxArg = getMaxNumberOfSimpleArguments(first);
    final int secondMaxArg = getMaxNumberOfSimpleArguments(second);

    // An open first range only needs the second maximum to reach the first minimum; two open
    // ranges always match.
    if (firstMaxArg == -1) {
      return secondMaxArg == -1 || secondMaxArg >= getMinNumberOfSimpleArguments(first);
    }
    else if (secondMaxArg == -1) {
      return  firstMaxArg >= getMinNumberOfSimpleArguments(second);
    }
    else {
      // Two closed ranges overlap when the larger minimum fits under the smaller maximum: [2,3]
      // and [3,3] give 3 <= 3, true; [2,2] and [3,3] give 3 <= 2, false.
      final int maxMinArg = Math.max(getMinNumberOfSimpleArguments(first), getMinNumberOfSimpleArguments(second));
      final int minMaxArg = Math.min(firstMaxArg, secondMaxArg);

      return maxMinArg <= minMaxArg;
    }
  }

  private static boolean areNamedArgumentsCompatible(@NotNull List<? extends ArgumentInfo> first,
                                                     @NotNull List<? extends ArgumentInfo> second) {
    final List<String> firstMaxArg = getMaxNamedArguments(first);
    final List<String> secondMaxArg = getMaxNamedArguments(second);

    // A HASH on either side accepts any names, so the named check passes without comparing.
    if (firstMaxArg == null || secondMaxArg == null) {
      return true;
    }
    else {
      final List<String> firstMinArg = getMinNamedArguments(first);
      final List<String> secondMinArg = getMinNamedArguments(second);

      // Each side's KEYREQ names must be accepted by the other side: first {KEYREQ a, NAMED b}
      // against second {KEYREQ b} fails, since a is not in [b].
      return secondMaxArg.containsAll(firstMinArg) && firstMaxArg.containsAll(secondMinArg);
    }
  }

  @NotNull
  private static List<String> getMinNamedArguments(@NotNull List<? extends ArgumentInfo> argumentInfos) {
    List<String> result = new ArrayList<String>();
    for (ArgumentInfo info : argumentInfos) {
      if (info.getType() == ArgumentInfo.Type.KEYREQ) {
        result.add(info.getName());
      }
    }
    return result;
  }

  @Nullable
  private static List<String> getMaxNamedArguments(@NotNull List<? extends ArgumentInfo> argumentInfos) {
    List<String> result = new ArrayList<String>();
    for (ArgumentInfo info : argumentInfos) {
      final ArgumentInfo.Type type = info.getType();
      if (type == ArgumentInfo.Type.KEYREQ || type == ArgumentInfo.Type.NAMED) {
        result.add(info.getName());
      }
      else if (type == ArgumentInfo.Type.HASH) {
        result = null;
        break;
      }
    }
    return result;
  }

}
