/*
 * Holds the program's shared state as public static fields with no locking; the UI thread (touch,
 * keys, sensor) and the GL thread both read and write them. Besides the flags, it carries resource
 * id tables indexed by sound and texture number, the menu tile layout, frame lists for the
 * animations, and one text array per message whose atlas id is filled in later. It also has small
 * Vector3 helpers, which all return new vectors except normalize, which changes its argument.
 */
package opengl_es.exionfly;

import java.util.Random;

/**
 * Static state shared by the renderer, the view and the objects: screen mode and input flags,
 * vector maths, resource tables, label texts and ids, and the menu layout.
 */
public final class GameState {

    // 2 title menu, 4 high-score table, 6 flight
    public static int screenMode = 2;

    // Touch state, written by TouchSurfaceView
    public static boolean touchReleased = true;
    /**
     * Starts false with touchReleased true, so the first frame sees no touch.
     */
    public static boolean touchPressed = false;
    public static boolean touchMoved = false;
    public static float touchDownX, touchDownY;

    // Set for screens under 400 px high
    public static boolean smallScreenLayout = false;
    public static boolean pageOneTouched = false;
    public static boolean pageTwoTouched = false;
    public static boolean skipTransitions = false;

    // Flight inputs: climb, dive, left, right, fire, tilt-mode nose up and down
    public static boolean keyCeilingInput = false;
    public static boolean keyFloorInput = false;
    public static boolean rotateLeft = false;
    public static boolean rotateRight = false;
    public static boolean firing = false;
    public static boolean tiltCeilingInput = false;
    public static boolean tiltFloorInput = false;
    // One flag per HUD button code 90 to 97
    public static boolean key90 = false, key91 = false, key92 = false, key93 = false,
            key94 = false, key95 = false, key96 = false, key97 = false;
    public static boolean lookUp = false, lookDown = false, zoomIn = false, zoomOut = false,
            tiltLeft = false, tiltRight = false, freezeInput = false, debugMode = false;
    public static boolean switchKey = false, select = false;
    // Tilt steering on
    public static boolean altMode = false;
    // Power-up panel shown
    public static boolean extendedHud = false;
    // Top-right button state
    public static boolean lightOn = false;

    /**
     * One generator shared by all callers; the no-argument constructor seeds it differently on
     * each run.
     */
    public static Random random = new Random();

    // Shots step tileSize + 1 per frame
    public static float tileSize = 0;
    /**
     * These are shared instances: writing into their fields changes them for every reader, while
     * add and scale return new vectors instead.
     */
    public static Vector3 playerFront = new Vector3();
    public static Vector3 playerSide = new Vector3();
    // The point emplacements aim at, just ahead of the player
    public static Vector3 lookAheadPoint = new Vector3();
    public static float playerRadius;
    public static int boostLimit;
    public static byte playerGroup;

    // Spare repair pads
    public static int spareRepairs = 3;
    // Top five: score, CPT %, H.Q. %, ENM %
    public static int[][] highScores = new int[5][4];
    public static boolean firstFrame = true;
    public static boolean paused = false;
    public static boolean overlayShown = false;
    public static boolean showFps = false;
    // Menu plate colour: 1 red, 3 green, 5 blue
    public static int quadColor = 5;

    // Set by the host's ad view
    public static int adClickPoints = 0;
    public static boolean adsEnabled = false;
    public static boolean adShown = false;
    public static boolean adHidden = false;
    public static int adMessageTimer = 9000;

    /**
     * Entry n is R.raw.snd_n, so the table holds sounds 0 to 28 (29 entries), and any other index
     * throws.
     */
    public static int[] soundResources = {
            R.raw.snd_0, R.raw.snd_1, R.raw.snd_2, R.raw.snd_3, R.raw.snd_4, R.raw.snd_5,
            R.raw.snd_6, R.raw.snd_7, R.raw.snd_8, R.raw.snd_9, R.raw.snd_10, R.raw.snd_11,
            R.raw.snd_12, R.raw.snd_13, R.raw.snd_14, R.raw.snd_15, R.raw.snd_16, R.raw.snd_17,
            R.raw.snd_18, R.raw.snd_19, R.raw.snd_20, R.raw.snd_21, R.raw.snd_22, R.raw.snd_23,
            R.raw.snd_24, R.raw.snd_25, R.raw.snd_26, R.raw.snd_27, R.raw.snd_28
    };

    /**
     * Entry n is R.raw.tex_n for n from 0 to 200 (201 entries); every frame number listed below
     * falls within that range.
     */
    public static int[] textureResources = {
            R.raw.tex_0, R.raw.tex_1, R.raw.tex_2, R.raw.tex_3, R.raw.tex_4, R.raw.tex_5,
            R.raw.tex_6, R.raw.tex_7, R.raw.tex_8, R.raw.tex_9, R.raw.tex_10, R.raw.tex_11,
            R.raw.tex_12, R.raw.tex_13, R.raw.tex_14, R.raw.tex_15, R.raw.tex_16, R.raw.tex_17,
            R.raw.tex_18, R.raw.tex_19, R.raw.tex_20, R.raw.tex_21, R.raw.tex_22, R.raw.tex_23,
            R.raw.tex_24, R.raw.tex_25, R.raw.tex_26, R.raw.tex_27, R.raw.tex_28, R.raw.tex_29,
            R.raw.tex_30, R.raw.tex_31, R.raw.tex_32, R.raw.tex_33, R.raw.tex_34, R.raw.tex_35,
            R.raw.tex_36, R.raw.tex_37, R.raw.tex_38, R.raw.tex_39, R.raw.tex_40, R.raw.tex_41,
            R.raw.tex_42, R.raw.tex_43, R.raw.tex_44, R.raw.tex_45, R.raw.tex_46, R.raw.tex_47,
            R.raw.tex_48, R.raw.tex_49, R.raw.tex_50, R.raw.tex_51, R.raw.tex_52, R.raw.tex_53,
            R.raw.tex_54, R.raw.tex_55, R.raw.tex_56, R.raw.tex_57, R.raw.tex_58, R.raw.tex_59,
            R.raw.tex_60, R.raw.tex_61, R.raw.tex_62, R.raw.tex_63, R.raw.tex_64, R.raw.tex_65,
            R.raw.tex_66, R.raw.tex_67, R.raw.tex_68, R.raw.tex_69, R.raw.tex_70, R.raw.tex_71,
            R.raw.tex_72, R.raw.tex_73, R.raw.tex_74, R.raw.tex_75, R.raw.tex_76, R.raw.tex_77,
            R.raw.tex_78, R.raw.tex_79, R.raw.tex_80, R.raw.tex_81, R.raw.tex_82, R.raw.tex_83,
            R.raw.tex_84, R.raw.tex_85, R.raw.tex_86, R.raw.tex_87, R.raw.tex_88, R.raw.tex_89,
            R.raw.tex_90, R.raw.tex_91, R.raw.tex_92, R.raw.tex_93, R.raw.tex_94, R.raw.tex_95,
            R.raw.tex_96, R.raw.tex_97, R.raw.tex_98, R.raw.tex_99, R.raw.tex_100, R.raw.tex_101,
            R.raw.tex_102, R.raw.tex_103, R.raw.tex_104, R.raw.tex_105, R.raw.tex_106, R.raw.tex_107,
            R.raw.tex_108, R.raw.tex_109, R.raw.tex_110, R.raw.tex_111, R.raw.tex_112, R.raw.tex_113,
            R.raw.tex_114, R.raw.tex_115, R.raw.tex_116, R.raw.tex_117, R.raw.tex_118, R.raw.tex_119,
            R.raw.tex_120, R.raw.tex_121, R.raw.tex_122, R.raw.tex_123, R.raw.tex_124, R.raw.tex_125,
            R.raw.tex_126, R.raw.tex_127, R.raw.tex_128, R.raw.tex_129, R.raw.tex_130, R.raw.tex_131,
            R.raw.tex_132, R.raw.tex_133, R.raw.tex_134, R.raw.tex_135, R.raw.tex_136, R.raw.tex_137,
            R.raw.tex_138, R.raw.tex_139, R.raw.tex_140, R.raw.tex_141, R.raw.tex_142, R.raw.tex_143,
            R.raw.tex_144, R.raw.tex_145, R.raw.tex_146, R.raw.tex_147, R.raw.tex_148, R.raw.tex_149,
            R.raw.tex_150, R.raw.tex_151, R.raw.tex_152, R.raw.tex_153, R.raw.tex_154, R.raw.tex_155,
            R.raw.tex_156, R.raw.tex_157, R.raw.tex_158, R.raw.tex_159, R.raw.tex_160, R.raw.tex_161,
            R.raw.tex_162, R.raw.tex_163, R.raw.tex_164, R.raw.tex_165, R.raw.tex_166, R.raw.tex_167,
            R.raw.tex_168, R.raw.tex_169, R.raw.tex_170, R.raw.tex_171, R.raw.tex_172, R.raw.tex_173,
            R.raw.tex_174, R.raw.tex_175, R.raw.tex_176, R.raw.tex_177, R.raw.tex_178, R.raw.tex_179,
            R.raw.tex_180, R.raw.tex_181, R.raw.tex_182, R.raw.tex_183, R.raw.tex_184, R.raw.tex_185,
            R.raw.tex_186, R.raw.tex_187, R.raw.tex_188, R.raw.tex_189, R.raw.tex_190, R.raw.tex_191,
            R.raw.tex_192, R.raw.tex_193, R.raw.tex_194, R.raw.tex_195, R.raw.tex_196, R.raw.tex_197,
            R.raw.tex_198, R.raw.tex_199, R.raw.tex_200
    };

    // Menu tiles {x, y, type} at z = defaultLookZ. Rows 0-7 are page 1, rows 8 and 9 the page
    // tabs, rows from 10 page 2, whose x is the screen x plus 5.6 (the page-2 camera pan).
    public static float[][] objectPlacements = {
            { -0.45f, 8.4f, -43 }, { 0.8f, 8.4f, -44 }, { 2.05f, 8.4f, -45 }, { 3.3f, 8.4f, -46 },
            { -0.45f, 7.0f, -47 }, { 0.8f, 7.0f, -48 }, { 2.05f, 7.0f, -49 }, { 3.3f, 7.0f, -50 },
            { 3.3f, 5.95f, -51 },
            { 5.6f, 5.95f, -52 },
            { 5.6f, 8.2f, -53 }, { 6.45f, 8.2f, -58 },
            { 5.6f, 7.5f, -54 }, { 6.45f, 7.5f, -59 },
            { 5.6f, 6.8f, -55 }, { 6.45f, 6.8f, -60 },
            { 8.2f, 7.85f, -56 }, { 9.05f, 7.85f, -61 },
            { 8.2f, 7.15f, -57 }, { 9.05f, 7.15f, -62 }
    };

    // Idle animation frames of menu tiles -43 to -48, ending on the still image
    public static int[] newGameFrames = { 166, 167, 125 };
    /**
     * Like newGameFrames, each of these lists has three entries, and the last is the still image.
     */
    public static int[] resumeFrames = { 168, 169, 126 };
    public static int[] saveFrames = { 170, 171, 127 };
    public static int[] loadFrames = { 172, 173, 128 };
    public static int[] scoresFrames = { 174, 175, 129 };
    public static int[] infoFrames = { 176, 177, 130 };
    // Explosion (type 69) and spark (type 70) frames
    public static int[] explosionFrames = { 145, 146, 147, 148, 149, 150, 151, 152, 153, 154, 155, 156 };
    /**
     * Nine frames against the explosion's twelve, numbered on from 157, right after the
     * explosion's 156.
     */
    public static int[] sparkFrames = { 157, 158, 159, 160, 161, 162, 163, 164, 165 };

    // Label atlas ids, filled when the labels are baked
    public static int checkpointMessage;
    /**
     * Until the labels are baked every id holds 0, which is the id of the first label added.
     */
    public static int repairedMessage;
    public static int reserveRepairMessage;
    public static int damageMessage;
    public static int baseHitMessage;
    public static int baseStrengthCaption;
    public static int baseDestroyedMessage;
    public static int clearMessage;
    public static int missionCompleteMessage;
    public static int gameOverMessage;
    public static int adMessage;
    public static int repairPadMessage;
    public static int powerUpFourOffMessage;
    public static int tiltCalibratedMessage;
    public static int tiltOnMessage;
    public static int tiltOffMessage;
    public static int repairTitle;
    public static int notAvailableText;
    public static int powerUpPanelText;
    public static int offText;
    public static int needsTenPointsText;
    public static int onText;
    public static int needsTwentyFivePointsText;
    public static int armourTitle;
    public static int tiltBoostTitle;
    public static int steeringBoostTitle;
    public static int powerUpFourTitle;
    public static int needsFiftyPointsText;
    public static int damageWarningId;
    // Hides a label row
    public static final int NO_MESSAGE = -1;

    /**
     * Each text sits alone in a one-element array, paired by name with the id field above.
     */
    public static String[] checkpointMessageTexts = { "Checkpoint captured" };
    public static String[] repairedMessageTexts = { "Aircraft repaired" };
    public static String[] reserveRepairMessageTexts = { "Reserve repair used" };
    public static String[] damageMessageTexts = { "Heavy damage - find a repair pad" };
    public static String[] baseHitMessageTexts = { "H.Q. hit" };
    public static String[] baseStrengthCaptionTexts = { "H.Q. strength:" };
    public static String[] baseDestroyedMessageTexts = { "H.Q. destroyed - bonus" };
    public static String[] clearMessageTexts = { "All targets destroyed" };
    public static String[] missionCompleteMessageTexts = { "Mission complete" };
    public static String[] gameOverMessageTexts = { "Game Over" };
    public static String[] adMessageTexts = { "Click on Ad to Hide" };
    public static String[] repairPadMessageTexts = { "Repair pad nearby" };
    public static String[] powerUpFourOffMessageTexts = { "Power-up 4 off - 60 s recharge" };
    public static String[] tiltCalibratedMessageTexts = { "Tilt calibrated" };
    public static String[] tiltOnMessageTexts = { "Tilt control on" };
    public static String[] tiltOffMessageTexts = { "Tilt control off" };
    public static String[] repairTitleTexts = { "Repair" };
    public static String[] notAvailableTexts = { "Not available" };
    public static String[] powerUpPanelTexts = { "Power-up panel" };
    public static String[] offTexts = { "OFF" };
    public static String[] needsTenPointsTexts = { "Needs 10 AdClick Points" };
    public static String[] onTexts = { "ON" };
    public static String[] needsTwentyFivePointsTexts = { "Needs 25 AdClick Points" };
    public static String[] armourTitleTexts = { "Armour" };
    public static String[] tiltBoostTitleTexts = { "Tilt boost" };
    public static String[] steeringBoostTitleTexts = { "Steering boost" };
    public static String[] powerUpFourTitleTexts = { "Power-up 4" };
    public static String[] needsFiftyPointsTexts = { "Needs 50 AdClick Points" };
    /**
     * Paired with damageWarningId, although its name breaks the ...Texts pattern of the others.
     */
    public static String[] damageWarnings = { "Heavy damage - no repairs left" };

    /**
     * Returns a new vector; neither argument changes.
     */
    public static Vector3 add(Vector3 a, Vector3 b) {
        return new Vector3(a.x + b.x, a.y + b.y, a.z + b.z);
    }

    public static Vector3 scale(Vector3 v, float s) {
        return new Vector3(v.x * s, v.y * s, v.z * s);
    }

    // a - b
    public static Vector3 difference(Vector3 a, Vector3 b) {
        return new Vector3(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    public static float length(Vector3 v) {
        return (float) Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z);
    }

    // Normalizes v in place and returns it
    public static Vector3 normalize(Vector3 v) {
        // A zero vector gives len 0, and float division then makes every component NaN rather than
        // throwing.
        float len = length(v);
        v.x /= len;
        v.y /= len;
        v.z /= len;
        return v;
    }

    public static float dot(Vector3 a, Vector3 b) {
        // For two unit vectors this is the cosine of the angle between them; for example, (1,0,0)
        // and (0,1,0) give 0.
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }

    public static Vector3 cross(Vector3 a, Vector3 b) {
        // Right-handed: (1,0,0) crossed with (0,1,0) gives (0,0,1).
        return new Vector3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
    }

    public static float distance(Vector3 a, Vector3 b) {
        // Creates a temporary difference vector on every call.
        return length(difference(a, b));
    }

    // a + (b - a) * t
    public static Vector3 lerp(Vector3 a, Vector3 b, float t) {
        // t is not clamped; with a = 0, b = 1 and t = 2 the result is 2, past b.
        return new Vector3(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t);
    }
}
