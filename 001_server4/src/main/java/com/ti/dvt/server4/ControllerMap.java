/*
 * Static registry giving integer indices to ROVController instances, plus trace output enabled
 * when the xdc.rov.traceEnable system property is "true". Removal nulls a slot instead of
 * shifting, so indices stay stable.
 */
package com.ti.dvt.server4;

import java.util.Vector;

public class ControllerMap
{
    public static String    traceEnable = System.getProperty("xdc.rov.traceEnable");
    public static long		prevTime = 0;
    public static long		startTime = 0;
    private static Vector<ROVController> controllers = new Vector<ROVController>();

    // ------------------------------------------------------------------------
    
    public static int addController(ROVController controller)
    {
        // Compared by identity, so registering the same controller twice returns its first index.
        for(int i = 0; i < controllers.size(); i++)
            if(controllers.get(i) == controller)
            {
                return i;
            }
        controllers.add(controller);
        return controllers.size() - 1;
    }
    
    public static ROVController getController(int index)
    {
        return controllers.get(index);
    }
    
    /**
     * -1 is ignored; a removed index then yields null from getController and is not reused, since
     * adding only appends.
     */
    public static void removeController(int index){
        if(index == -1)
            return;
        else
            controllers.set(index, null);
    }
    
    public static void debugPrint(String message){
        if(traceEnable != null && traceEnable.equals("true"))
            System.out.println("[Controller] " + message);
    }
    
    /**
     * Display timing information when tracing is on
     * @param message will be printed after timing information
     */
    public static void timestamp(String message)
    {
    	long mSec, deltaT;

    	// Example: with clock readings 1000 and 1250 ms, two calls print "+++ (0ms) 0ms" then "+++
    	// (250ms) 250ms"; prevTime is updated even when tracing is off.
    	mSec = System.currentTimeMillis();
    	
    	/* Get delta from current time and previous */
    	if(prevTime != 0)
    		deltaT = mSec - prevTime;
    	else
    		deltaT = 0;
    	
    	if(prevTime == 0)
    		startTime = mSec;
    	
    	/* Show time since we started plus delta from last call */
    	debugPrint("+++ (" + (mSec - startTime) + "ms) " + deltaT + "ms: " + message);
    	prevTime = mSec;
    }
}
