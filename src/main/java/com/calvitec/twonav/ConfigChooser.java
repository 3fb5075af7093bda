/*
 * Picks an EGL framebuffer config in two steps. The constructor turns six requested bit sizes into
 * an attribute list, and chooseConfig asks EGL for matching configs and scores them. Configs with
 * at least the requested depth and stencil are ranked by the summed absolute difference of their
 * red, green, blue and alpha sizes from the request. The lowest score wins, and when none
 * qualifies an IllegalArgumentException is thrown.
 */
package com.calvitec.twonav;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class ConfigChooser implements EglConfigChooser {
    protected int alphaSize;
    
    protected int blueSize;
    
    protected int[] configSpec;
    
    /**
     * One-element out-buffer reused by every eglGetConfigAttrib call, read right after each query.
     */
    private int[] eglValue;
    
    protected int depthSize;
    
    protected int greenSize;
    
    protected int redSize;
    
    protected int stencilSize;
    
    public ConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
      // EGL attribute list: red, green, blue, alpha, depth, stencil, terminated by EGL_NONE
      int[] spec = new int[13];
      this.eglValue = new int[1];
      spec[0] = EGL10.EGL_RED_SIZE;
      spec[1] = redSize;
      spec[2] = EGL10.EGL_GREEN_SIZE;
      spec[3] = greenSize;
      spec[4] = EGL10.EGL_BLUE_SIZE;
      spec[5] = blueSize;
      spec[6] = EGL10.EGL_ALPHA_SIZE;
      spec[7] = alphaSize;
      spec[8] = EGL10.EGL_DEPTH_SIZE;
      spec[9] = depthSize;
      spec[10] = EGL10.EGL_STENCIL_SIZE;
      spec[11] = stencilSize;
      spec[12] = EGL10.EGL_NONE;
      this.configSpec = spec;
      this.redSize = redSize;
      this.greenSize = greenSize;
      this.blueSize = blueSize;
      this.alphaSize = alphaSize;
      this.depthSize = depthSize;
      this.stencilSize = stencilSize;
    }
    
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
      int[] configCount = new int[1];
      // This first call passes a null array and size 0 only to learn the number of matching
      // configs, which EGL writes to configCount[0].
      egl.eglChooseConfig(display, this.configSpec, null, 0, configCount);
      int count = configCount[0];
      if (count > 0) {
        EGLConfig[] configs = new EGLConfig[count];
        // The second call fills configs with up to count entries, and configCount is updated
        // again.
        egl.eglChooseConfig(display, this.configSpec, configs, count, configCount);
        // A config is taken only if its distance is below 1000. Because the comparison is strict,
        // ties keep the config seen first.
        int bestDistance = 1000;
        EGLConfig best = null;
        // Among configs meeting the depth and stencil sizes, keep the one whose color sizes are closest to the requested ones
        for (int index = 0; index < count; index++) {
          EGLConfig candidate = configs[index];
          // A failed attribute query counts as 0, so such a config passes the depth or stencil
          // test only when the requested size is 0.
          int depth = egl.eglGetConfigAttrib(display, candidate, EGL10.EGL_DEPTH_SIZE, this.eglValue) ? this.eglValue[0] : 0;
          int stencil = egl.eglGetConfigAttrib(display, candidate, EGL10.EGL_STENCIL_SIZE, this.eglValue) ? this.eglValue[0] : 0;
          if (depth >= this.depthSize && stencil >= this.stencilSize) {
            int red = egl.eglGetConfigAttrib(display, candidate, EGL10.EGL_RED_SIZE, this.eglValue) ? this.eglValue[0] : 0;
            int green = egl.eglGetConfigAttrib(display, candidate, EGL10.EGL_GREEN_SIZE, this.eglValue) ? this.eglValue[0] : 0;
            int blue = egl.eglGetConfigAttrib(display, candidate, EGL10.EGL_BLUE_SIZE, this.eglValue) ? this.eglValue[0] : 0;
            int alpha = egl.eglGetConfigAttrib(display, candidate, EGL10.EGL_ALPHA_SIZE, this.eglValue) ? this.eglValue[0] : 0;
            // Example: a request of 8,8,8,0 against a 5,6,5,0 config gives 3+2+3+0 = 8. An 8,8,8,8
            // config also scores 8, and whichever came first is kept.
            int distance = Math.abs(red - this.redSize) + Math.abs(green - this.greenSize)
                + Math.abs(blue - this.blueSize) + Math.abs(alpha - this.alphaSize);
            if (distance < bestDistance) {
              best = candidate;
              bestDistance = distance;
            } 
          } 
        } 
        if (best != null)
          return best; 
        // Reached when configs matched but none met the depth and stencil minimums, or every
        // distance was 1000 or more.
        throw new IllegalArgumentException("No config chosen");
      } 
      // Reached when EGL reports zero configs matching configSpec.
      throw new IllegalArgumentException("No configs match configSpec");
    }
}
