package opengl_es.exionfly;

import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import java.util.Vector;
import javax.microedition.khronos.opengles.GL10;

// Scene renderer: projection and camera setup, centred text drawing and the per-type object drawing switch.
public final class GameRenderer implements GLSurfaceView.Renderer {

    // ─── Shared billboard basis vectors ─────────────────────────────────────────
    private static Vector3 worldUp;            // reference up axis for camera-facing billboards
    private static Vector sceneObjects;
    private static Actor markerActor;          // helper actor placed under some objects by drawMarker
    /**
     * These are reassigned on every billboard draw, so they hold the basis of the most recent
     * billboard rather than fixed axes.
     */
    private static Vector3 billboardForward = new Vector3(0.0F, 0.0F, 1.0F);
    private static Vector3 billboardUp = new Vector3(0.0F, 1.0F, 0.0F);
    private static Vector3 billboardRight = new Vector3(1.0F, 0.0F, 0.0F);
    private static Vector3 toViewer = new Vector3(0.0F, 0.0F, 1.0F);
    /**
     * Scratch storage shared by every instance. Each lookAt call overwrites it, so its contents
     * hold only until the next call.
     */
    private static float[] lookMatrix = new float[16];

    public int screenWidth;                    // last known viewport width in pixels

    // ─── Models ─────────────────────────────────────────────────────────────────
    private BaseModelSmall baseModelSmall;
    private BaseModelLarge baseModelLarge;
    private BaseModelMedium baseModelMedium;
    private DestroyerModel destroyerModel;
    private CruiserModel cruiserModel;
    private CarrierModel carrierModel;
    private FrigateModel frigateModel;
    private DroneModel droneModel;
    private TurretModelSmall turretModelSmall;
    private TurretModelMedium turretModelMedium;
    private TurretModelLarge turretModelLarge;
    private FadeSprite fadeSprite;             // quad with per-draw alpha and blend flag
    private FontAtlas fontAtlas;               // bitmap font used for screen text
    private BillboardQuad billboardQuad;
    private GlowSprite glowSprite;
    private SpriteQuad spriteQuad;
    private AxialQuad axialQuad;
    private BeaconModel beaconModel;
    private GateModel gateModel;
    private ColoredBar billboardRenderer;
    private MeshModel planeRenderer;
    private DebrisModel debrisModel;
    private ChainRenderer chainRenderer;
    private PowerUpModel powerUpModel;
    private PickupModel pickupModel;
    private FighterModel fighterModel;
    private GunshipModel gunshipModel;
    private BomberModel bomberModel;

    public Vector3 playerPosition;             // eye position that billboards turn towards

    // ─── View state ─────────────────────────────────────────────────────────────
    public boolean paused = false;
    public boolean muted = false;              // selects texture 119 instead of 118 for type 112
    private boolean depthEnabled = false;      // depth test is switched back on after overlay draws when set
    private boolean secondaryMode = false;

    // ─── Textures and matrices ──────────────────────────────────────────────────
    private int[] textureIds;
    private float[] projectionMatrix;
    private float[] viewMatrix;                // copy of the last look-at rotation
    private float textX;
    private float[] labelOffsets;              // vertical text positions

    // Perspective projection with a 45 degree vertical field of view.
    private void setFrustum(GL10 gl, float aspect, float near, float far) {
        // 0.39269908169872414 is pi/8, half of the 45 degree field of view. With near = 1 and
        // aspect = 1.5: top = 0.4142, bottom = -0.4142, left = -0.6213, right = 0.6213.
        float top = near * (float) Math.tan(0.39269908169872414);
        float bottom = -top;
        float left = bottom * aspect;
        float right = top * aspect;
        gl.glFrustumf(left, right, bottom, top, near, far);
        // projectionMatrix mirrors the frustum handed to GL, so it must already hold 16 floats,
        // and after this call it matches the current GL projection.
        Matrix.frustumM(projectionMatrix, 0, left, right, bottom, top, near, far);
    }

    /**
     * Look-at camera with world up fixed at (0,1,0). It multiplies the current GL matrix by the
     * camera rotation and the eye translation, and keeps the rotation in viewMatrix, which must
     * already hold 16 floats.
     */
    private void lookAt(GL10 gl, float eyeX, float eyeY, float eyeZ, float targetX, float targetY, float targetZ) {
        float fwdX = targetX - eyeX;
        float fwdY = targetY - eyeY;
        float fwdZ = targetZ - eyeZ;
        // Eye and target must differ. A zero-length direction makes invLen infinite and every
        // later component non-finite.
        float invLen = 1.0f / Matrix.length(fwdX, fwdY, fwdZ);
        fwdX *= invLen;
        fwdY *= invLen;
        fwdZ *= invLen;

        // right = cross(forward, up=(0,1,0))
        float rightX = 0.0f * fwdY - 1.0f * fwdZ;
        float rightY = 0.0f * fwdZ - 0.0f * fwdX;
        float rightZ = 1.0f * fwdX - 0.0f * fwdY;
        // With up fixed at (0,1,0) the cross product reduces to (-fwdZ, 0, fwdX). For example,
        // forward (0,0,-1) gives right (1,0,0) and up (0,1,0). The length is zero when the view
        // points straight up or down, so the target must not lie directly above or below the eye.
        invLen = 1.0f / Matrix.length(rightX, rightY, rightZ);
        rightX *= invLen;
        rightY *= invLen;
        rightZ *= invLen;

        // actualUp = cross(right, forward)
        float upX = rightY * fwdZ - rightZ * fwdY;
        float upY = rightZ * fwdX - rightX * fwdZ;
        float upZ = rightX * fwdY - rightY * fwdX;

        // Storage is column-major, so each column here holds one component each of (right, up,
        // -forward). The rows of the matrix are therefore the camera axes. This is the transpose,
        // and thus the inverse, of the camera basis, and it maps world directions into camera
        // space with the camera looking down -Z.
        lookMatrix[0] = rightX;
        lookMatrix[1] = upX;
        lookMatrix[2] = -fwdX;
        lookMatrix[3] = 0.0f;
        lookMatrix[4] = rightY;
        lookMatrix[5] = upY;
        lookMatrix[6] = -fwdY;
        lookMatrix[7] = 0.0f;
        lookMatrix[8] = rightZ;
        lookMatrix[9] = upZ;
        lookMatrix[10] = -fwdZ;
        lookMatrix[11] = 0.0f;
        lookMatrix[12] = 0.0f;
        lookMatrix[13] = 0.0f;
        lookMatrix[14] = 0.0f;
        lookMatrix[15] = 1.0f;
        gl.glMultMatrixf(lookMatrix, 0);
        // OpenGL post-multiplies, so this translation reaches vertices before the rotation above:
        // points are first moved so the eye sits at the origin, and then turned into camera axes.
        // Calling it before glMultMatrixf would translate in camera space and misplace the whole
        // view.
        gl.glTranslatef(-eyeX, -eyeY, -eyeZ);
        // viewMatrix receives only the rotation. The eye translation exists only on the GL stack
        // and is not part of this copy.
        System.arraycopy(lookMatrix, 0, viewMatrix, 0, 16);
    }

    /**
     * Draws text entry textIndex horizontally centred, at the height stored in
     * labelOffsets[yIndex]. yIndex must be a valid index into labelOffsets.
     */
    private void drawCentered(GL10 gl, int yIndex, int textIndex) {
        // For example, screenWidth 480 and text 200 pixels wide give textX = 140. Text wider than
        // the screen gets a negative x and overhangs both edges equally.
        textX = (screenWidth - fontAtlas.measure(textIndex)) / 2.0f;
        fontAtlas.drawText(gl, textX, labelOffsets[yIndex], textIndex);
    }

    /**
     * Every marker goes through the single static markerActor, and its position, type and scale
     * are overwritten on each call, so nothing set on it earlier survives. The marker takes the
     * actor's size for x and y, and 1 for z.
     */
    private void drawMarker(GL10 gl, Actor actor) {
        markerActor.position.set(actor.position);
        markerActor.type = 102;
        markerActor.scale.set(actor.size, actor.size, 1.0f);
        drawItem(gl, markerActor, false);
    }

    // Draws one object by its type; when depthTest is false, camera-facing overlays are drawn without depth testing.
    private void drawItem(GL10 gl, Actor actor, boolean depthTest) {
        // textureIds is read at indices up to 124, so it must hold at least 125 entries. A type
        // with no case here draws nothing and leaves the GL state untouched.
        switch (actor.type) {
            case 1:
                actor.applyModelMatrix(gl);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[100]);
                // Only variants 1 to 3 draw a base. Any other variant draws nothing, although the
                // model matrix has already been applied.
                switch (actor.variant) {
                    case 1:
                        baseModelSmall.draw(gl);
                        break;
                    case 2:
                        baseModelMedium.draw(gl);
                        break;
                    case 3:
                        baseModelLarge.draw(gl);
                        break;
                    default:
                        break;
                }
                break;
            // Each ship model is reached by two type numbers, such as 2 and 103, and both draw the
            // same way.
            case 2:
            case 103:
                actor.applyModelMatrix(gl);
                // shape 6 uses the alternate texture
                if (actor.shape != 6) {
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[100]);
                } else {
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[101]);
                }
                droneModel.draw(gl);
                break;
            case 3:
            case 104:
                actor.applyModelMatrix(gl);
                if (actor.shape != 6) {
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[100]);
                } else {
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[101]);
                }
                fighterModel.draw(gl);
                break;
            case 4:
            case 105:
                actor.applyModelMatrix(gl);
                if (actor.shape != 6) {
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[100]);
                } else {
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[101]);
                }
                gunshipModel.draw(gl);
                break;
            case 5:
            case 106:
                actor.applyModelMatrix(gl);
                if (actor.shape != 6) {
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[100]);
                } else {
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[101]);
                }
                bomberModel.draw(gl);
                break;
            case 6:
            case 107:
                actor.applyModelMatrix(gl);
                if (actor.shape != 6) {
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[100]);
                } else {
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[101]);
                }
                cruiserModel.draw(gl);
                break;
            case 7:
            case 108:
                actor.applyModelMatrix(gl);
                if (actor.shape != 6) {
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[100]);
                } else {
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[101]);
                }
                // Turret variants run from 0 to 2, unlike the base variants, which run from 1 to
                // 3.
                switch (actor.variant) {
                    case 0:
                        turretModelSmall.draw(gl);
                        break;
                    case 1:
                        turretModelMedium.draw(gl);
                        break;
                    case 2:
                        turretModelLarge.draw(gl);
                        break;
                    default:
                        break;
                }
                break;
            case 8:
            case 109:
                actor.applyModelMatrix(gl);
                if (actor.shape != 6) {
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[100]);
                } else {
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[101]);
                }
                carrierModel.draw(gl);
                break;
            case 9:
            case 110:
                actor.applyModelMatrix(gl);
                if (actor.shape != 6) {
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[100]);
                } else {
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[101]);
                }
                frigateModel.draw(gl);
                break;
            case 23:
                {
                    // camera-facing basis: forward towards the eye, then right and up
                    GameState.normalize(billboardForward = GameState.subtract(playerPosition, actor.position));
                    // The cross product is zero when the actor lies straight along worldUp from
                    // the eye, and the basis is then undefined. The actor must also not sit
                    // exactly at playerPosition.
                    GameState.normalize(billboardRight = GameState.cross(worldUp, billboardForward));
                    GameState.normalize(billboardUp = GameState.cross(billboardForward, billboardRight));
                    // Only the three basis columns are replaced below. The other entries of
                    // modelMatrix, including the translation in 12 to 14, stay as they are after
                    // applyModelMatrix, so this call must come first.
                    actor.applyModelMatrix(gl);
                    actor.modelMatrix[8] = billboardForward.x;
                    actor.modelMatrix[9] = billboardForward.y;
                    actor.modelMatrix[10] = billboardForward.z;
                    actor.modelMatrix[4] = billboardUp.x;
                    actor.modelMatrix[5] = billboardUp.y;
                    actor.modelMatrix[6] = billboardUp.z;
                    actor.modelMatrix[0] = billboardRight.x;
                    actor.modelMatrix[1] = billboardRight.y;
                    actor.modelMatrix[2] = billboardRight.z;
                    // The modelview is reset and then loaded with modelMatrix alone. Whatever
                    // applyModelMatrix left on the GL stack is discarded, and only modelMatrix
                    // places the quad.
                    gl.glMatrixMode(GL10.GL_MODELVIEW);
                    gl.glLoadIdentity();
                    gl.glMultMatrixf(actor.modelMatrix, 0);
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[actor.textureIndex]);
                    billboardQuad.draw(gl);
                    break;
                }
            case 25:
            case 111:
                actor.applyModelMatrix(gl);
                if (actor.shape != 6) {
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[100]);
                } else {
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[101]);
                }
                destroyerModel.draw(gl);
                break;
            case 26:
            case 27:
            case 31:
            case 32:
                actor.applyModelMatrix(gl);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[100]);
                pickupModel.draw(gl);
                break;
            case 28:
            case 29:
                actor.applyModelMatrix(gl);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[100]);
                powerUpModel.draw(gl);
                break;
            case 30:
                {
                    GameState.normalize(billboardForward = GameState.subtract(playerPosition, actor.position));
                    GameState.normalize(billboardRight = GameState.cross(worldUp, billboardForward));
                    GameState.normalize(billboardUp = GameState.cross(billboardForward, billboardRight));
                    actor.applyModelMatrix(gl);
                    actor.modelMatrix[8] = billboardForward.x;
                    actor.modelMatrix[9] = billboardForward.y;
                    actor.modelMatrix[10] = billboardForward.z;
                    actor.modelMatrix[4] = billboardUp.x;
                    actor.modelMatrix[5] = billboardUp.y;
                    actor.modelMatrix[6] = billboardUp.z;
                    actor.modelMatrix[0] = billboardRight.x;
                    actor.modelMatrix[1] = billboardRight.y;
                    actor.modelMatrix[2] = billboardRight.z;
                    gl.glMatrixMode(GL10.GL_MODELVIEW);
                    gl.glLoadIdentity();
                    gl.glMultMatrixf(actor.modelMatrix, 0);
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[124]);
                    // With depthTest false the sprite ignores depth and draws over what is already
                    // there.
                    if (!depthTest) {
                        gl.glDisable(GL10.GL_DEPTH_TEST);
                    }
                    spriteQuad.draw(gl);
                    // Runs whether or not depth was disabled above. When depthEnabled is set,
                    // every sprite draw leaves depth testing on. When it is clear, the depth state
                    // from this call carries into later draws.
                    if (depthEnabled) {
                        gl.glEnable(GL10.GL_DEPTH_TEST);
                    }
                    break;
                }
            case 33:
            case 34:
            case 35:
            case 36:
                actor.applyModelMatrix(gl);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[100]);
                debrisModel.draw(gl);
                break;
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
                actor.applyModelMatrix(gl);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[100]);
                chainRenderer.draw(gl);
                break;
            case 45:
                actor.applyModelMatrix(gl);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[100]);
                planeRenderer.draw(gl);
                break;
            case 50:
                {
                    // quad turning around the actor's own axis towards the eye
                    actor.applyModelMatrix(gl);
                    // Only the right and up columns are replaced here. Entries 8 to 10 keep their
                    // values from before.
                    GameState.normalize(toViewer = GameState.subtract(playerPosition, actor.position));
                    GameState.normalize(billboardRight = GameState.cross(toViewer, actor.axis));
                    GameState.normalize(billboardUp = GameState.cross(billboardUp, actor.axis));
                    actor.modelMatrix[4] = billboardUp.x;
                    actor.modelMatrix[5] = billboardUp.y;
                    actor.modelMatrix[6] = billboardUp.z;
                    actor.modelMatrix[0] = billboardRight.x;
                    actor.modelMatrix[1] = billboardRight.y;
                    actor.modelMatrix[2] = billboardRight.z;
                    gl.glMatrixMode(GL10.GL_MODELVIEW);
                    gl.glLoadIdentity();
                    gl.glMultMatrixf(actor.modelMatrix, 0);
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[54]);
                    axialQuad.draw(gl);
                    drawMarker(gl, actor);
                    break;
                }
            case 51:
                actor.applyModelMatrix(gl);
                beaconModel.draw(gl);
                drawMarker(gl, actor);
                break;
            case 53:
                actor.applyModelMatrix(gl);
                beaconModel.draw(gl);
                drawMarker(gl, actor);
                break;
            case 55:
                {
                    actor.applyModelMatrix(gl);
                    // actor.axis is overwritten with forward on every draw, so an axis set
                    // elsewhere does not last for type 55. The third column is forward rather than
                    // the view direction, so the bar keeps its heading and only turns about it.
                    actor.axis.set(actor.forward);
                    GameState.normalize(toViewer = GameState.subtract(playerPosition, actor.position));
                    GameState.normalize(billboardRight = GameState.cross(toViewer, actor.axis));
                    GameState.normalize(billboardUp = GameState.cross(billboardUp, actor.axis));
                    actor.modelMatrix[8] = actor.forward.x;
                    actor.modelMatrix[9] = actor.forward.y;
                    actor.modelMatrix[10] = actor.forward.z;
                    actor.modelMatrix[4] = billboardUp.x;
                    actor.modelMatrix[5] = billboardUp.y;
                    actor.modelMatrix[6] = billboardUp.z;
                    actor.modelMatrix[0] = billboardRight.x;
                    actor.modelMatrix[1] = billboardRight.y;
                    actor.modelMatrix[2] = billboardRight.z;
                    gl.glMatrixMode(GL10.GL_MODELVIEW);
                    gl.glLoadIdentity();
                    gl.glMultMatrixf(actor.modelMatrix, 0);
                    if (!depthTest) {
                        gl.glDisable(GL10.GL_DEPTH_TEST);
                    }
                    billboardRenderer.setAlpha(actor.alpha);
                    // Height comes from scale.z and width from scale.x, so scale.y has no effect
                    // on this bar.
                    billboardRenderer.setHeight(actor.scale.z);
                    billboardRenderer.setWidth(actor.scale.x);
                    billboardRenderer.draw(gl);
                    if (depthEnabled) {
                        gl.glEnable(GL10.GL_DEPTH_TEST);
                    }
                    break;
                }
            case 57:
                {
                    GameState.normalize(billboardForward = GameState.subtract(playerPosition, actor.position));
                    GameState.normalize(billboardRight = GameState.cross(worldUp, billboardForward));
                    GameState.normalize(billboardUp = GameState.cross(billboardForward, billboardRight));
                    actor.applyModelMatrix(gl);
                    actor.modelMatrix[8] = billboardForward.x;
                    actor.modelMatrix[9] = billboardForward.y;
                    actor.modelMatrix[10] = billboardForward.z;
                    actor.modelMatrix[4] = billboardUp.x;
                    actor.modelMatrix[5] = billboardUp.y;
                    actor.modelMatrix[6] = billboardUp.z;
                    actor.modelMatrix[0] = billboardRight.x;
                    actor.modelMatrix[1] = billboardRight.y;
                    actor.modelMatrix[2] = billboardRight.z;
                    gl.glMatrixMode(GL10.GL_MODELVIEW);
                    gl.glLoadIdentity();
                    gl.glMultMatrixf(actor.modelMatrix, 0);
                    // Spins the sprite in its own plane, about the local Z axis that points at the
                    // eye. rotation.z is in degrees.
                    gl.glRotatef(actor.rotation.z, 0.0f, 0.0f, 1.0f);
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[52]);
                    if (!depthTest) {
                        gl.glDisable(GL10.GL_DEPTH_TEST);
                    }
                    // glowSprite is shared by types 57, 61, 63 and 65, so alpha is set again
                    // before each draw.
                    glowSprite.alpha = actor.alpha;
                    glowSprite.draw(gl);
                    if (depthEnabled) {
                        gl.glEnable(GL10.GL_DEPTH_TEST);
                    }
                    break;
                }
            case 61:
                {
                    GameState.normalize(billboardForward = GameState.subtract(playerPosition, actor.position));
                    GameState.normalize(billboardRight = GameState.cross(worldUp, billboardForward));
                    GameState.normalize(billboardUp = GameState.cross(billboardForward, billboardRight));
                    actor.applyModelMatrix(gl);
                    actor.modelMatrix[8] = billboardForward.x;
                    actor.modelMatrix[9] = billboardForward.y;
                    actor.modelMatrix[10] = billboardForward.z;
                    actor.modelMatrix[4] = billboardUp.x;
                    actor.modelMatrix[5] = billboardUp.y;
                    actor.modelMatrix[6] = billboardUp.z;
                    actor.modelMatrix[0] = billboardRight.x;
                    actor.modelMatrix[1] = billboardRight.y;
                    actor.modelMatrix[2] = billboardRight.z;
                    gl.glMatrixMode(GL10.GL_MODELVIEW);
                    gl.glLoadIdentity();
                    gl.glMultMatrixf(actor.modelMatrix, 0);
                    gl.glRotatef(actor.rotation.z, 0.0f, 0.0f, 1.0f);
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[53]);
                    if (!depthTest) {
                        gl.glDisable(GL10.GL_DEPTH_TEST);
                    }
                    glowSprite.alpha = actor.alpha;
                    glowSprite.draw(gl);
                    if (depthEnabled) {
                        gl.glEnable(GL10.GL_DEPTH_TEST);
                    }
                    break;
                }
            case 63:
                {
                    GameState.normalize(billboardForward = GameState.subtract(playerPosition, actor.position));
                    GameState.normalize(billboardRight = GameState.cross(worldUp, billboardForward));
                    GameState.normalize(billboardUp = GameState.cross(billboardForward, billboardRight));
                    actor.applyModelMatrix(gl);
                    actor.modelMatrix[8] = billboardForward.x;
                    actor.modelMatrix[9] = billboardForward.y;
                    actor.modelMatrix[10] = billboardForward.z;
                    actor.modelMatrix[4] = billboardUp.x;
                    actor.modelMatrix[5] = billboardUp.y;
                    actor.modelMatrix[6] = billboardUp.z;
                    actor.modelMatrix[0] = billboardRight.x;
                    actor.modelMatrix[1] = billboardRight.y;
                    actor.modelMatrix[2] = billboardRight.z;
                    gl.glMatrixMode(GL10.GL_MODELVIEW);
                    gl.glLoadIdentity();
                    gl.glMultMatrixf(actor.modelMatrix, 0);
                    gl.glRotatef(actor.rotation.z, 0.0f, 0.0f, 1.0f);
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[97]);
                    if (!depthTest) {
                        gl.glDisable(GL10.GL_DEPTH_TEST);
                    }
                    glowSprite.alpha = actor.alpha;
                    glowSprite.bright = true;
                    glowSprite.draw(gl);
                    if (depthEnabled) {
                        gl.glEnable(GL10.GL_DEPTH_TEST);
                    }
                    break;
                }
            case 65:
                {
                    GameState.normalize(billboardForward = GameState.subtract(playerPosition, actor.position));
                    GameState.normalize(billboardRight = GameState.cross(worldUp, billboardForward));
                    GameState.normalize(billboardUp = GameState.cross(billboardForward, billboardRight));
                    actor.applyModelMatrix(gl);
                    actor.modelMatrix[8] = billboardForward.x;
                    actor.modelMatrix[9] = billboardForward.y;
                    actor.modelMatrix[10] = billboardForward.z;
                    actor.modelMatrix[4] = billboardUp.x;
                    actor.modelMatrix[5] = billboardUp.y;
                    actor.modelMatrix[6] = billboardUp.z;
                    actor.modelMatrix[0] = billboardRight.x;
                    actor.modelMatrix[1] = billboardRight.y;
                    actor.modelMatrix[2] = billboardRight.z;
                    gl.glMatrixMode(GL10.GL_MODELVIEW);
                    gl.glLoadIdentity();
                    gl.glMultMatrixf(actor.modelMatrix, 0);
                    gl.glRotatef(actor.rotation.z, 0.0f, 0.0f, 1.0f);
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[52]);
                    if (!depthTest) {
                        gl.glDisable(GL10.GL_DEPTH_TEST);
                    }
                    glowSprite.alpha = actor.alpha;
                    glowSprite.draw(gl);
                    if (depthEnabled) {
                        gl.glEnable(GL10.GL_DEPTH_TEST);
                    }
                    break;
                }
            case 69:
                {
                    GameState.normalize(billboardForward = GameState.subtract(playerPosition, actor.position));
                    GameState.normalize(billboardRight = GameState.cross(worldUp, billboardForward));
                    GameState.normalize(billboardUp = GameState.cross(billboardForward, billboardRight));
                    actor.applyModelMatrix(gl);
                    actor.modelMatrix[8] = billboardForward.x;
                    actor.modelMatrix[9] = billboardForward.y;
                    actor.modelMatrix[10] = billboardForward.z;
                    actor.modelMatrix[4] = billboardUp.x;
                    actor.modelMatrix[5] = billboardUp.y;
                    actor.modelMatrix[6] = billboardUp.z;
                    actor.modelMatrix[0] = billboardRight.x;
                    actor.modelMatrix[1] = billboardRight.y;
                    actor.modelMatrix[2] = billboardRight.z;
                    // Scaling must follow the basis writes, because writing those columns replaces
                    // any scale in them. scaleM multiplies column 0 by scale.x, column 1 by
                    // scale.y and column 2 by scale.z, and leaves the translation alone. For
                    // example, scale (2,2,1) doubles the quad's width and height.
                    Matrix.scaleM(actor.modelMatrix, 0, actor.scale.x, actor.scale.y, actor.scale.z);
                    gl.glMatrixMode(GL10.GL_MODELVIEW);
                    gl.glLoadIdentity();
                    gl.glMultMatrixf(actor.modelMatrix, 0);
                    gl.glRotatef(actor.rotation.z, 0.0f, 0.0f, 1.0f);
                    // A negative ownerIndex is clamped to 0 and written back to the actor, so the
                    // change persists. ownerIndex must also be below the length of
                    // GameState.ownerTextures.
                    if (actor.ownerIndex < 0) {
                        actor.ownerIndex = 0;
                    }
                    // Two lookups: ownerIndex picks an entry of ownerTextures, and that entry is
                    // itself an index into textureIds.
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[GameState.ownerTextures[actor.ownerIndex]]);
                    if (!depthTest) {
                        gl.glDisable(GL10.GL_DEPTH_TEST);
                    }
                    spriteQuad.draw(gl);
                    if (depthEnabled) {
                        gl.glEnable(GL10.GL_DEPTH_TEST);
                    }
                    break;
                }
            case 70:
                {
                    GameState.normalize(billboardForward = GameState.subtract(playerPosition, actor.position));
                    GameState.normalize(billboardRight = GameState.cross(worldUp, billboardForward));
                    GameState.normalize(billboardUp = GameState.cross(billboardForward, billboardRight));
                    actor.applyModelMatrix(gl);
                    actor.modelMatrix[8] = billboardForward.x;
                    actor.modelMatrix[9] = billboardForward.y;
                    actor.modelMatrix[10] = billboardForward.z;
                    actor.modelMatrix[4] = billboardUp.x;
                    actor.modelMatrix[5] = billboardUp.y;
                    actor.modelMatrix[6] = billboardUp.z;
                    actor.modelMatrix[0] = billboardRight.x;
                    actor.modelMatrix[1] = billboardRight.y;
                    actor.modelMatrix[2] = billboardRight.z;
                    Matrix.scaleM(actor.modelMatrix, 0, actor.scale.x, actor.scale.y, actor.scale.z);
                    gl.glMatrixMode(GL10.GL_MODELVIEW);
                    gl.glLoadIdentity();
                    gl.glMultMatrixf(actor.modelMatrix, 0);
                    gl.glRotatef(actor.rotation.z, 0.0f, 0.0f, 1.0f);
                    // Same clamp as type 69. Here ownerIndex must be below the length of
                    // GameState.ownerTexturesAlt.
                    if (actor.ownerIndex < 0) {
                        actor.ownerIndex = 0;
                    }
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[GameState.ownerTexturesAlt[actor.ownerIndex]]);
                    if (!depthTest) {
                        gl.glDisable(GL10.GL_DEPTH_TEST);
                    }
                    spriteQuad.draw(gl);
                    if (depthEnabled) {
                        gl.glEnable(GL10.GL_DEPTH_TEST);
                    }
                    break;
                }
            case 72:
                {
                    GameState.normalize(billboardForward = GameState.subtract(playerPosition, actor.position));
                    GameState.normalize(billboardRight = GameState.cross(worldUp, billboardForward));
                    GameState.normalize(billboardUp = GameState.cross(billboardForward, billboardRight));
                    actor.applyModelMatrix(gl);
                    actor.modelMatrix[8] = billboardForward.x;
                    actor.modelMatrix[9] = billboardForward.y;
                    actor.modelMatrix[10] = billboardForward.z;
                    actor.modelMatrix[4] = billboardUp.x;
                    actor.modelMatrix[5] = billboardUp.y;
                    actor.modelMatrix[6] = billboardUp.z;
                    actor.modelMatrix[0] = billboardRight.x;
                    actor.modelMatrix[1] = billboardRight.y;
                    actor.modelMatrix[2] = billboardRight.z;
                    Matrix.scaleM(actor.modelMatrix, 0, actor.scale.x, actor.scale.y, actor.scale.z);
                    gl.glMatrixMode(GL10.GL_MODELVIEW);
                    gl.glLoadIdentity();
                    gl.glMultMatrixf(actor.modelMatrix, 0);
                    gl.glRotatef(actor.rotation.z, 0.0f, 0.0f, 1.0f);
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[86]);
                    if (!depthTest) {
                        gl.glDisable(GL10.GL_DEPTH_TEST);
                    }
                    spriteQuad.draw(gl);
                    if (depthEnabled) {
                        gl.glEnable(GL10.GL_DEPTH_TEST);
                    }
                    break;
                }
            case 74:
                {
                    GameState.normalize(billboardForward = GameState.subtract(playerPosition, actor.position));
                    GameState.normalize(billboardRight = GameState.cross(worldUp, billboardForward));
                    GameState.normalize(billboardUp = GameState.cross(billboardForward, billboardRight));
                    actor.applyModelMatrix(gl);
                    actor.modelMatrix[8] = billboardForward.x;
                    actor.modelMatrix[9] = billboardForward.y;
                    actor.modelMatrix[10] = billboardForward.z;
                    actor.modelMatrix[4] = billboardUp.x;
                    actor.modelMatrix[5] = billboardUp.y;
                    actor.modelMatrix[6] = billboardUp.z;
                    actor.modelMatrix[0] = billboardRight.x;
                    actor.modelMatrix[1] = billboardRight.y;
                    actor.modelMatrix[2] = billboardRight.z;
                    Matrix.scaleM(actor.modelMatrix, 0, actor.scale.x, actor.scale.y, actor.scale.z);
                    gl.glMatrixMode(GL10.GL_MODELVIEW);
                    gl.glLoadIdentity();
                    gl.glMultMatrixf(actor.modelMatrix, 0);
                    gl.glRotatef(actor.rotation.z, 0.0f, 0.0f, 1.0f);
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[84]);
                    if (!depthTest) {
                        gl.glDisable(GL10.GL_DEPTH_TEST);
                    }
                    spriteQuad.draw(gl);
                    if (depthEnabled) {
                        gl.glEnable(GL10.GL_DEPTH_TEST);
                    }
                    break;
                }
            case 75:
                {
                    GameState.normalize(billboardForward = GameState.subtract(playerPosition, actor.position));
                    GameState.normalize(billboardRight = GameState.cross(worldUp, billboardForward));
                    GameState.normalize(billboardUp = GameState.cross(billboardForward, billboardRight));
                    actor.applyModelMatrix(gl);
                    actor.modelMatrix[8] = billboardForward.x;
                    actor.modelMatrix[9] = billboardForward.y;
                    actor.modelMatrix[10] = billboardForward.z;
                    actor.modelMatrix[4] = billboardUp.x;
                    actor.modelMatrix[5] = billboardUp.y;
                    actor.modelMatrix[6] = billboardUp.z;
                    actor.modelMatrix[0] = billboardRight.x;
                    actor.modelMatrix[1] = billboardRight.y;
                    actor.modelMatrix[2] = billboardRight.z;
                    Matrix.scaleM(actor.modelMatrix, 0, actor.scale.x, actor.scale.y, actor.scale.z);
                    gl.glMatrixMode(GL10.GL_MODELVIEW);
                    gl.glLoadIdentity();
                    gl.glMultMatrixf(actor.modelMatrix, 0);
                    gl.glRotatef(actor.rotation.z, 0.0f, 0.0f, 1.0f);
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[85]);
                    if (!depthTest) {
                        gl.glDisable(GL10.GL_DEPTH_TEST);
                    }
                    spriteQuad.draw(gl);
                    if (depthEnabled) {
                        gl.glEnable(GL10.GL_DEPTH_TEST);
                    }
                    break;
                }
            case 80:
                {
                    GameState.normalize(billboardForward = GameState.subtract(playerPosition, actor.position));
                    GameState.normalize(billboardRight = GameState.cross(worldUp, billboardForward));
                    GameState.normalize(billboardUp = GameState.cross(billboardForward, billboardRight));
                    actor.applyModelMatrix(gl);
                    actor.modelMatrix[8] = billboardForward.x;
                    actor.modelMatrix[9] = billboardForward.y;
                    actor.modelMatrix[10] = billboardForward.z;
                    actor.modelMatrix[4] = billboardUp.x;
                    actor.modelMatrix[5] = billboardUp.y;
                    actor.modelMatrix[6] = billboardUp.z;
                    actor.modelMatrix[0] = billboardRight.x;
                    actor.modelMatrix[1] = billboardRight.y;
                    actor.modelMatrix[2] = billboardRight.z;
                    Matrix.scaleM(actor.modelMatrix, 0, actor.scale.x, actor.scale.y, actor.scale.z);
                    gl.glMatrixMode(GL10.GL_MODELVIEW);
                    gl.glLoadIdentity();
                    gl.glMultMatrixf(actor.modelMatrix, 0);
                    gl.glRotatef(actor.rotation.z, 0.0f, 0.0f, 1.0f);
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[87]);
                    if (!depthTest) {
                        gl.glDisable(GL10.GL_DEPTH_TEST);
                    }
                    spriteQuad.draw(gl);
                    if (depthEnabled) {
                        gl.glEnable(GL10.GL_DEPTH_TEST);
                    }
                    break;
                }
            case 112:
                actor.applyModelMatrix(gl);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[!muted ? 118 : 119]);
                // fadeSprite is shared by types 112 and 113, so alpha and blendFlag are both
                // written before every draw.
                fadeSprite.alpha = actor.alpha;
                fadeSprite.blendFlag = actor.blended;
                fadeSprite.draw(gl);
                break;
            case 113:
                actor.applyModelMatrix(gl);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[actor.textureIndex]);
                fadeSprite.alpha = actor.alpha;
                fadeSprite.blendFlag = actor.blended;
                fadeSprite.draw(gl);
                break;
            case 127:
                actor.applyModelMatrix(gl);
                gateModel.draw(gl);
                drawMarker(gl, actor);
                break;
            default:
                break;
        }
    }
}
