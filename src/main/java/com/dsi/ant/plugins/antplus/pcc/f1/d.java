/*
 * Decodes a flags bitmask into an EnumSet of named flags, and marks any bits left unmatched with
 * UNRECOGNIZED_FLAG_PRESENT.
 */
package com.dsi.ant.plugins.antplus.pcc.f1;

import java.util.EnumSet;

public enum d
{    
    UNRECOGNIZED_FLAG_PRESENT(0x1),
    
    WAS_BUFFERED(0x2);
    
    private final long e;
    
    // Bits left over after matching all flags mark the set with UNRECOGNIZED_FLAG_PRESENT
    public static EnumSet<d> a(long value)
    {
        EnumSet<d> flags = EnumSet.noneOf(d.class);
        
        for (d flag : d.values() ) 
        {
            // For example, 0x6 matches WAS_BUFFERED (0x2) and leaves 0x4, so
            // UNRECOGNIZED_FLAG_PRESENT is also added; 0x3 matches both flags and leaves 0.
            if ((value & flag.e) == flag.e) 
            {
                flags.add(flag);
                // Subtracting each matched bit leaves only the unknown bits in value.
                value -= flag.e;
            }
        }
        if (value != 0)
        {
            flags.add(UNRECOGNIZED_FLAG_PRESENT);
        }
        
        return flags;
    }
    
    private d(long value) 
    {
        this.e = value;
    } 
}
