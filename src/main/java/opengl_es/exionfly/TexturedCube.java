/*
 * Despite its name, holds the side walls of an eight-sided prism rather than a cube. It has 16
 * triangles and 48 vertices, with corners every 45 degrees on the unit circle around the y axis
 * between y 0.000388 and 0.510737, and no top or bottom caps. The constructor copies the positions
 * and matching texture coordinates into direct native-order float buffers rewound to 0. No drawing
 * code lives here.
 */
package opengl_es.exionfly;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

final class TexturedCube {

    /** The number of vertices in the mesh */
    private int vertexCount = 48;
    
    /** Position vertices in (x,y,z) */
	private float vertices[] = {  
	    0.707107f,  0.000388f, -0.707107f,   0.0f, 0.000388f, -1.0f,  0.707107f,  0.510737f, -0.707107f,
	    0.0f, 0.000388f, -1.0f,   0.0f,  0.510737f, -1.0f,  0.707107f,  0.510737f, -0.707107f,
	    0.0f, 0.000388f, -1.0f,  -0.707107f,  0.000388f, -0.707107f,  0.0f,  0.510737f, -1.0f,
	   -0.707107f,  0.000388f, -0.707107f,  -0.707107f,  0.510737f, -0.707107f,  0.0f,  0.510737f, -1.0f,
	   -0.707107f,  0.000388f, -0.707107f,  -1.0f,  0.000388f,  0.0f,  -0.707107f,  0.510737f, -0.707107f,
	   -1.0f,  0.000388f,  0.0f,  -1.0f,  0.510737f,  0.0f,  -0.707107f,  0.510737f, -0.707107f,
	   -1.0f,  0.000388f,  0.0f,  -0.707107f,  0.000388f,  0.707107f,  -1.0f,  0.510737f,  0.0f,
	   -0.707107f,  0.000388f,  0.707107f,  -0.707107f,  0.510737f,  0.707107f,  -1.0f,  0.510737f,  0.0f,
	   -0.707107f,  0.000388f,  0.707107f,   0.0f, 0.000388f,  1.0f,  -0.707107f,  0.510737f,  0.707107f,
	    0.0f, 0.000388f,  1.0f,   0.0f,  0.510737f,  1.0f,  -0.707107f,  0.510737f,  0.707107f,
	    0.0f, 0.000388f,  1.0f,   0.707107f,  0.000388f,  0.707107f,   0.0f,  0.510737f,  1.0f,
	    0.707107f,  0.000388f,  0.707107f,   0.707107f,  0.510737f,  0.707107f,   0.0f,  0.510737f,  1.0f,
	    0.707107f,  0.000388f,  0.707107f,   1.0f, 0.000388f,  0.0f,  0.707107f,  0.510737f,  0.707107f,
	    1.0f, 0.000388f,  0.0f,   1.0f,  0.510737f,  0.0f,  0.707107f,  0.510737f,  0.707107f,
	    1.0f, 0.000388f,  0.0f,   0.707107f,  0.000388f, -0.707107f,  1.0f,  0.510737f,  0.0f, 
	    0.707107f,  0.000388f, -0.707107f,   0.707107f,  0.510737f, -0.707107f,   1.0f,  0.510737f,  0.0f
	};
	
	/**
	 * There are six floats per side, two (u,v) pairs per vertex. u advances 0.125 per side, so the
	 * eight sides together span the texture width from 0 to 1 exactly once. v is 1 on the lower
	 * edge and 0 on the upper, e.g. the third side uses u from 0.25 to 0.375.
	 */
	private float texCoords[] = { 0.0f, 1.0f, 0.125f, 1.0f, 0.0f, 0.0f,
                                  0.125f,  1.0f, 0.125f, 0.0f, 0.0f, 0.0f,
                                  0.125f,  1.0f, 0.250f,  1.0f, 0.125f,  0.0f,
                                  0.250f,  1.0f, 0.250f,  0.0f, 0.125f,  0.0f,
                                  0.250f,  1.0f, 0.375f,  1.0f, 0.250f,  0.0f,
                                  0.375f,  1.0f, 0.375f,  0.0f, 0.250f,  0.0f,
                                  0.375f,  1.0f, 0.500f,  1.0f, 0.375f,  0.0f,
                                  0.500f,  1.0f, 0.500f,  0.0f, 0.375f,  0.0f,
                                  0.500f,  1.0f, 0.625f,  1.0f, 0.500f,  0.0f,
                                  0.625f,  1.0f, 0.625f,  0.0f, 0.500f,  0.0f,
                                  0.625f,  1.0f, 0.750f,  1.0f, 0.625f,  0.0f,
                                  0.750f,  1.0f, 0.750f,  0.0f, 0.625f,  0.0f,
                                  0.750f,  1.0f, 0.875f,  1.0f, 0.750f,  0.0f,
                                  0.875f,  1.0f, 0.875f,  0.0f, 0.750f,  0.0f,
                                  0.875f,  1.0f, 1.000f,  1.0f, 0.875f,  0.0f,
                                  1.0f, 1.0f, 1.000f,  0.0f, 0.875f,  0.0f
	};
	
    private FloatBuffer vertexBuffer;    
    private FloatBuffer texCoordBuffer;
    
    public TexturedCube() {
        // float has 4 bytes.
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        vertexBuffer.put(vertices);
        ((Buffer) vertexBuffer).position(0);
        
        // Texture coordinates are 2 floats per vertex, so 96 floats take 384 bytes.
        ByteBuffer tbb = ByteBuffer.allocateDirect(texCoords.length * 4);
        tbb.order(ByteOrder.nativeOrder());
        texCoordBuffer = tbb.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        ((Buffer) texCoordBuffer).position(0);
    }
}
