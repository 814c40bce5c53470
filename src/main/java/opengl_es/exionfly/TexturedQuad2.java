/*
 * Holds a 0.48-wide square in the z = 0 plane with texture coordinates that cover the whole
 * texture, and draw renders it as a two-triangle strip with texturing and blending on. draw uses
 * whichever texture is bound to GL_TEXTURE_2D when it is called, so the caller binds the texture
 * first. Afterwards it disables blending, texturing, lighting and all four client arrays.
 */
package opengl_es.exionfly;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

final class TexturedQuad2 {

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
     * v is 1 on the bottom vertices and 0 on the top ones, and u runs from 0 to 1 left to right,
     * mapping the full image once onto the square.
     */
    private float texCoords[] = {0.0f, 1.0f,
                                 1.0f, 1.0f,
                                 0.0f, 0.0f,
                                 1.0f, 0.0f
                                };
	
    private FloatBuffer vertexBuffer;    
    private FloatBuffer normalBuffer;    
    private FloatBuffer texCoordBuffer;
    
    public TexturedQuad2() {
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
        
        ByteBuffer tbb = ByteBuffer.allocateDirect(texCoords.length * 4);
        tbb.order(ByteOrder.nativeOrder());
        texCoordBuffer = tbb.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        ((Buffer) texCoordBuffer).position(0);
    }
    
    public final void draw(GL10 gl) {
        gl.glShadeModel(GL11.GL_FLAT);
        gl.glFrontFace(GL11.GL_CCW);
        gl.glEnable(GL10.GL_BLEND);
        // Source factor GL_ONE expects colors already multiplied by alpha. A texel with alpha 0.25
        // adds its color unchanged and lets 75% of the existing pixel through.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// MODULATE multiplies each texel by the current color. The color array is disabled below,
		// so the current glColor4f value applies.
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		
        // These filter settings apply to whichever texture object is currently bound, so they are
        // set again on every draw.
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);

		gl.glVertexPointer(3, GL11.GL_FLOAT, 0, vertexBuffer);
		gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		
		gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, texCoordBuffer);
		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		
        gl.glEnable(GL11.GL_TEXTURE_2D);
		
		gl.glDisableClientState(GL11.GL_COLOR_ARRAY);
		gl.glDisableClientState(GL11.GL_NORMAL_ARRAY);

        gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, vertexCount);
        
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
