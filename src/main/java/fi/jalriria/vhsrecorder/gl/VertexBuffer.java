/*
 * Base for GL buffer objects. Subclasses supply the data, the element count and the element size.
 * upload generates a name, binds it to the target and copies the bytes from createData with
 * GL_STATIC_DRAW, sized as count times element size. upload needs a current GL context and must
 * come before bind is used.
 */
package fi.jalriria.vhsrecorder.gl;

import android.opengl.GLES20;

import java.nio.Buffer;

public abstract class VertexBuffer {
    private final int target;
    private final int[] handle;

    public VertexBuffer(int target) {
        this.target = target;
        handle = new int[1];
    }

    public final int getHandle() {
        return handle[0];
    }

    public final void upload() {
        GLES20.glGenBuffers(1, handle, 0);
        bind();
        GLES20.glBufferData(target, getByteSize(), createData(), GLES20.GL_STATIC_DRAW);
    }

    public abstract Buffer createData();

    public abstract int getCount();

    public abstract int getElementSize();

    public final int getByteSize() {
        return getCount() * getElementSize();
    }

    public final void bind() {
        GLES20.glBindBuffer(target, getHandle());
    }

    public final void delete() {
        GLES20.glDeleteBuffers(1, new int[]{getHandle()}, 0);
    }
}
