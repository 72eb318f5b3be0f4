/*
 * Stand-in for the phone's GPU driver, on top of Robolectric's EGL14 (which gives every surface the
 * same handle and keeps nothing): each window surface gets a handle of its own, and the frames
 * swapped onto each window are kept with their presentation times, as a display or encoder gets them.
 */
package standin;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

@Implements(EGL14.class)
public class StandInEgl extends ShadowEGL14 {

    private static final AtomicLong nextHandle = new AtomicLong(100);
    /**
     * The window (a Surface) of each window surface not yet destroyed.
     */
    public static final Map<EGLSurface, Object> windows = new ConcurrentHashMap<>();
    static final Map<EGLSurface, Long> presentationTimes = new ConcurrentHashMap<>();

    /**
     * Presentation time of each frame swapped onto a window (a Surface), 0 where none was set.
     */
    public static final Map<Object, List<Long>> frames = new ConcurrentHashMap<>();

    @Implementation
    protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window,
            int[] attributes, int offset) {
        EGLSurface surface = ReflectionHelpers.callConstructor(EGLSurface.class,
                ClassParameter.from(long.class, nextHandle.getAndIncrement()));
        windows.put(surface, window);
        return surface;
    }

    @Implementation
    protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        Object window = windows.get(surface);
        if (window == null) {
            return false;
        }
        Long time = presentationTimes.remove(surface);
        frames.computeIfAbsent(window, key -> new CopyOnWriteArrayList<>()).add(time == null ? 0L : time);
        return true;
    }

    @Implementation
    protected static boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return windows.remove(surface) != null;
    }

    static void reset() {
        windows.clear();
        presentationTimes.clear();
        frames.clear();
    }
}
