// Stand-in for the host platform's com.intellij.ui.speedSearch.SpeedSearchSupply.
package com.intellij.ui.speedSearch;

public class SpeedSearchSupply {
}
