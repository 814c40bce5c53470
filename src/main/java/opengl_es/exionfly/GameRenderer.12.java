package opengl_es.exionfly;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer for a GLSurfaceView. Surface creation uploads the bitmap textures, and each surface
 * change rebuilds the text resources and sets the camera for the current mode.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {
    static Context appContext;

    public int screenWidth;
    public int screenHeight;
    public float aspect;
    private boolean hasSurface = false;
    private boolean loaded2 = false;
    public boolean paused = false;
    public boolean muted = false;
    private boolean bossSpawned = false;
    private FontAtlas fontAtlas;
    private TextRenderer textRenderer;
    private TextLabel backdrop;
    private Billboard buttonRow;
    private int[] textureIds;
    private int texIdA;
    private int texIdB;
    private int texIdC;
    private int texIdFps;
    private boolean glSupported = false;
    private boolean depthEnabled = false;
    private int alertCount = 0;
    private boolean hidden = false;
    private int gridRowOffset = 0;
    private byte gridColOffset = 0;
    private int gridRowSkip = 0;
    private byte gridColSkip = 0;
    private int gridCols = 9;
    private int gridRows = 9;
    /**
     * Column bounds are a half-open range centred on zero. For 9 columns, -4 up to but not
     * including 5 gives the nine columns -4..4.
     */
    private int gridMinCol = gridCols / 2 * -1;
    private int gridMaxCol = gridCols / 2 + 1;
    private int gridMinRow = gridRows / 2 * -1;
    private int gridMaxRow = gridRows / 2 + 1;
    private int tileWidth = 6;
    private int tileHeight = 6;
    private int gridWidth = gridCols * tileWidth;
    private int gridHeight = gridCols * tileWidth;
    private int lastColPx = gridWidth - tileWidth;
    private int cullRange = gridWidth - tileWidth;
    private int cullDistance = gridWidth - tileWidth;
    private int halfCellW = tileWidth / 2;
    private int halfCellH = tileHeight / 2;
    private int centerX = gridWidth / 2;
    private int centerY = gridHeight / 2;
    private float maxCandidateDist;
    private float farDist;
    private int row;
    private int col;
    private float[] modelMatrix;

    private float eyeX;
    private float eyeY;
    private float eyeZ;
    private float lookX;
    private float lookY;
    private float lookZ;
    private float defaultLookZ;

    private float[] labelOffsets;
    public CharSequence debugText;

    private static Vector actors;
    private static Vector cellGrid;
    private DisplayObject player;
    private Paint textPaint;
    public int dragX;

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        screenWidth = width;
        screenHeight = height;
        aspect = (float) screenWidth / (float) screenHeight;
        // Screens under 400 px high set both the local muted flag and the shared small-screen
        // flag, and enlarge the button row by 1.42.
        if (screenHeight < 400) {
            muted = true;
            GameState.smallScreen = true;
        } else {
            muted = false;
            GameState.smallScreen = false;
        }
        if (muted) buttonRow.scale.set(1.42f, 1.42f, 1);
        // Only heights of exactly 240 and 320 change the text size. Any other height keeps the
        // paint's current size.
        if (screenHeight == 240) textPaint.setTextSize(16.0F);
        if (screenHeight == 320) textPaint.setTextSize(24.0F);
        // Two groups of three label rows, around height/1.39 and height/4, spaced by text size
        // plus 3. For height 320 and size 24 this gives about 257.2, 230.2, 203.2 and 107, 80, 53.
        labelOffsets[0] = (float) screenHeight / 1.39f + textPaint.getTextSize() + 3.0F;
        labelOffsets[1] = (float) screenHeight / 1.39f;
        labelOffsets[2] = (float) screenHeight / 1.39f - textPaint.getTextSize() - 3.0F;
        labelOffsets[3] = (float) screenHeight / 4.0f + textPaint.getTextSize() + 3.0F;
        labelOffsets[4] = (float) screenHeight / 4.0f;
        labelOffsets[5] = (float) screenHeight / 4.0f - textPaint.getTextSize() - 3.0F;

        // Rebuild the text atlas with every label string
        if (fontAtlas != null) {
            // Surface changes can repeat, so existing GL text objects are released before init.
            // They are created only on the first pass.
            fontAtlas.release(gl);
        } else {
            fontAtlas = new FontAtlas(1024, 512);
        }
        fontAtlas.init(gl);
        fontAtlas.beginAdding();
        // Only the first string of each label array is baked. The returned ids are stored in
        // GameState for other code to draw with. Every add must sit between beginAdding and
        // endAdding.
        GameState.firstLabelId = fontAtlas.add(GameState.firstLabelTexts[0], this.textPaint);
        GameState.secondLabelId = fontAtlas.add(GameState.secondLabelTexts[0], this.textPaint);
        GameState.thirdLabelId = fontAtlas.add(GameState.thirdLabelTexts[0], this.textPaint);
        GameState.fourthLabelId = fontAtlas.add(GameState.fourthLabelTexts[0], this.textPaint);
        GameState.fifthLabelId = fontAtlas.add(GameState.fifthLabelTexts[0], this.textPaint);
        GameState.sixthLabelId = fontAtlas.add(GameState.sixthLabelTexts[0], this.textPaint);
        GameState.seventhLabelId = fontAtlas.add(GameState.seventhLabelTexts[0], this.textPaint);
        GameState.eighthLabelId = fontAtlas.add(GameState.eighthLabelTexts[0], this.textPaint);
        GameState.ninthLabelId = fontAtlas.add(GameState.ninthLabelTexts[0], this.textPaint);
        GameState.tenthLabelId = fontAtlas.add(GameState.tenthLabelTexts[0], this.textPaint);
        GameState.eleventhLabelId = fontAtlas.add(GameState.eleventhLabelTexts[0], this.textPaint);
        GameState.twelfthLabelId = fontAtlas.add(GameState.twelfthLabelTexts[0], this.textPaint);
        GameState.thirteenthLabelId = fontAtlas.add(GameState.thirteenthLabelTexts[0], this.textPaint);
        GameState.fourteenthLabelId = fontAtlas.add(GameState.fourteenthLabelTexts[0], this.textPaint);
        GameState.fifteenthLabelId = fontAtlas.add(GameState.fifteenthLabelTexts[0], this.textPaint);
        GameState.sixteenthLabelId = fontAtlas.add(GameState.sixteenthLabelTexts[0], this.textPaint);
        GameState.seventeenthLabelId = fontAtlas.add(GameState.seventeenthLabelTexts[0], this.textPaint);
        GameState.eighteenthLabelId = fontAtlas.add(GameState.eighteenthLabelTexts[0], this.textPaint);
        GameState.nineteenthLabelId = fontAtlas.add(GameState.nineteenthLabelTexts[0], this.textPaint);
        GameState.twentiethLabelId = fontAtlas.add(GameState.twentiethLabelTexts[0], this.textPaint);
        GameState.twentyFirstLabelId = fontAtlas.add(GameState.twentyFirstLabelTexts[0], this.textPaint);
        GameState.twentySecondLabelId = fontAtlas.add(GameState.twentySecondLabelTexts[0], this.textPaint);
        GameState.twentyThirdLabelId = fontAtlas.add(GameState.twentyThirdLabelTexts[0], this.textPaint);
        GameState.twentyFourthLabelId = fontAtlas.add(GameState.twentyFourthLabelTexts[0], this.textPaint);
        GameState.twentyFifthLabelId = fontAtlas.add(GameState.twentyFifthLabelTexts[0], this.textPaint);
        GameState.twentySixthLabelId = fontAtlas.add(GameState.twentySixthLabelTexts[0], this.textPaint);
        GameState.twentySeventhLabelId = fontAtlas.add(GameState.twentySeventhLabelTexts[0], this.textPaint);
        GameState.twentyEighthLabelId = fontAtlas.add(GameState.twentyEighthLabelTexts[0], this.textPaint);
        GameState.twentyNinthLabelId = fontAtlas.add(GameState.twentyNinthLabelTexts[0], this.textPaint);
        texIdA = fontAtlas.add("A", this.textPaint);
        texIdB = fontAtlas.add("B", this.textPaint);
        texIdC = fontAtlas.add("C", this.textPaint);
        texIdFps = fontAtlas.add("fps", this.textPaint);
        fontAtlas.endAdding(gl);
        if (backdrop != null) {
            backdrop.release(gl);
        } else {
            backdrop = new TextLabel();
        }
        backdrop.init(gl, textPaint);

        if (textRenderer != null) {
            textRenderer.release(gl);
        } else {
            textRenderer = new TextRenderer();
        }
        textRenderer.init(gl, textPaint);
        if (screenHeight > 400) {
            hidden = true;
        } else {
            hidden = false;
        }
        hidden = true;

        // The tile grid is sized and filled only on the first surface change
        if (!loaded2) {
            loaded2 = true;
            this.gridRowOffset = 0;
            this.gridColOffset = 0;
            this.gridRowSkip = 0;
            this.gridColSkip = 0;
            // The grid is 9x9 only above 400 px. A height of exactly 400 is not a small screen
            // above, but it still gets the 7x7 grid.
            this.gridCols = screenHeight > 400 ? 9 : 7;
            this.gridRows = screenHeight > 400 ? 9 : 7;
            this.gridMinCol = gridCols / 2 * -1;
            this.gridMaxCol = gridCols / 2 + 1;
            this.gridMinRow = gridRows / 2 * -1;
            this.gridMaxRow = gridRows / 2 + 1;
            this.tileWidth = 6;
            this.tileHeight = 6;
            this.gridWidth = gridCols * tileWidth;
            this.gridHeight = gridCols * tileWidth;
            this.lastColPx = gridWidth - tileWidth;
            this.cullRange = gridWidth - tileWidth;
            this.cullDistance = gridWidth - tileWidth;
            this.halfCellW = tileWidth / 2;
            this.halfCellH = tileHeight / 2;
            this.centerX = gridWidth / 2;
            this.centerY = gridHeight / 2;
            // For 9 columns of width 6, gridWidth is 54, so maxCandidateDist is 27 and farDist is
            // 33. For 7 columns these are 42, 21 and 27.
            maxCandidateDist = (float) (gridWidth / 2);
            farDist = (float) (gridWidth / 2) + 5.0F + 1.0F;
            row = gridMinRow;
            // row and col are fields, not locals, and col is reused as the texture loop index in
            // onSurfaceCreated. Tiles are added row by row, gridRows * gridCols in all.
            for ( ; row < gridMaxRow; ++row) {
                col = gridMinCol;
                for ( ; col < gridMaxCol; ++col) {
                    cellGrid.addElement(spawnTile());
                }
            }
        }

        // Mode 6 points the camera at the player with a 0.1 to 100 depth range. It leaves the
        // depth test as it already stood.
        if (GameState.mode == 6) {
            resumeMusic();
            playExplosion();
            eyeX = 0;
            eyeY = 3;
            eyeZ = -2;
            lookX = player.position.x;
            lookY = player.position.y;
            lookZ = player.position.z;
            gl.glViewport(0, 0, screenWidth, screenHeight);
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            Matrix.setIdentityM(modelMatrix, 0);
            setFrustum(gl, aspect, 0.1F, 100.0F);
            lookAt(gl, eyeX, eyeY, eyeZ, lookX, lookY, lookZ);
        }

        // Modes 2 and 4 turn depth testing back on and use a 1 to 1000 depth range with a fixed
        // eye position.
        if (GameState.mode == 2 || GameState.mode == 4) {
            playPickup();
            eyeX = 1.8f;
            eyeY = 7.5f;
            eyeZ = 0;
            lookX = 1.8f;
            lookY = 7.5f;
            lookZ = defaultLookZ;
            gl.glClearDepthf(1.0F);
            gl.glEnable(GL10.GL_DEPTH_TEST);
            depthEnabled = true;
            gl.glViewport(0, 0, screenWidth, screenHeight);
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            Matrix.setIdentityM(modelMatrix, 0);
            setFrustum(gl, aspect, 1.0F, 1000.0F);
            lookAt(gl, eyeX, eyeY, eyeZ, lookX, lookY, lookZ);
        }
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // This runs for each new GL context, and texture ids from an earlier context no longer
        // apply, so every texture is generated and uploaded again here.
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearDepthf(1.0F);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        depthEnabled = true;
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glDisable(GL10.GL_DITHER);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, (float) GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, (float) GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, (float) GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, (float) GL10.GL_CLAMP_TO_EDGE);
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, (float) GL10.GL_MODULATE);
        // textureIds must hold at least as many entries as there are texture resources.
        gl.glGenTextures(GameState.textureResources.length, textureIds, 0);

        // Upload every raw bitmap resource into its own texture
        Bitmap bitmap;
        InputStream stream;
        for (col = 0; col < GameState.textureResources.length; ++col) {
            int resId = GameState.textureResources[col];
            int index = col;
            stream = null;
            try {
                stream = appContext.getResources().openRawResource(resId);
                bitmap = BitmapFactory.decodeStream(stream);
            } finally {
                try {
                    if (stream != null) stream.close();
                } catch (IOException ex) {
                }
            }
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[index]);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            // texImage2D has copied the pixels into GL by this point, so the bitmap's memory can
            // be freed.
            bitmap.recycle();
        }
        glSupported = hasSavedGame();
        // This is set only after every texture has been uploaded.
        hasSurface = true;
    }
}
