/*
 * Draws frames painted by the activity's engine onto this SurfaceView through EGL and forwards
 * touches to the engine as message codes. The constructor initializes the display, picks a config
 * and creates the context once. The SurfaceHolder callbacks record readiness, size and orientation
 * and post messages to the activity. After every size change, createSurfaceIfChanged must build
 * the window surface and viewport before drawFrame will paint and swap buffers. Touch input is
 * read through MotionEvent methods found by reflection, tracking one primary and one secondary
 * pointer id.
 */
package com.calvitec.twonav;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.calvitec.twonav.app.TwoNavActivity;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class TwoNavGlView extends SurfaceView implements SurfaceHolder.Callback {
    private TwoNavActivity activity;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; drawFrame draws only while it is
     * true.
     */
    private boolean surfaceReady;
    /**
     * True from construction and after each surfaceChanged until createSurfaceIfChanged rebuilds
     * the surface; drawFrame returns false meanwhile.
     */
    private boolean sizeChanged;
    public boolean surfaceDestroyed;

    /**
     * Last rotation in degrees known to the engine; surfaceChanged compares the new rotation with
     * it to detect an orientation change.
     */
    private int orientationDegrees;
    private int viewWidth;
    private int viewHeight;

    /**
     * Static, so each new view replaces it with TwoNavActivity.appConfig for all instances.
     */
    private static AppConfig debugConfig;

    private EglHelper eglHelper;
    private EglConfigChooser configChooser;
    private EglContextFactory contextFactory;
    EglSurfaceFactory windowSurfaceFactory;
    private GL10 gl;
    private static Semaphore semaphore = new Semaphore(1);

	/**
	 * Looked up once by the static block; if a lookup throws, it and the lookups after it stay
	 * null and onTouchEvent falls back to single-pointer handling.
	 */
	private static Method pointerIdMethod;
    private static Method xMethod;
    private static Method yMethod;
    private static Method pointerCountMethod;

    /**
     * -1 means no pointer is recorded in that role.
     */
    private int primaryPointerId = -1;
    private int secondaryPointerId = -1;


    static {
        try {
            pointerIdMethod = MotionEvent.class.getMethod("getPointerId",int.class);
            xMethod = MotionEvent.class.getMethod("getX", int.class);
            yMethod = MotionEvent.class.getMethod("getY", int.class);
            pointerCountMethod = MotionEvent.class.getMethod("getPointerCount");
        } catch (NoSuchMethodException e) {
            if(TwoNavActivity.appConfig.debug) Log.e("twonav", "-- exception on getting class " + e.getMessage());
        }
    }

    /**
     * sizeChanged starts true so nothing is drawn before the first createSurfaceIfChanged. A
     * failed context creation throws out of the constructor.
     */
    public TwoNavGlView(Context context, TwoNavActivity twonavActivity) {
        super(context);

        debugConfig=TwoNavActivity.appConfig;

        if(debugConfig.debug) Log.e("twonav", "TwoNavViewGLCustom()");

        this.viewWidth = 0;
        this.viewHeight = 0;
        this.activity = twonavActivity;
        this.surfaceReady = false;
        this.surfaceDestroyed = false;
        this.sizeChanged = true;

        SurfaceHolder holder = getHolder();
        holder.addCallback(this);

        configChooser = new SimpleConfigChooser(true);
        contextFactory = new ContextFactory(null);
        windowSurfaceFactory = new WindowSurfaceFactory(null);
        eglHelper = new EglHelper(this);

        // Inicializar EGL y crear el contexto
        eglHelper.egl = (EGL10) EGLContext.getEGL();
        eglHelper.display = eglHelper.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        eglHelper.egl.eglInitialize(eglHelper.display, version);
        // configChooser must also be a ConfigChooser, or this cast throws ClassCastException.
        eglHelper.config = ((ConfigChooser) configChooser).chooseConfig(eglHelper.egl, eglHelper.display);
        eglHelper.context = eglHelper.egl.eglCreateContext(eglHelper.display, eglHelper.config, EGL10.EGL_NO_CONTEXT, null);
        if (eglHelper.context == null || eglHelper.context == EGL10.EGL_NO_CONTEXT) {
            throw new RuntimeException("createContext failed");
        }
        // The window surface does not exist yet; createSurfaceIfChanged creates it once the holder
        // reports a size.
        eglHelper.surface = null;

        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getOrientation();
        // Unknown rotation values count as 0 degrees, as in surfaceChanged.
        switch (rotation) {
            case Surface.ROTATION_0: {
                orientationDegrees = 0;
                break;
            }
            case Surface.ROTATION_90: {
                orientationDegrees = 90;
                break;
            }
            case Surface.ROTATION_180: {
                orientationDegrees = 180;
                break;
            }
            case Surface.ROTATION_270: {
                orientationDegrees = 270;
                break;
            }
            default:{
                orientationDegrees = 0;
                break;
            }
        }

        // Configurar para que las teclas las reciba esta vista.
        setOnKeyListener(new EnterKeyListener(this));
    }

    @Override
    protected void finalize() {

        if(eglHelper!=null){

            // The context is unbound first so the surface is not current when destroyed; surface,
            // context and display are released in that order.
            if (eglHelper.surface != null && eglHelper.surface != EGL10.EGL_NO_SURFACE)
            {
                eglHelper.egl.eglMakeCurrent(eglHelper.display, EGL10.EGL_NO_SURFACE,EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                eglHelper.egl.eglDestroySurface(eglHelper.display, eglHelper.surface);
                eglHelper.surface = null;
            }

            if (eglHelper.context != null) {
                eglHelper.egl.eglDestroyContext(eglHelper.display, eglHelper.context);
                eglHelper.context = null;
            }

            if (eglHelper.display != null) {
                eglHelper.egl.eglTerminate(eglHelper.display);
                eglHelper.display = null;
            }
            // With eglHelper null, a second call does nothing.
            eglHelper=null;
        }
    }

    /**
     * Returns false without drawing when the surface is not ready, has no size yet or still awaits
     * rebuilding; otherwise the activity paints at the current size, the buffers are swapped and
     * true is returned.
     */
    public boolean drawFrame()
    {
        if (surfaceReady == false || surfaceDestroyed) {
            return false;
        }
        if (viewWidth <= 0 || viewHeight <= 0) {
            return false;
        }
        if (sizeChanged) {
            return false;
        }

        int[] result = new int[1];
        // The value placed in result is not read here.
        activity.PDAUIEnginePaint(viewWidth, viewHeight, result);

        EglHelper mEglHelper = eglHelper;
        mEglHelper.egl.eglSwapBuffers(mEglHelper.display, mEglHelper.surface);
        // The returned code is discarded; the call only clears the EGL error state.
        mEglHelper.egl.eglGetError();
        return true;
    }

    /**
     * Errors thrown by the invoked method are unwrapped and rethrown with their own type; an
     * IllegalAccessException is logged and 0 returned. The other three helpers follow the same
     * pattern.
     */
    private int getPointerIdAt(MotionEvent event, int index) throws IOException {
        int res=0;
        try{
            res= (Integer) pointerIdMethod.invoke(event,index);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if(debugConfig.debug) Log.e("twonav", "-- invocationtargetexception " +cause.getMessage());
            if(cause instanceof IOException){
                throw (IOException)cause;
            }
            else if(cause instanceof RuntimeException){
                throw (RuntimeException)cause;
            }
            else if(cause instanceof Error){
                throw (Error)cause;
            }
            else{
                throw new RuntimeException(e);
            }
        } catch (IllegalAccessException e) {
            if(debugConfig.debug) Log.e("twonav", "-- illegalaccessexception " +e.getMessage());
        }
        return res;
    }

    private int getPointerCount(MotionEvent event) throws IOException {
        int res=0;
        try{
            // If access fails this stays 0, so the loops in onTouchEvent over the pointers do
            // nothing.
            res= (Integer) pointerCountMethod.invoke(event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();

            if(cause instanceof IOException){
                throw (IOException)cause;
            }
            else if(cause instanceof RuntimeException){
                throw (RuntimeException)cause;
            }
            else if(cause instanceof Error){
                throw (Error)cause;
            }
            else{
                throw new RuntimeException(e);
            }
        } catch (IllegalAccessException e) {
            if(debugConfig.debug) Log.e("twonav", "-- illegalaccessexception " +e.getMessage());
        }
        return res;
    }

    private int getXAt(MotionEvent event, int index) throws IOException {
        int res=0;
		try{
            // Coordinates are truncated toward zero, e.g. 12.9 becomes 12.
            res= ((Float) xMethod.invoke(event,index)).intValue();
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if(debugConfig.debug) Log.e("twonav", "-- invocationtargetexception en dameXeventId " +cause.getMessage());
            if(cause instanceof IOException){
            	 throw (IOException)cause;
			}
			else if(cause instanceof RuntimeException){
			     throw (RuntimeException)cause;
			}
			else if(cause instanceof Error){
			    throw (Error)cause;
			}
			else{
			    throw new RuntimeException(e);
			}
        } catch (IllegalAccessException e) {
            if(debugConfig.debug) Log.e("twonav", "-- illegalaccessexception " +e.getMessage());
        }
        return res;
    }

    private int getYAt(MotionEvent event, int index) throws IOException {
        int res=0;
		try{
            res= ((Float) yMethod.invoke(event,index)).intValue();
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if(cause instanceof IOException){
            	 throw (IOException)cause;
			}
			else if(cause instanceof RuntimeException){
			     throw (RuntimeException)cause;
			}
			else if(cause instanceof Error){
			    throw (Error)cause;
			}
			else{
			    throw new RuntimeException(e);
			}
        } catch (IllegalAccessException e) {
            if(debugConfig.debug) Log.e("twonav", "-- illegalaccessexception " +e.getMessage());
        }
        return res;
    }

    public boolean createSurfaceIfChanged(){
        try{
            // When no rebuild is pending, true is returned at once.
            if (this.sizeChanged == true)
            {
                if(debugConfig.debug) Log.e("twonav", "mSizeChanged("+this.viewWidth+","+this.viewHeight+")");

                this.gl = (GL10) this.eglHelper.createSurface(this.getHolder());
                // The viewport covers the whole view at the size last stored by surfaceChanged.
                this.gl.glViewport(0, 0, this.viewWidth, this.viewHeight);
                this.sizeChanged = false;
                return true;
            }
            else{
                return true;
            }
        }catch(RuntimeException e){
            Log.e("twonav", "TwoNavViewGLCustom createSurfaceIfChanged ***** RuntimeException");
            if(e.getMessage().contains("eglMakeCurrent failed")) {
                Log.e("twonav", "TwoNavViewGLCustom createSurfaceIfChanged ***** RuntimeException: eglMakeCurrent failed, now surface will be created on UI thread");
                return false;
            }
            else{
                return true;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    @Override
	public boolean onTouchEvent(MotionEvent event)
	{
        boolean ret = false;
        int pointerId, index, action;
        int x, y;

        // Single-pointer fallback for when reflection failed. Only down, move and up (a cancel
        // as an up) are forwarded; every other action returns false.
        if(pointerIdMethod==null || xMethod==null || yMethod==null || pointerCountMethod==null){
            x = (int) event.getX();
            y = (int) event.getY();
            action = event.getAction();
            try {
                if (action == MotionEvent.ACTION_DOWN) activity.PDAUIEnginePostMessage(513, x, y);
                else if (action == MotionEvent.ACTION_MOVE) activity.PDAUIEnginePostMessage(512, x, y);
                else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) activity.PDAUIEnginePostMessage(514, x, y);
                else return false;
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        pointerId = 0;
        // The low byte is the action code (MotionEvent.ACTION_MASK): 0 down, 1 up, 2 move, 3
        // cancel, 5 pointer down, 6 pointer up. The high byte holds the pointer index.
        action = event.getAction() & MotionEvent.ACTION_MASK;

        try {
            // The first pointer of a gesture is always at index 0 and becomes primary.
            if (action == MotionEvent.ACTION_DOWN){
                index = 0;
                primaryPointerId = getPointerIdAt(event, index);
                x = getXAt(event, index);
                y = getYAt(event, index);
                activity.PDAUIEnginePostMessage(513, x, y);
            }
            else if (action == MotionEvent.ACTION_UP) {
                // The pointer that lifted decides the code: the primary posts 514 and is cleared,
                // any other posts 37381 and clears the secondary.
                index = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                pointerId = getPointerIdAt(event, index);
                if(primaryPointerId == pointerId){
                    x = getXAt(event, index);
                    y = getYAt(event, index);
                    activity.PDAUIEnginePostMessage(514, x, y);
                    primaryPointerId = -1;
                }
                else {
                    x = getXAt(event, index);
                    y = getYAt(event, index);
                    activity.PDAUIEnginePostMessage(37381, x, y);
                    secondaryPointerId = -1;
                }
            }
            else if (action == MotionEvent.ACTION_MOVE) {
                // Every pointer in the event is posted: the primary as 512 and any other,
                // including a third finger, as 37382.
                for (index=0; index < getPointerCount(event); index++){
                    if (getPointerIdAt(event, index) == primaryPointerId) {
                        x = getXAt(event, index);
                        y = getYAt(event, index);
                        activity.PDAUIEnginePostMessage(512, x, y);
                    }
                    else {
                        x = getXAt(event, index);
                        y = getYAt(event, index);
                        activity.PDAUIEnginePostMessage(37382, x, y);
                    }
                }
            }
			else if (action == MotionEvent.ACTION_POINTER_DOWN) {
                index = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                pointerId = getPointerIdAt(event, index);
                // A new pointer becomes secondary only if none is recorded; otherwise it replaces
                // the primary. For example: A down (primary A), B down (secondary B), A up
                // (primary -1), C down: B is still secondary, so C becomes primary and posts 513.
                if(secondaryPointerId == -1) {
                    secondaryPointerId = pointerId;
                    x = getXAt(event, index);
                    y = getYAt(event, index);
                    activity.PDAUIEnginePostMessage(37380, x, y);
                    return true;
                }
                else{
                    primaryPointerId = pointerId;
                    x = getXAt(event, index);
                    y = getYAt(event, index);
                    activity.PDAUIEnginePostMessage(513, x, y);
                    return true;
                }
            }
			else if (action == MotionEvent.ACTION_POINTER_UP) {
                index = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				pointerId = getPointerIdAt(event, index);
                if(pointerId==primaryPointerId) {
                    x = getXAt(event, index);
                    y = getYAt(event, index);
                    activity.PDAUIEnginePostMessage(514, x, y);
                    primaryPointerId = -1;
                }
                else {
                    x = getXAt(event, index);
                    y = getYAt(event, index);
                    activity.PDAUIEnginePostMessage(37381, x, y);
                    secondaryPointerId = -1;
                }
			}
			else if (action == MotionEvent.ACTION_CANCEL) {
                // A gesture taken away (e.g. by a parent view) releases the pointers still down,
                // and the next gesture starts with no recorded pointer.
                for (index=0; index < getPointerCount(event); index++){
                    if (getPointerIdAt(event, index) == primaryPointerId) {
                        activity.PDAUIEnginePostMessage(514, getXAt(event, index), getYAt(event, index));
                    }
                    else if (getPointerIdAt(event, index) == secondaryPointerId) {
                        activity.PDAUIEnginePostMessage(37381, getXAt(event, index), getYAt(event, index));
                    }
                }
                primaryPointerId = -1;
                secondaryPointerId = -1;
            }
			else {
                return ret;
            }
        }
        catch (Throwable e) {
            // Any failure leaves the event unconsumed by returning false.
            if(debugConfig.debug) Log.e("twonav", "-- catch: " + e.getMessage() + " " + e.getCause());
            return ret;
        }
        return true;
	}

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        int rotation=0;

        if(debugConfig.debug) Log.e("twonav", "surfaceChanged() " + width + " " + height);

        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        rotation = windowManager.getDefaultDisplay().getOrientation();
        switch (rotation) {
            case Surface.ROTATION_0: {
                rotation = 0;
                break;
            }
            case Surface.ROTATION_90: {
                rotation = 90;
                break;
            }
            case Surface.ROTATION_180: {
                rotation = 180;
                break;
            }
            case Surface.ROTATION_270: {
                rotation = 270;
                break;
            }
            default: {
                rotation = 0;
                break;
            }
        }

        // A height change with the same width and rotation is handled as a fullscreen toggle. For
        // example, going from 1080x1920 to 1080x1800 shrinks the height and sets ignoreBackKey to
        // true, while growing back clears it. On the first call viewWidth is still 0, so this only
        // matches a zero width.
        if((viewHeight!=height) && (viewWidth==width) && (rotation==orientationDegrees))//Es cambio de modo Fullscreen.
        {
            if(viewHeight > height)
                activity.ignoreBackKey=true;
            else
                activity.ignoreBackKey=false;
            activity.PDAUIEnginePostMessage(1026,1,0);
        }

        // Storing the new size and setting sizeChanged stops drawFrame until
        // createSurfaceIfChanged rebuilds the surface at this size.
        viewWidth = width;
        viewHeight = height;
        sizeChanged = true;

        if(debugConfig.debug) Log.e("twonav", "_________________surfaceChanged WM_ACTIVATEAPP " + rotation);
        // The new rotation in degrees goes with message 28, and is then kept so the same rotation
        // is not reported again.
        if(orientationDegrees!=rotation){
            activity.PDAUIEnginePostMessage(28, rotation, 0);//Cambio de orientación.
            orientationDegrees=rotation;
        }
        // Posted on every size change, whether or not the orientation changed.
        activity.PDAUIEnginePostMessage(1028, 0, 0);
    }

    public void surfaceCreated(SurfaceHolder holder)
    {
        if(debugConfig.debug) Log.e("twonav", "surfaceCreated()");
        surfaceReady = true;
        this.surfaceDestroyed=false;
    }

    public void surfaceDestroyed(SurfaceHolder holder)
    {
        if(debugConfig.debug)  Log.e("twonav", "surfaceDestroyed()");
        // Only the flags change here, and drawFrame checks them before touching the surface.
        this.surfaceDestroyed=true;
        this.surfaceReady = false;
    }
}
