/*
 * Calls ArgMapping.get with a parameter list of ArgumentInfo entries and parallel lists of
 * argument names and incoming kinds. It compares the resulting map from parameter to argument
 * positions. Three shapes of result appear: a single position, an inclusive index range for the
 * rest parameter, and a bit set for the hash parameter. Parameters that get nothing are absent
 * from the map, and a null result means no mapping.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight;

import java.util.BitSet;
import java.util.List;
import java.util.Map;

import org.jetbrains.plugins.ruby.ruby.codeInsight.ArgMapping.MappingRange;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo.Type;
import org.junit.jupiter.api.Test;

import static org.jetbrains.plugins.ruby.ruby.codeInsight.IncomingType.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** A call's arguments are mapped to the parameters of the method it calls. */
class ArgMappingTest {
  private static final ArgumentInfo A = new ArgumentInfo("a", Type.SIMPLE);
  private static final ArgumentInfo B = new ArgumentInfo("b", Type.PREDEFINED);
  private static final ArgumentInfo REST = new ArgumentInfo("rest", Type.ARRAY);
  private static final ArgumentInfo C = new ArgumentInfo("c", Type.SIMPLE);

  /**
   * names::get turns the list into an index-to-name function. In these tests, an empty name goes
   * with a positional NONE argument, and a keyword name with an ASSOC argument.
   */
  private static Map<ArgumentInfo, MappingRange> map(List<ArgumentInfo> parameters, List<String> names, List<IncomingType> arguments) {
    return ArgMapping.get(parameters, names::get, arguments);
  }

  @Test
  void positionalArgumentsFillLeadOptionalRestAndPostParameters() {
    // def m(a, b = 1, *rest, c); m(1, 2, 3, 4)
    assertEquals(Map.of(A, new MappingRange.SingleElementMapping(0),
                        B, new MappingRange.SingleElementMapping(1),
                        REST, new MappingRange.ArrayMapping(new kotlin.ranges.IntRange(2, 2)),
                        C, new MappingRange.SingleElementMapping(3)),
                 map(List.of(A, B, REST, C), List.of("", "", "", ""), List.of(NONE, NONE, NONE, NONE)));
  }

  @Test
  void twoArgumentsSkipTheOptionalAndRestParameters() {
    // def m(a, b = 1, *rest, c); m(1, 2)
    assertEquals(Map.of(A, new MappingRange.SingleElementMapping(0), C, new MappingRange.SingleElementMapping(1)),
                 map(List.of(A, B, REST, C), List.of("", ""), List.of(NONE, NONE)));
  }

  @Test
  void keywordArgumentsGoToTheirParametersByName() {
    // def m(a, k:); m(1, k: 2)
    ArgumentInfo k = new ArgumentInfo("k", Type.KEYREQ);
    assertEquals(Map.of(A, new MappingRange.SingleElementMapping(0), k, new MappingRange.SingleElementMapping(1)),
                 map(List.of(A, k), List.of("", "k"), List.of(NONE, ASSOC)));
  }

  @Test
  void unknownKeywordsGoToTheHashParameter() {
    // def m(a, **opts); m(1, x: 2)
    ArgumentInfo opts = new ArgumentInfo("opts", Type.HASH);
    BitSet second = new BitSet();
    second.set(1);
    // Bit 1 marks argument 1, x: 2, as a member of the keyword hash.
    assertEquals(Map.of(A, new MappingRange.SingleElementMapping(0), opts, new MappingRange.HashMapping(second)),
                 map(List.of(A, opts), List.of("", "x"), List.of(NONE, ASSOC)));
  }

  @Test
  void aSplatArgumentCannotBeMapped() {
    // A splat argument (ARRAY_TO_ARG) makes the whole result null rather than a partial map,
    // though A could take index 0.
    assertNull(map(List.of(A, C), List.of("", ""), List.of(NONE, ARRAY_TO_ARG)));
  }
}
