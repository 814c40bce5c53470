/*
 * Builds cube mesh data once in the constructor: eight corner positions and eight RGBA colors in
 * 16.16 fixed point, plus byte indices that split the six faces into twelve triangles. Each set is
 * copied into a direct buffer rewound to position 0.
 */
package opengl_es.exionfly;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

final class CubeBuffers {
    private IntBuffer vertexBuffer;
    private IntBuffer colorBuffer;
    private ByteBuffer indexBuffer;
    
    public CubeBuffers() {    
        // Fixed-point (16.16) vertex positions
        int vertices[] = {  -1<<16, -1<<16, -1<<16,
                            1<<16, -1<<16, -1<<16,
                            1<<16,  1<<16, -1<<16,
                            -1<<16,  1<<16, -1<<16,
                            -1<<16, -1<<16,  1<<16,
                            1<<16, -1<<16,  1<<16,
                            1<<16,  1<<16,  1<<16,
                            -1<<16,  1<<16,  1<<16,
                            };
            
            // RGBA colors
            int colors[] = {
                    0, 0, 0, 1<<16, 
                    1<<16, 0, 0, 1<<16,
                    1<<16, 1<<16, 0, 1<<16,
                    0, 1<<16, 0, 1<<16,
                    0, 0, 1<<16, 1<<16,
                    1<<16, 0, 1<<16, 1<<16,
                    1<<16, 1<<16, 1<<16, 1<<16,
                    0, 1<<16, 1<<16, 1<<16,
            };
            
            // There are 36 indices, 2 triangles per face. The largest index is 7, so a signed byte
            // holds each one.
            byte indices[] = {
                    0, 4, 5,
                    0, 5, 1,
                    1, 5, 6,
                    1, 6, 2,
                    2, 6, 7,
                    2, 7, 3,
                    3, 7, 4,
                    3, 4, 0,
                    4, 7, 6,
                    4, 6, 5,
                    3, 0, 1,
                    3, 1, 2,
                    };
            
         // int has 4 bytes.
            ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
            vbb.order(ByteOrder.nativeOrder());
            vertexBuffer = vbb.asIntBuffer();
            vertexBuffer.put(vertices);
            ((Buffer) vertexBuffer).position(0);
            
         // int has 4 bytes.
            ByteBuffer cbb = ByteBuffer.allocateDirect(colors.length * 4);
            cbb.order(ByteOrder.nativeOrder());
            colorBuffer = cbb.asIntBuffer();
            colorBuffer.put(colors);
            ((Buffer) colorBuffer).position(0);
            
            // Single bytes have no byte order, so unlike the int buffers this one needs no order
            // call.
            indexBuffer = ByteBuffer.allocateDirect(indices.length);
            indexBuffer.put(indices);
            ((Buffer) indexBuffer).position(0);
    }
}
