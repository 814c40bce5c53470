/*
 * Holds four fixed points in a direct float buffer built once in the constructor, and draw renders
 * them as two parallel orange line segments, 3 pixels wide, running from z -0.5 to 0.5 at x -0.05
 * and at x 0.05. draw sets up its own state before drawing. Afterwards it disables the arrays,
 * texturing, culling and lighting and resets the color to white, so the next draw call starts from
 * that baseline.
 */
package opengl_es.exionfly;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

final class AxisLine {

    /** The number of vertices in the line mesh */
    private int vertexCount = 4;
    
    /** Line vertices in (x,y,z) */
	private float vertices1[] = {	-0.05f, 0f, -0.5f,
									-0.05f, 0f, 0.5f,
									0.05f, 0f, -0.5f,
									0.05f, 0f, 0.5f
						  };

    private FloatBuffer vertexBuffer;
    
    public AxisLine() {
        // float has 4 bytes.
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices1.length * 4);
        // GL reads the raw bytes, so the buffer must use the platform's byte order.
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        vertexBuffer.put(vertices1);
        ((Buffer) vertexBuffer).position(0);
    }
    
    public final void draw(GL10 gl) {
       gl.glShadeModel(GL10.GL_FLAT);
       gl.glEnable(GL11.GL_CULL_FACE);
       gl.glCullFace(GL10.GL_BACK);
       gl.glFrontFace(GL10.GL_CW);

		gl.glVertexPointer(3, GL11.GL_FLOAT, 0, vertexBuffer);
		gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);

		gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL11.GL_TEXTURE_2D);

		gl.glDisableClientState(GL11.GL_NORMAL_ARRAY);
		gl.glDisableClientState(GL11.GL_COLOR_ARRAY);
		gl.glDisable(GL10.GL_BLEND);
		gl.glColor4f(0.9f, 0.6f, 0.2f, 1.0f);
		
		gl.glLineWidth(3f);
		gl.glDrawArrays(GL10.GL_LINES, 0, vertexCount);
		
		/** Reset values to default */
        gl.glShadeModel(GL11.GL_FLAT);
        gl.glDisable(GL11.GL_CULL_FACE);
        gl.glDisable(GL10.GL_BLEND);
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glDisable(GL11.GL_LIGHTING);
        gl.glDisable(GL11.GL_LIGHT0);
        gl.glDisableClientState(GL11.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL11.GL_COLOR_ARRAY);
        gl.glDisableClientState(GL11.GL_NORMAL_ARRAY);
        gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL11.GL_TEXTURE_2D);
		
    }
}
