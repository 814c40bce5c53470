/*
 * Holds the fixed level layout in a static byte grid that is filled once when the class loads:
 * every cell starts as 23, and 28 cells are then overwritten. The bound fields are public and
 * mutable, so their starting values hold only until GameRenderer changes them.
 */
package opengl_es.exionfly;

/**
 * The level: 40 rows of 5 cells, 6 units apart. A game starts over the centre column of the last
 * row and flies toward row 0. Cell codes are the ones GameRenderer.nextTile builds: 23 open
 * ground, 2 pop-up mover, 3/4/5 gun emplacements, 6 ground target, 8/9 airborne targets,
 * 30 checkpoint pad, 114/115/116 the three H.Q.s, 121/122/123 fighters.
 */
public final class LevelMap {

    public static byte[][] tileMap = new byte[40][5];

    // The outer border of the generated margin minus 0.5; GameRenderer resets and shifts these.
    public static float leftBound = -107.5f;
    public static float rightBound = 107.5f;
    public static float bottomBound = -59.5f;
    /**
     * The rows lie 6 apart, so row 39 sits at 6 * 39 = 234; adding the 59.5 margin gives 293.5.
     */
    public static float mapHeight = 6 * (40 - 1) + 59.5f;
    /**
     * Copied when the class loads, so later changes to mapHeight do not move topBound.
     */
    public static float topBound = mapHeight;

    static {
        for (int row = 0; row < tileMap.length; row++) {
            for (int col = 0; col < 5; col++) {
                tileMap[row][col] = 23;
            }
        }
        // Rows 0, 2 and 36 to 39 are never set below, so the starting row 39 and the rows near it
        // stay open ground.
        tileMap[1][0] = 6;
        tileMap[1][4] = 6;
        tileMap[3][2] = 123;
        tileMap[5][0] = 4;
        tileMap[5][3] = 116;
        tileMap[7][4] = 5;
        tileMap[8][1] = 30;
        tileMap[10][0] = 2;
        tileMap[10][2] = 122;
        tileMap[12][4] = 8;
        tileMap[14][0] = 3;
        tileMap[14][2] = 30;
        tileMap[16][4] = 9;
        tileMap[18][1] = 115;
        tileMap[18][4] = 6;
        tileMap[20][2] = 121;
        tileMap[22][0] = 5;
        tileMap[22][3] = 2;
        tileMap[24][3] = 30;
        tileMap[26][1] = 9;
        tileMap[26][4] = 4;
        tileMap[28][2] = 114;
        tileMap[30][0] = 8;
        tileMap[30][4] = 3;
        tileMap[31][3] = 6;
        tileMap[33][1] = 30;
        tileMap[35][0] = 2;
        tileMap[35][4] = 6;
    }
}
