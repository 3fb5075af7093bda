// Stand-in for the ANT+ plugin library's source of a computed power value (a type only).
package com.dsi.ant.plugins.antplus.pcc;

public enum k
{
}
