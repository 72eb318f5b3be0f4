/*
 * Packs a short array into a direct, native-order buffer for VertexBuffer to upload. Each element
 * takes Short.BYTES, so 6 shorts give a 12-byte buffer.
 */
package fi.jalriria.vhsrecorder.gl;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public final class ShortVertexBuffer extends VertexBuffer {
    private final short[] data;

    public ShortVertexBuffer(int target, short[] data) {
        super(target);
        // The array is kept by reference, so changes made to it before upload reach the GPU copy.
        this.data = data;
    }

    @Override
    public Buffer createData() {
        ByteBuffer buffer = ByteBuffer.allocateDirect(getByteSize());
        buffer.order(ByteOrder.nativeOrder());
        ShortBuffer shortBuffer = buffer.asShortBuffer();
        shortBuffer.put(data);
        ((Buffer) shortBuffer).position(0);
        return buffer;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public int getElementSize() {
        return Short.BYTES;
    }
}
