/*
 * Writes values to one uniform location of whichever program is current, so ShaderProgram.use must
 * come first. setMatrix sends one 4x4 matrix without transposing it.
 */
package fi.jalriria.vhsrecorder.gl;

import android.opengl.GLES20;

public final class Uniform {
    private final int location;

    public Uniform(int location) {
        this.location = location;
    }

    public final void setInt(int value) {
        GLES20.glUniform1i(location, value);
    }

    public final void setFloat(float value) {
        GLES20.glUniform1f(location, value);
    }

    public final void setMatrix(float[] matrix) {
        GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
    }
}
