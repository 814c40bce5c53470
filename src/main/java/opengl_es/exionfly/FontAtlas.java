/*
 * Builds one texture of text labels and draws them as textured quads. The calls have a fixed
 * order: init once per GL context to get a texture name; beginAdding to clear the bitmap and
 * layout; add for each label, which paints it with the Canvas and records its rectangle; endAdding
 * to upload the bitmap; then begin, drawText for each label, and end. The ids that add returns are
 * indices into labels, so they hold only until the next beginAdding. Every drawText refills the
 * same two direct buffers.
 */
package opengl_es.exionfly;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLUtils;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Text labels drawn once with a Canvas into one texture, then drawn by id in pixel coordinates
 * with (0, 0) at the bottom-left of the screen. Labels are laid out in rows; a label that does not
 * fit the texture any more is not shown.
 */
final class FontAtlas {
    private final int width, height;
    private final int[] textureId = new int[1];
    /**
     * canvas stays null until the first beginAdding, so add needs beginAdding to have run first.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    /** x, y (from the top), width and height in the bitmap of each label, in pixels. */
    private final Vector<float[]> labels = new Vector<float[]>();
    /**
     * Pen position of the next label, and the height of the tallest label in the current row plus
     * a 2 px gap.
     */
    private float nextX, nextY, rowHeight;
    private final FloatBuffer vertexBuffer, texCoordBuffer;

    FontAtlas(int width, int height) {
        this.width = width;
        this.height = height;
        // four corners of two floats, 4 bytes each
        vertexBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
    }

    /**
     * Without this call textureId stays 0, and endAdding would upload into the default texture.
     */
    void init(GL10 gl) {
        gl.glGenTextures(1, textureId, 0);
    }

    /**
     * Only the texture name is deleted; the bitmap is kept for reuse by the next beginAdding.
     */
    void release(GL10 gl) {
        gl.glDeleteTextures(1, textureId, 0);
    }

    void beginAdding() {
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        // Clearing to transparent drops every earlier label, so all labels must be added again in
        // each round.
        bitmap.eraseColor(0);
        labels.clear();
        nextX = nextY = rowHeight = 0;
    }

    int add(String text, Paint paint) {
        float w = paint.measureText(text);
        float h = paint.descent() - paint.ascent();
        // Wraps to a new row when the label would pass the right edge; for example, with width
        // 256, nextX 200 and w 80, 280 > 256, so x returns to 0 and y moves down by rowHeight.
        if (nextX + w > width) {
            nextX = 0;
            nextY += rowHeight;
            rowHeight = 0;
        }
        // Canvas.drawText takes a baseline, and ascent is negative, so subtracting it puts the
        // label's top at nextY.
        canvas.drawText(text, nextX, nextY - paint.ascent(), paint);
        labels.addElement(new float[] { nextX, nextY, w, h });
        // The 2 px gaps keep linear filtering from sampling a neighbouring label.
        nextX += w + 2;
        rowHeight = Math.max(rowHeight, h + 2);
        // The id counts from 0 since the last beginAdding.
        return labels.size() - 1;
    }

    void endAdding(GL10 gl) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // Only level 0 is uploaded and no mipmaps are made, which the linear minification filter
        // does not need.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    /** Sets up a pixel projection over the screen and the state for drawText. */
    void begin(GL10 gl, int viewWidth, int viewHeight) {
        gl.glMatrixMode(GL10.GL_PROJECTION);
        // Both matrices are pushed here and popped in end, so every begin needs a matching end.
        gl.glPushMatrix();
        gl.glLoadIdentity();
        gl.glOrthof(0, viewWidth, 0, viewHeight, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        // With depth testing off, labels draw over the scene whatever its depth.
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_BLEND);
        // Canvas pixels are premultiplied by alpha.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // White leaves the texture colours unchanged under the default modulate mode.
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
        // Turns off colour and normal arrays that earlier drawing may have left on, so only vertex
        // and texture coordinates feed the quads.
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }

    /** Restores the matrices; depth testing is left on, as every caller has it. */
    void end(GL10 gl) {
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPopMatrix();
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPopMatrix();
    }

    float measure(int id) {
        // Width in pixels as the Paint measured it, for placing text relative to other content.
        return labels.elementAt(id)[2];
    }

    /** Draws label id with its bottom-left corner at (x, y). */
    void drawText(GL10 gl, float x, float y, int id) {
        float[] l = labels.elementAt(id);
        // The pixel rectangle is divided by the bitmap size; for example, a label at x 10 with
        // width 50 in a 256-wide atlas spans u from 10/256 to 60/256.
        float u0 = l[0] / width, u1 = (l[0] + l[2]) / width;
        float v0 = l[1] / height, v1 = (l[1] + l[3]) / height;
        // put leaves the position at 8; resetting it to 0 lets GL read from the start and lets the
        // next put overwrite the same floats.
        vertexBuffer.put(new float[] { x, y, x + l[2], y, x, y + l[3], x + l[2], y + l[3] });
        // Bitmap rows run downward while screen y runs upward, so the bottom corners take v1 and
        // the top corners take v0.
        texCoordBuffer.put(new float[] { u0, v1, u1, v1, u0, v0, u1, v0 });
        ((Buffer) vertexBuffer).position(0);
        ((Buffer) texCoordBuffer).position(0);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        // Bottom-left, bottom-right, top-left and top-right as a strip make two triangles.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }
}
