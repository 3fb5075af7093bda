// Stand-in for the ANT+ plugin library's release handle of a sensor connection.
package com.dsi.ant.plugins.antplus.pccbase;

public class u
{
    // Set once g() has released the connection (a test reads it)
    public boolean closed;
    
    public void g()
    {
        closed = true;
    }
}
