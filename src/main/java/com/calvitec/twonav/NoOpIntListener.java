/*
 * Implements z0 with an a(int, int) that does nothing. The AntPlusManager passed to the
 * constructor is ignored.
 */
package com.calvitec.twonav;

class NoOpIntListener implements com.dsi.ant.plugins.antplus.pcc.z0 {
    NoOpIntListener(AntPlusManager ignored) {
    }
    
    @Override
    public void a(int first, int second) {}
}
