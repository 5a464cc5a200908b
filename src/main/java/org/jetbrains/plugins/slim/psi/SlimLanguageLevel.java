/*
 * Slim syntax versions, with SLIM_2_0 set as the default level.
 */
package org.jetbrains.plugins.slim.psi;

public enum SlimLanguageLevel {
  SLIM_1_3, SLIM_2_0 ;
  public static SlimLanguageLevel DEFAULT = SLIM_2_0;
}
