/*
 * Holds one string and a Paint. On every draw call it runs a full add cycle on its 1024 x 64
 * FontAtlas with that string, then draws the entry returned by add at pixel (x, y). init must run
 * first with a GL context and the Paint, because measureWidth and draw both use that Paint;
 * release passes the atlas on to FontAtlas.release.
 */
package opengl_es.exionfly;

import android.graphics.Paint;

import javax.microedition.khronos.opengles.GL10;

/**
 * One free string, drawn in pixel coordinates with (0, 0) at the bottom-left of the screen. The
 * string is drawn into its own one-label FontAtlas at each draw.
 */
final class TextRenderer {
    private final FontAtlas atlas = new FontAtlas(1024, 64);
    private Paint paint;
    /**
     * Starts as an empty string rather than null, so measureWidth returns 0 before any setText.
     */
    private String text = "";

    void init(GL10 gl, Paint paint) {
        this.paint = paint;
        atlas.init(gl);
    }

    void release(GL10 gl) {
        atlas.release(gl);
    }

    void setText(String text) {
        this.text = text;
    }

    float measureWidth() {
        return paint.measureText(text);
    }

    void draw(GL10 gl, float x, float y, float viewWidth, float viewHeight) {
        // The whole add sequence runs on every draw, so a setText between frames shows on the next
        // draw with no other step.
        atlas.beginAdding();
        int id = atlas.add(text, paint);
        atlas.endAdding(gl);
        // The view size is truncated to whole pixels for the atlas's begin.
        atlas.begin(gl, (int) viewWidth, (int) viewHeight);
        atlas.drawText(gl, x, y, id);
        atlas.end(gl);
    }
}
