/*
 * Stand-in for the phone's media encoder, on top of Robolectric's MediaRecorder state machine: as on
 * a phone, stop() fails when no frame has reached the recorder's input surface.
 */
package standin;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class StandInMediaRecorder extends ShadowMediaRecorder {

    @Implementation
    @Override
    protected void stop() {
        if (!StandInEgl.frames.containsKey(getSurface())) {
            throw new RuntimeException("stop failed: no frame was encoded");
        }
        super.stop();
    }
}
