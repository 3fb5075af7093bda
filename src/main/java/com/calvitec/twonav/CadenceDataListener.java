/*
 * Posts each cadence value that arrives through a(...) to the UI thread as a CadenceUpdateRunnable
 * on the manager's activity. The timestamp and event flags are not used.
 */
package com.calvitec.twonav;

import java.math.BigDecimal;
import java.util.EnumSet;

class CadenceDataListener implements com.dsi.ant.plugins.antplus.pcc.a_2 {
    final AntPlusManager manager;

    CadenceDataListener(AntPlusManager manager) {
        this.manager = manager;
    }

    @Override
    public void a(long timestamp, EnumSet eventFlags, BigDecimal cadence) {
        // The cadence BigDecimal is handed over as received. The runnable holds this listener so
        // it can reach the manager.
        this.manager.activity.runOnUiThread(new CadenceUpdateRunnable(this, cadence));
    }
}
