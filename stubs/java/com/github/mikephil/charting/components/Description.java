// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no reachable registry
// serves: only the members this app calls.
package com.github.mikephil.charting.components;

/**
 * The chart's description text. This stand-in has no text to show, so enabled or not it draws
 * nothing; the app only switches it off.
 */
public class Description extends ComponentBase {
}
