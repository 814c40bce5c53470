/*
 * Builds the vertex and texture-coordinate arrays of a centred box or a single flat quad once, in
 * the constructor, and stores them in direct float buffers that the fixed-function GL10 draw calls
 * read. Subclasses choose the size, colour and texturing through the constructor; they may later
 * change alpha, additive and, for a flat quad, the texture coordinates. draw goes straight to
 * drawMesh in the caller's world space, and drawOnScreen wraps drawMesh in its own orthographic
 * projection. drawMesh turns blending, texturing and client arrays on for its own call and off
 * again afterwards, so whatever draws next finds them off.
 */
package opengl_es.exionfly;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The placeholder shape that the mesh classes share: a box of the given size centred on the
 * origin, or one quad when the depth (x-y plane) or the height (x-z plane) is 0. It is drawn in its
 * own colour; a textured one is tinted with that colour over whatever 2D texture is bound.
 */
class PlaceholderMesh {

    /** Box corners: bit 0 is +x, bit 1 +y, bit 2 +z. Four corners per face, in strip order. */
    private static final int[] FACES = { 0, 1, 2, 3,  4, 5, 6, 7,  0, 1, 4, 5,
                                         2, 3, 6, 7,  0, 2, 4, 6,  1, 3, 5, 7 };
    /** The two triangles of a face, as positions in its strip. */
    private static final int[] TRIANGLES = { 0, 1, 2,  2, 1, 3 };

    /**
     * Scales all four colour components, so with alpha 0 the colour passed to glColor4f is all
     * zeros.
     */
    float alpha = 1.0f;
    /**
     * When true the blend adds the source onto the frame instead of covering it by alpha.
     */
    boolean additive = false;

    private final int vertexCount;
    private final int mode;
    private final float red, green, blue;
    private final boolean textured;
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer texCoordBuffer;

    PlaceholderMesh(float width, float height, float depth, float red, float green, float blue,
            boolean textured) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.textured = textured;
        // A flat quad is face 0 (x-y plane) or face 2 (x-z plane) drawn as one strip.
        int flat = depth == 0 ? 0 : height == 0 ? 2 : -1;
        // A box has 6 faces of 2 triangles of 3 vertices, which is 36 vertices. A flat quad is one
        // 4-vertex strip.
        vertexCount = flat < 0 ? 36 : 4;
        mode = flat < 0 ? GL10.GL_TRIANGLES : GL10.GL_TRIANGLE_STRIP;
        float[] vertices = new float[vertexCount * 3];
        float[] texCoords = new float[vertexCount * 2];
        for (int i = 0; i < vertexCount; i++) {
            // For a box, vertex i belongs to face i / 6 and takes the strip position TRIANGLES[i %
            // 6]. For example, i = 10 is face 1 at strip position TRIANGLES[4] = 1, which is
            // corner FACES[5] = 5, that is +x, -y, +z.
            int k = flat < 0 ? TRIANGLES[i % 6] : i;
            int corner = FACES[(flat < 0 ? i / 6 : flat) * 4 + k];
            // Each axis takes half the size, with the sign given by that axis's corner bit, which
            // keeps the shape centred on the origin.
            vertices[i * 3] = (corner & 1) == 0 ? -width / 2 : width / 2;
            vertices[i * 3 + 1] = (corner & 2) == 0 ? -height / 2 : height / 2;
            vertices[i * 3 + 2] = (corner & 4) == 0 ? -depth / 2 : depth / 2;
            // (0,1), (1,1), (0,0), (1,0) along the strip, as in TexturedQuad2
            texCoords[i * 2] = k & 1;
            texCoords[i * 2 + 1] = 1 - (k >> 1);
        }
        vertexBuffer = toBuffer(vertices);
        texCoordBuffer = toBuffer(texCoords);
    }

    private static FloatBuffer toBuffer(float[] values) {
        // float has 4 bytes.
        ByteBuffer bb = ByteBuffer.allocateDirect(values.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer buffer = bb.asFloatBuffer();
        buffer.put(values);
        ((Buffer) buffer).position(0);
        return buffer;
    }

    /** Replaces the (u, v) pairs of a flat quad, in strip order. */
    final void putTexCoords(float[] texCoords) {
        // Copies exactly 8 values from index 0, which are four (u, v) pairs. An array shorter than
        // 8 makes put throw IndexOutOfBoundsException. The position is then reset to 0 for
        // glTexCoordPointer.
        texCoordBuffer.put(texCoords, 0, 8);
        ((Buffer) texCoordBuffer).position(0);
    }

    /**
     * Uses whatever modelview matrix the caller has set up. OverlayQuad and SpriteQuad override
     * this to draw in screen space instead.
     */
    public void draw(GL10 gl) {
        drawMesh(gl);
    }

    /**
     * Draws in screen space: x and y run from -1 to 1 across the screen whatever the camera, z
     * must lie between -1 and -10. The projection is restored afterwards.
     */
    final void drawOnScreen(GL10 gl, Vector3 position, float angle, float scaleX, float scaleY) {
        // The projection is pushed and replaced so the caller's camera projection can be popped
        // back afterwards. The modelview is not pushed, so it is left holding this quad's
        // transform.
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        // Near 1 and far 10, with the eye looking down -z, is why z must lie between -1 and -10;
        // outside that range the quad is clipped.
        gl.glOrthof(-1.0f, 1.0f, -1.0f, 1.0f, 1.0f, 10.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        // The quad is scaled first, then turned by angle degrees about z, then moved to position:
        // the calls apply in reverse order.
        gl.glTranslatef(position.x, position.y, position.z);
        gl.glRotatef(angle, 0.0f, 0.0f, 1.0f);
        gl.glScalef(scaleX, scaleY, 1.0f);
        drawMesh(gl);
        // Ends in MODELVIEW mode, which the caller's following matrix calls expect.
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPopMatrix();
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    final void drawMesh(GL10 gl) {
        gl.glEnable(GL10.GL_BLEND);
        // The colour is premultiplied by alpha, as the textures are (see TexturedQuad2).
        gl.glBlendFunc(GL10.GL_ONE, additive ? GL10.GL_ONE : GL10.GL_ONE_MINUS_SRC_ALPHA);
        // For example, PerimeterBlockModel's (0.5, 0.5, 0.55) at alpha 0.5 gives (0.25, 0.25,
        // 0.275, 0.5).
        gl.glColor4f(red * alpha, green * alpha, blue * alpha, alpha);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // Colour and normal arrays are turned off so that arrays left enabled by other draw code
        // are not read for this mesh, which supplies only positions and texture coordinates.
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        if (textured) {
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glEnable(GL10.GL_TEXTURE_2D);
        } else {
            // Untextured meshes are drawn in the flat colour alone.
            gl.glDisable(GL10.GL_TEXTURE_2D);
        }
        gl.glDrawArrays(mode, 0, vertexCount);

        // Leaves the state as white, unblended, with no client arrays and texturing off, even if
        // texturing was on before this call.
        gl.glDisable(GL10.GL_BLEND);
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }
}
