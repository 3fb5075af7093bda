// Stand-in for the ANT+ plugin library's access result receiver of a sensor request.
package com.dsi.ant.plugins.antplus.pccbase;

public interface f
{
    void b(j pcc, com.dsi.ant.plugins.antplus.pcc.f1.e result, com.dsi.ant.plugins.antplus.pcc.f1.b_2 deviceState);
}
