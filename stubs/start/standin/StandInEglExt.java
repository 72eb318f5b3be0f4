/*
 * Stand-in for the phone's GPU driver: the presentation time of the next frame of a surface, which
 * StandInEgl keeps with the frame when it is swapped.
 */
package standin;

import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EGLExt.class)
public class StandInEglExt {

    @Implementation
    protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long time) {
        StandInEgl.presentationTimes.put(surface, time);
        return true;
    }
}
