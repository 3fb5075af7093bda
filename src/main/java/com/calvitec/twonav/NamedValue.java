/*
 * Pairs a name with an integer value and keeps the AudioPlayer passed in.
 */
package com.calvitec.twonav;

class NamedValue {
	final AudioPlayer owner;
    public String name; 
    public int value;  
    
    public NamedValue(AudioPlayer owner, String name, int value) { 
    	this.owner = owner;
        this.name = name; 
        this.value = value; 
    } 
}
