/*
 * Connects one vertex attribute location to a float buffer. bindTo enables the attribute, binds
 * the buffer and describes it as tightly packed floats, so the buffer must already be uploaded.
 */
package fi.jalriria.vhsrecorder.gl;

import android.opengl.GLES20;

// TODO support other types than float
public final class VertexAttribute {
    private final int location;

    public VertexAttribute(int location) {
        this.location = location;
    }

    /**
     * elementSize is the float count per vertex, and the stride is that count times 4 bytes from
     * offset 0; for 2 floats the stride is 8.
     */
    public final void bindTo(FloatVertexBuffer buffer, int elementSize) {
        GLES20.glEnableVertexAttribArray(location);
        buffer.bind();
        GLES20.glVertexAttribPointer(location, elementSize, GLES20.GL_FLOAT, false, elementSize * buffer.getElementSize(), 0);
    }
}
