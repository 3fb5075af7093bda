/*
 * Carries a string or byte-buffer message to the activity's engine on the UI thread and lets the
 * caller wait for the outcome. execute posts the command with runOnUiThread, then blocks on a
 * zero-permit semaphore. run posts the message, stores the boolean the activity reports, and
 * releases the semaphore, after which execute returns that boolean.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.util.concurrent.Semaphore;

public class TwoNavCommand implements Runnable{

	/**
	 * Starts with no permits, so acquire in execute waits for the single release at the end of
	 * run.
	 */
	Semaphore completion = new Semaphore(0);
	TwoNavActivity activity;
	boolean result;
	byte[] buffer;
	String value;
	String command;
	int type;
	int length;
	/**
	 * The type tells run which fields to use: buffer and length with message code 0x407, or value
	 * with code 0x405.
	 */
	static final int DATA_TYPE = 1;
	static final int STRING_TYPE = 2;
    
    public TwoNavCommand(TwoNavActivity activity, String command, String value){
        this.type = STRING_TYPE;
        this.value = value;
        this.command = command;
        this.activity = activity;
    }
    
    public TwoNavCommand(TwoNavActivity activity, String command, byte[] value, int length){
        this.type = DATA_TYPE;
        this.buffer = value;
        this.command = command;
        this.activity = activity;
        this.length = length;
    }
    
    public boolean execute(){
        activity.runOnUiThread(this);
        try
        {
            completion.acquire();
        }
        catch(InterruptedException ex)
        {
            Log.e("twonav", "TwoNavCommand semaphore exception: \"" + ex.getMessage() + "\"");
        }

        return this.result;
    }

	@Override
	public void run() {
        switch(this.type){
        case DATA_TYPE:
            result = activity.PDAUIEnginePostMessageBuffer( 0x407, this.command, this.buffer, this.length);
            break;
        case STRING_TYPE:
            result = activity.PDAUIEnginePostMessageString( 0x405, this.command, this.value);
            Log.e("TN Command", "Command: "+this.command +" / Value:"+ this.value);
            break;
        }
        completion.release();
	}

}
