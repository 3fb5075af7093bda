/*
 * Posts each heart-rate reading that arrives through a(...) to the UI thread as a
 * HeartRateUpdateRunnable. Timestamp, flags, counter, event time and dataState are ignored.
 */
package com.calvitec.twonav;

import java.math.BigDecimal;
import java.util.EnumSet;

class HeartRateDataListener implements com.dsi.ant.plugins.antplus.pcc.p0 {
	final AntPlusManager manager;

	HeartRateDataListener(AntPlusManager manager) {
		this.manager = manager;
	}

	@Override
	public void a(long timestamp, EnumSet eventFlags, int heartRate, long counter, BigDecimal eventTime,
			com.dsi.ant.plugins.antplus.pcc.o0 dataState) {
		this.manager.activity.runOnUiThread(new HeartRateUpdateRunnable(this, heartRate));
	}
}
