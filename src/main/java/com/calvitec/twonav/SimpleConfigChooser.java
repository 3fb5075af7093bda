/*
 * Configures the inherited ConfigChooser with fixed sizes; only the depth flag varies its fifth
 * constructor argument.
 */
package com.calvitec.twonav;

class SimpleConfigChooser extends ConfigChooser {

    public SimpleConfigChooser(boolean depth) {
        // The depth flag selects 16 or 0 for the fifth argument.
        super(4, 4, 4, 0, depth ? 16 : 0, 0);

        // These overwrite the 4/4/4 passed to super, giving 5/6/5.
        redSize = 5;
        greenSize = 6;
        blueSize = 5;
    }
}
