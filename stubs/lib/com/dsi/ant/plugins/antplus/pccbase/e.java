// Stand-in for the ANT+ plugin library's device state change receiver.
package com.dsi.ant.plugins.antplus.pccbase;

public interface e
{
    void a(com.dsi.ant.plugins.antplus.pcc.f1.b_2 deviceState);
}
