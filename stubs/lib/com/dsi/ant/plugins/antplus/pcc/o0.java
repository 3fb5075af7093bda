// Stand-in for the ANT+ plugin library's heart rate data state (a type only).
package com.dsi.ant.plugins.antplus.pcc;

public enum o0
{
}
