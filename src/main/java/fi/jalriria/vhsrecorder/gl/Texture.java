/*
 * Wraps one GL texture name for a fixed target. generate creates the name, and bind, loadBitmap
 * and loadStream then act on it, so generate must come first and a GL context must be current.
 */
package fi.jalriria.vhsrecorder.gl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.InputStream;

public final class Texture {
    private final int target;
    /**
     * This is a one-slot array because glGenTextures writes the name into an array; it reads 0
     * until generate runs.
     */
    private final int[] handle;

    public Texture(int target) {
        this.target = target;
        handle = new int[1];
    }

    public final int getHandle() {
        return handle[0];
    }

    public final void generate() {
        GLES20.glGenTextures(1, handle, 0);
    }

    public final void bind() {
        GLES20.glBindTexture(target, getHandle());
    }

    public final void delete() {
        GLES20.glDeleteTextures(1, handle, 0);
    }

    public final void loadStream(InputStream stream) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false; // no density scaling
        options.inPremultiplied = false; // keep alpha unpremultiplied
        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
        loadBitmap(bitmap);
        // The bitmap is released right after upload because GL has copied its pixels; loadBitmap
        // itself leaves a caller's bitmap alone.
        bitmap.recycle();
    }

    public final void loadBitmap(Bitmap bitmap) {
        bind();
        // A minifying filter that uses no mipmaps keeps the texture complete with only level 0
        // uploaded.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        // GLES 2.0 samples a texture whose size is not a power of two only with clamped edges.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(target, 0, bitmap, 0);
    }
}
