/*
 * Holds one private label string, exposed through a read-only getter.
 */
package com.eldetec.findnow.numberfinderapp.viewholders;

public class LabelHolder {
    private String label;

    public String getLabel() {
        return label;
    }
}
