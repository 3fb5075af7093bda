/*
 * Holds the EGL display, config, context and surface for a TwoNavGlView. createSurface binds a new
 * window surface to the stored context. It reads egl, display, config and context, so these must
 * be set before it is called.
 */
package com.calvitec.twonav;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

class EglHelper {
    public GL createSurface(SurfaceHolder holder) {
      // An existing surface is first unbound and destroyed, so the helper holds at most one window
      // surface.
      if (this.surface != null && this.surface != EGL10.EGL_NO_SURFACE) {
        // The surface is made non-current before eglDestroySurface is called on it.
        this.egl.eglMakeCurrent(this.display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        this.egl.eglDestroySurface(this.display, this.surface);
      } 
      // On failure, surface is left null or EGL_NO_SURFACE, so a later call skips the destroy
      // step.
      this.surface = this.egl.eglCreateWindowSurface(this.display, this.config, holder, null);
      if (this.surface == null || this.surface == EGL10.EGL_NO_SURFACE)
        throw new RuntimeException("createWindowSurface failed");
      if (!this.egl.eglMakeCurrent(this.display, this.surface, this.surface, this.context))
        throw new RuntimeException("eglMakeCurrent failed.");
      // Returns the GL of the stored context, which is now current with the new surface.
      return this.context.getGL();
    }
    
    EGLConfig config;
    
    EGLContext context;
    
    EGLDisplay display;
    
    EGL10 egl;
    
    final TwoNavGlView owner;
    
    EGLSurface surface;
    
    public EglHelper(TwoNavGlView owner) {
      this.owner = owner;
    }
}
