// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no reachable registry
// serves: only the members this app calls.
package com.github.mikephil.charting.components;

/**
 * The chart's legend. This stand-in does not draw a legend; the app only switches it off.
 */
public class Legend extends ComponentBase {
}
