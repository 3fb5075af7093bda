/*
 * Surface view that passes rendering and touch input to the TwoNavActivity's PDAUIEngine calls.
 * Each surface change sizes an int pixel buffer to at least width×height; requestRedraw has the
 * activity fill that buffer through PDAUIEnginePaint and then copies it onto a locked canvas.
 * surfaceDestroyed drops the buffer, so nothing is drawn until the next surfaceChanged. Touches
 * become numeric messages for PDAUIEnginePostMessage, using MotionEvent multi-touch accessors
 * looked up by reflection when all four resolve and a single-pointer path otherwise. Active and
 * secondary pointer ids are kept across events to tell the main touch from a second finger, and
 * the last display rotation is kept so a change is reported once.
 */
package com.calvitec.twonav;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.calvitec.twonav.app.TwoNavActivity;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TouchSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private TwoNavActivity activity;
    /**
     * Colour ints laid out row by row with a stride of viewWidth; null while no surface exists,
     * which disables drawing.
     */
    private int[] pixels;
    /**
     * Capacity of pixels; -1 means no buffer, so the first surfaceChanged always allocates one.
     */
    private int bufferSize;
    /**
     * Set while requestRedraw draws, so a nested call does nothing instead of locking the canvas
     * again.
     */
    private boolean drawing = false;
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Last display rotation in degrees, compared in surfaceChanged to detect a rotation.
     */
    private int orientation;
    private SurfaceHolder holder;

    // Multi-touch accessors of MotionEvent, resolved by reflection
    private static Method pointerIdMethod, xMethod, yMethod, pointerCountMethod;

    static {
        // If one lookup fails, it and the lookups after it stay null, and onTouchEvent then uses
        // the single-pointer path.
        try {
            TouchSurfaceView.pointerIdMethod = MotionEvent.class.getMethod("getPointerId", Integer.TYPE);
            TouchSurfaceView.xMethod = MotionEvent.class.getMethod("getX", Integer.TYPE);
            TouchSurfaceView.yMethod = MotionEvent.class.getMethod("getY", Integer.TYPE);
            TouchSurfaceView.pointerCountMethod = MotionEvent.class.getMethod("getPointerCount");
        } catch (NoSuchMethodException nsme) {

            // The static config field is still unset while the class initializes, so the
            // activity's appConfig is read instead.
            if (TwoNavActivity.appConfig.debugEnabled) {
                Log.e("twonav", "-- exception on getting class "+nsme.getMessage());
            }

        }
    }

    public TouchSurfaceView(Context context, TwoNavActivity activity, AppConfig config) {
        super(context);
        this.activity = activity;
        // Static, so all instances share the most recently passed config; the logging checks in
        // the other methods read it.
        TouchSurfaceView.config = config;

        pixels = null;
        bufferSize = -1;
        holder = getHolder();
        holder.addCallback(this);
        Display disp = ((WindowManager )activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Records the starting rotation so the first surfaceChanged posts a rotation message only
        // if it differs; an unknown value leaves orientation at 0.
        switch(disp.getOrientation())
        {
            case Surface.ROTATION_0:
                orientation = 0;
                break;

            case Surface.ROTATION_90:
                orientation = 90;
                break;

            case Surface.ROTATION_180:
                orientation = 180;
                break;

            case Surface.ROTATION_270:
                orientation = 270;
                break;

            default:
                return;
        }
    }

    private static AppConfig config;
    /**
     * Ids of the pointer treated as the main touch and of a second finger; -1 means none is
     * tracked.
     */
    private int activePointer=-1, secondaryPointer=-1;

    /**
     * Calls getPointerId(pos) reflectively; an exception thrown inside the call is rethrown as its
     * own type, or wrapped in a RuntimeException if it is some other checked type, while an access
     * failure is logged and yields 0.
     */
    private int pointerIdOf(final MotionEvent event, final int pos) throws IOException {
        int result = 0;
        try {
            result = (Integer) TouchSurfaceView.pointerIdMethod.invoke(event, pos);
        }
        catch (InvocationTargetException ite) {
            /* Unpack original exception when possible */
            Throwable cause = ite.getCause();
            if (TouchSurfaceView.config.debugEnabled) {
                Log.e("twonav", "-- invocationtargetexception "+cause.getMessage());
            }
            if (cause instanceof IOException) {
                throw (IOException) cause;
            } else if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            } else {
                /* Unexpected checked exception. */
                throw new RuntimeException(ite);
            }
        }
        catch(IllegalAccessException ie)
        {
            if (TouchSurfaceView.config.debugEnabled) {
                Log.e("twonav", "-- illegalaccessexception "+ie.getMessage());
            }
        }

        return result;
    }

    /**
     * Same unwrapping as pointerIdOf; an access failure yields 0, so the loops in onTouchEvent run
     * zero times.
     */
    private int pointerCountOf(final MotionEvent event) throws IOException {
        int result = 0;
        try {
            result = (Integer) TouchSurfaceView.pointerCountMethod.invoke(event);
        }
        catch (InvocationTargetException ite) {
            /* Unpack original exception when possible */
            Throwable cause = ite.getCause();

            if (cause instanceof IOException) {
                throw (IOException) cause;
            } else if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            } else {
                /* Unexpected checked exception. */
                throw new RuntimeException(ite);
            }
        }
        catch(IllegalAccessException ie)
        {
            if (TouchSurfaceView.config.debugEnabled) {
                Log.e("twonav", "-- illegalaccessexception "+ie.getMessage());
            }
        }

        return result;
    }

    /**
     * Truncates getX(index) toward zero, e.g. 12.9 becomes 12; errors are handled as in
     * pointerIdOf.
     */
    private int xOf(final MotionEvent event, final int index) throws IOException {
        int result = 0;
        try {
            result = (int) ((Float) TouchSurfaceView.xMethod.invoke(event, index)).floatValue();
        }
        catch (InvocationTargetException ite) {
            /* Unpack original exception when possible */
            Throwable cause = ite.getCause();
            if (TouchSurfaceView.config.debugEnabled) {
                Log.e("twonav", "-- invocationtargetexception en dameXeventId "+cause.getMessage());
            }
            if (cause instanceof IOException) {
                throw (IOException) cause;
            } else if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            } else {
                /* Unexpected checked exception. */
                throw new RuntimeException(ite);
            }
        }
        catch(IllegalAccessException ie)
        {
            if (TouchSurfaceView.config.debugEnabled) {
                Log.e("twonav", "-- illegalaccessexception "+ie.getMessage());
            }
        }
        return result;
    }

    /**
     * Truncates getY(index) the same way; errors are handled as in pointerIdOf.
     */
    private int yOf(final MotionEvent event, final int index) throws IOException {
        int result = 0;
        try {
            result = (int) ((Float) TouchSurfaceView.yMethod.invoke(event, index)).floatValue();
        }
        catch (InvocationTargetException ite) {
            /* Unpack original exception when possible */
            Throwable cause = ite.getCause();

            if (cause instanceof IOException) {
                throw (IOException) cause;
            } else if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            } else {
                /* Unexpected checked exception. */
                throw new RuntimeException(ite);
            }
        }
        catch(IllegalAccessException ie)
        {
            if (TouchSurfaceView.config.debugEnabled) {
                Log.e("twonav", "-- illegalaccessexception "+ie.getMessage());
            }
        }
        return result;
    }


    /**
     * Draws on the calling thread: it locks the whole surface, renders through onDraw, and posts
     * in finally so the canvas is released even if drawing throws. It does nothing while no buffer
     * exists or a draw is already under way.
     */
    public void requestRedraw()
    {
        if ((this.pixels != null) && !drawing)
        {
            Canvas canvas = null;
            drawing = true;

            try
            {
                canvas = holder.lockCanvas(null);
                onDraw(canvas);
            }
            finally
            {
                if (canvas != null)
                    holder.unlockCanvasAndPost(canvas);
            }

            drawing = false;

        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (config.debugEnabled) {
            Log.e("twonav", "_________________onDraw(Canvas canvas)");
        }

        if (pixels != null)
        {
            try
            {
                // The activity first writes the frame into pixels; the array is then copied with
                // stride viewWidth, with its colours treated as opaque.
                this.activity.PDAUIEnginePaint(viewWidth, viewHeight, pixels);
                canvas.drawBitmap(pixels, 0, viewWidth,
                                   0, 0, viewWidth, viewHeight,
                                  false, null);
            }
            catch (Throwable e)
            {
                // Any failure in the engine call or the copy is only printed, so it does not
                // escape the draw.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        if (config.debugEnabled) {
            Log.e("twonav", "_________________onSizeChanged " + Integer.toString(width) + "x" + Integer.toString(height));
        }
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {

        int x, y;
        int pointerIndex, pointerId;


        // Taken when any of the four reflected methods is missing.
        if ((pointerIdMethod == null) || (xMethod == null) || (yMethod == null) || (pointerCountMethod == null)) {
            // Single-pointer handling when the multi-touch methods are unavailable
            x = (int) event.getX();
            y = (int) event.getY();
            try {
                // Unmasked action, so this path handles only plain down, move and up (a cancel as an up).
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        this.activity.PDAUIEnginePostMessage(0x201, x, y);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        this.activity.PDAUIEnginePostMessage(0x200, x, y);
                        return true;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        this.activity.PDAUIEnginePostMessage(0x202, x, y);
                        return true;
                    default:
                        return false;
                }
            } catch(Throwable e) {

                if (config.debugEnabled) {
                    Log.e("twonav", "-- catch: " + e.getMessage() + " " + e.getCause());
                }

            }
            // Reached only when posting threw; the event is then reported as not handled.
            return false;
        } else {
            try {
                // Masking strips the pointer-index bits, so ACTION_POINTER_DOWN and
                // ACTION_POINTER_UP match whichever finger they concern.
                switch (event.getAction() & MotionEvent.ACTION_MASK)
                {
                    case MotionEvent.ACTION_DOWN:
                        // A new gesture makes its first pointer the active one.
                        activePointer = pointerIdOf(event, 0);
                        this.activity.PDAUIEnginePostMessage(0x201, xOf(event,0), yOf(event,0));
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // Every pointer in the event is posted, the active one with 0x200 and any
                        // other with 0x9206, so a two-finger move posts two messages per event.
                        for (int i = 0; i<pointerCountOf(event); i++) {
                            if (pointerIdOf(event, i) == activePointer) {
                                this.activity.PDAUIEnginePostMessage(0x200, xOf(event,i), yOf(event,i));
                            } else {
                                this.activity.PDAUIEnginePostMessage(0x9206, xOf(event,i), yOf(event,i));
                            }
                        }
                        return true;

                    case MotionEvent.ACTION_UP:
                        // ACTION_UP carries no index bits, so this resolves index 0, the last
                        // pointer still down. Releasing the active pointer posts 0x202 and clears
                        // activePointer; any other pointer posts 0x9205 and clears
                        // secondaryPointer.
                        pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        pointerId = pointerIdOf(event, pointerIndex);
                        if (activePointer == pointerId) {
                            this.activity.PDAUIEnginePostMessage(0x202, xOf(event,pointerIndex), yOf(event, pointerIndex));
                            activePointer = -1;
                        } else {
                            this.activity.PDAUIEnginePostMessage(0x9205, xOf(event,pointerIndex), yOf(event, pointerIndex));
                            secondaryPointer = -1;
                        }
                        return true;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Gets the index of the pointer that changed, e.g. action 0x0105
                        // (ACTION_POINTER_DOWN with index 1) gives (0x0105 & 0xff00) >> 8 = 1.
                        pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        pointerId = pointerIdOf(event, pointerIndex);
                        // The first extra finger becomes the secondary pointer and posts 0x9204; a
                        // further finger, while a secondary is already tracked, takes over as the
                        // active pointer and posts a fresh 0x201.
                        if (secondaryPointer == -1) {
                            secondaryPointer = pointerId;
                            this.activity.PDAUIEnginePostMessage(0x9204, xOf(event,pointerIndex), yOf(event, pointerIndex));
                        } else {
                            activePointer = pointerId;
                            this.activity.PDAUIEnginePostMessage(0x201, xOf(event,pointerIndex), yOf(event, pointerIndex));
                        }
                        return true;

                    case MotionEvent.ACTION_POINTER_UP:
                        pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        pointerId = pointerIdOf(event, pointerIndex);
                        // Same release rule as ACTION_UP, but for the pointer named by the index
                        // bits.
                        if (pointerId == activePointer) {
                            this.activity.PDAUIEnginePostMessage(0x202, xOf(event,pointerIndex), yOf(event, pointerIndex));
                            activePointer = -1;
                        } else {
                            this.activity.PDAUIEnginePostMessage(0x9205, xOf(event,pointerIndex), yOf(event, pointerIndex));
                            secondaryPointer = -1;
                        }
                        return true;

                    case MotionEvent.ACTION_CANCEL:
                        // A gesture taken away (e.g. by a parent view) releases the pointers still
                        // down, and the next gesture starts with no recorded pointer.
                        for (int i = 0; i<pointerCountOf(event); i++) {
                            // Only the two tracked ids get a release message; other fingers in the
                            // event are skipped.
                            if (pointerIdOf(event, i) == activePointer) {
                                this.activity.PDAUIEnginePostMessage(0x202, xOf(event,i), yOf(event,i));
                            } else if (pointerIdOf(event, i) == secondaryPointer) {
                                this.activity.PDAUIEnginePostMessage(0x9205, xOf(event,i), yOf(event,i));
                            }
                        }
                        activePointer = -1;
                        secondaryPointer = -1;
                        return true;

                    default:
                        return false;
                }
            } catch (Throwable e) {

                // Any exception from posting or from the reflective helpers is logged in debug
                // mode, and the event is reported unhandled.
                if (config.debugEnabled) {
                    Log.e("twonav", "-- catch: " + e.getMessage() + " " + e.getCause());
                }

            }
            return false;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        int oldWidth, oldHeight;

        if (config.debugEnabled) {
            Log.e("twonav", "_________________surfaceChanged{ (" + Integer.toString(width) + "x" + Integer.toString(height) + ")");
        }
        // Keeps the previous size so a height-only change can be detected below.
        oldWidth = (int)viewWidth;
        oldHeight = (int)viewHeight;
        viewWidth = width;
        viewHeight = height;

        // The buffer only grows, and a smaller surface reuses the first width*height entries:
        // going from 1080x1920 to 1920x1080 keeps the 2073600-entry array, while 720x1280 (921600)
        // to 1080x1920 allocates a new one.
        if (bufferSize < (viewWidth*viewHeight))
        {
            if (config.debugEnabled) {
                Log.e("twonav", "_________________surfaceChanged new buffer size{ (" + Integer.toString(bufferSize) + "->" + Integer.toString(viewWidth*viewHeight) + ")");
            }

            // Drops the old array and asks for a collection before allocating, so two large arrays
            // need not be held at once.
            if (pixels != null) {
                pixels = null;
                System.gc();
            }

            bufferSize = viewWidth*viewHeight;
            pixels = new int[bufferSize];
        }

        if (config.debugEnabled) {
            Log.e("twonav", "_________________mTwoNav.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()");
        }
        Display disp = ((WindowManager )activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int newOrientation = 0;
        // Unlike the constructor, an unknown rotation here leaves newOrientation at 0, which
        // counts as a rotation if the stored value differs.
        switch(disp.getOrientation())
        {
            case Surface.ROTATION_0:
                newOrientation = 0;
                break;

            case Surface.ROTATION_90:
                newOrientation = 90;
                break;

            case Surface.ROTATION_180:
                newOrientation = 180;
                break;

            case Surface.ROTATION_270:
                newOrientation = 270;
                break;
        }

        boolean heightOnlyChange = false;
        // A height change with the same width and rotation, e.g. 1080x1920 to 1080x1100, counts as
        // height-only.
        if((viewHeight!=oldHeight) && (viewWidth==oldWidth) && (newOrientation == orientation))
            heightOnlyChange = true;

        if(config.debugEnabled)
            Log.e("twonav", "_________________surfaceChanged BIGGER: "+heightOnlyChange);

        if(heightOnlyChange)
        {
            // ignoreBackKey is set only around the 0x402 post, true when the view shrank and false
            // when it grew, and it is cleared right after.
            if(viewHeight<oldHeight)
                activity.ignoreBackKey = true;
            else
                activity.ignoreBackKey = false;

            activity.PDAUIEnginePostMessage(0x402, 1, 0);

            activity.ignoreBackKey = false;
        }
        // A rotation posts 0x1C with the new angle in degrees and stores it, so each rotation is
        // sent once.
        if(orientation != newOrientation)
        {
            activity.PDAUIEnginePostMessage(0x1C, newOrientation, 0);
            orientation = newOrientation;
        }

        // Every surface change ends with 0x404, whether or not anything else was posted.
        activity.PDAUIEnginePostMessage(0x404, 0, 0);
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        if (config.debugEnabled) {
            Log.e("twonav", "_________________surfaceCreated");
        }
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        if (config.debugEnabled) {
            Log.e("twonav", "_________________surfaceDestroyed");
        }
        // With no buffer, requestRedraw and onDraw do nothing, and bufferSize -1 forces a new
        // allocation on the next surfaceChanged.
        pixels = null;
        bufferSize = -1;
    }


}
