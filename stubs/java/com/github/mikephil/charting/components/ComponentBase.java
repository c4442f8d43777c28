// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no reachable registry
// serves: only the members this app calls.
package com.github.mikephil.charting.components;

/**
 * Base of the chart's optional parts (description, legend): each can be switched off.
 */
public abstract class ComponentBase {
    protected boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
