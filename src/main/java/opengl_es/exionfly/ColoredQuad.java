/*
 * Builds a 0.48 by 0.48 square in the z = 0 plane, centred on the origin, and draws it as a
 * two-triangle strip in one flat color chosen on each call from GameState.quadColor. The
 * constructor copies each float array into a direct native-order buffer and rewinds it, so draw
 * can hand the buffers straight to GL. draw sets the face winding and disables blending, textures
 * and normals. It then binds the vertices and one color buffer and draws. Finally it disables the
 * client arrays, texturing and lighting so later draws start from that state.
 */
package opengl_es.exionfly;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

final class ColoredQuad {

    /** The number of vertices in the quad mesh */
    private int vertexCount = 4;
    
    /** Position vertices in (x,y,z) */
	private float vertices[] = { -0.24f, -0.24f, 0.0f,
								 0.24f, -0.24f, 0.0f,
							    -0.24f,  0.24f, 0.0f, 
							     0.24f,  0.24f, 0.0f 
							   };
	private float normals[] = {  0.0f, 0.0f, 1.0f,
                                  0.0f, 0.0f, 1.0f,
                                  0.0f, 0.0f, 1.0f,
                                  0.0f, 0.0f, 1.0f };
	  
	/**
	 * There is one RGBA entry per vertex and all four are equal, so the quad gets a single uniform
	 * color whatever the shade model.
	 */
	private float blueColors[] = {
								    	0.1f, 0.5f, 1.0f, 1.0f,
								    	0.1f, 0.5f, 1.0f, 1.0f,
								    	0.1f, 0.5f, 1.0f, 1.0f,
								    	0.1f, 0.5f, 1.0f, 1.0f
								  };
	private float tealColors[] = { 0.0f, 0.7f, 0.86f, 1.0f,
			                       0.0f, 0.7f, 0.86f, 1.0f,
			                       0.0f, 0.7f, 0.86f, 1.0f,
			                       0.0f, 0.7f, 0.86f, 1.0f };
	private float greenColors[] = { 
	                                    0.1f, 0.8f, 0.2f, 1.0f,
	                                    0.1f, 0.8f, 0.2f, 1.0f,
	                                    0.1f, 0.8f, 0.2f, 1.0f,
	                                    0.1f, 0.8f, 0.2f, 1.0f
	                                  };  
	private float redColors[] = {
                                    0.8f, 0.1f, 0.2f, 1.0f,
                                    0.8f, 0.1f, 0.2f, 1.0f,
                                    0.8f, 0.1f, 0.2f, 1.0f,
                                    0.8f, 0.1f, 0.2f, 1.0f
                               };
	
    private FloatBuffer vertexBuffer;    
    private FloatBuffer normalBuffer;
    private FloatBuffer blueColorBuffer;
    private FloatBuffer greenColorBuffer;
    private FloatBuffer redColorBuffer;
    
    private FloatBuffer lightPositionBuffer;
    private FloatBuffer lightColorBuffer;
    
    public ColoredQuad() {
        // float has 4 bytes.
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        vertexBuffer.put(vertices);
        ((Buffer) vertexBuffer).position(0);
        
        // float has 4 bytes.
        ByteBuffer nbb = ByteBuffer.allocateDirect(normals.length * 4);
        nbb.order(ByteOrder.nativeOrder());
        normalBuffer = nbb.asFloatBuffer();
        normalBuffer.put(normals);
        ((Buffer) normalBuffer).position(0);
        
        // float has 4 bytes.
        ByteBuffer t2bb = ByteBuffer.allocateDirect(blueColors.length * 4);
        t2bb.order(ByteOrder.nativeOrder());
        blueColorBuffer = t2bb.asFloatBuffer();
        blueColorBuffer.put(blueColors);
        ((Buffer) blueColorBuffer).position(0);
        
        ByteBuffer t3bb = ByteBuffer.allocateDirect(greenColors.length * 4); // float has 4 bytes.
        t3bb.order(ByteOrder.nativeOrder());
        greenColorBuffer = t3bb.asFloatBuffer();
        greenColorBuffer.put(greenColors);
        ((Buffer) greenColorBuffer).position(0);
        
        ByteBuffer t4bb = ByteBuffer.allocateDirect(redColors.length * 4); // float has 4 bytes.
        t4bb.order(ByteOrder.nativeOrder());
        redColorBuffer = t4bb.asFloatBuffer();
        redColorBuffer.put(redColors);
        ((Buffer) redColorBuffer).position(0);
        
        // Initialize the light position buffer	
		ByteBuffer llbb = ByteBuffer.allocateDirect(4*4);	// Float has 4 bytes
		llbb.order(ByteOrder.nativeOrder());
		lightPositionBuffer = llbb.asFloatBuffer();
		lightPositionBuffer.put(new float[] {160f, 240f, 10f, 1f});
		((Buffer) lightPositionBuffer).position(0);
		
		// Initialize the light color buffer
		ByteBuffer lcbb = ByteBuffer.allocateDirect(4*4);	// Float has 4 bytes
		lcbb.order(ByteOrder.nativeOrder());
		lightColorBuffer = lcbb.asFloatBuffer();
		lightColorBuffer.put(new float[] { 1f, 0f, 0f, 1f });
		((Buffer) lightColorBuffer).position(0);		
    }
    
    public final void draw(GL10 gl) {
        gl.glShadeModel(GL11.GL_FLAT);
        // Counter-clockwise front faces match the vertex order above. This only matters if face
        // culling is enabled when draw runs.
        gl.glFrontFace(GL11.GL_CCW);
        gl.glDisable(GL11.GL_BLEND);

		gl.glVertexPointer(3, GL11.GL_FLOAT, 0, vertexBuffer);
		gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		
		gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL11.GL_TEXTURE_2D);		
		
		gl.glDisableClientState(GL11.GL_NORMAL_ARRAY);
		
        // quadColor 5 picks blue, 3 green and 1 red. Any other value binds no new color pointer
        // here, yet the color array is still enabled below, so GL uses the color pointer it last
        // held.
        if (GameState.quadColor == 5) {
            gl.glColorPointer(4, GL11.GL_FLOAT, 0, blueColorBuffer);
        } else if (GameState.quadColor == 3) {
            gl.glColorPointer(4, GL11.GL_FLOAT, 0, greenColorBuffer);
        } else if (GameState.quadColor == 1) {
            gl.glColorPointer(4, GL11.GL_FLOAT, 0, redColorBuffer);
        }
        // With the color array enabled, the per-vertex colors replace the current glColor4f value
        // for this draw.
        gl.glEnableClientState(GL11.GL_COLOR_ARRAY);

        gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, vertexCount);
        
        // Disabling the arrays here means the next mesh must enable and bind its own arrays before
        // it draws.
        gl.glShadeModel(GL10.GL_FLAT);
        gl.glDisable(GL10.GL_BLEND);
        gl.glDisable(GL11.GL_LIGHTING);
        gl.glDisable(GL11.GL_LIGHT0);
        gl.glDisableClientState(GL11.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL11.GL_COLOR_ARRAY);
        gl.glDisableClientState(GL11.GL_NORMAL_ARRAY);
        gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL11.GL_TEXTURE_2D);
    }
}
