/*
 * Packs a float array into a direct, native-order buffer for VertexBuffer to upload. Each element
 * takes Float.BYTES, so 8 floats give a 32-byte buffer.
 */
package fi.jalriria.vhsrecorder.gl;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class FloatVertexBuffer extends VertexBuffer {
    private final float[] data;

    public FloatVertexBuffer(int target, float[] data) {
        super(target);
        // The array is kept by reference, so changes made to it before upload reach the GPU copy.
        this.data = data;
    }

    @Override
    public Buffer createData() {
        ByteBuffer buffer = ByteBuffer.allocateDirect(getByteSize());
        buffer.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = buffer.asFloatBuffer();
        floatBuffer.put(data);
        ((Buffer) floatBuffer).position(0);
        return buffer;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public int getElementSize() {
        return Float.BYTES;
    }
}
