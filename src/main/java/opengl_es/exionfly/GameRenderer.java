package opengl_es.exionfly;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Most per-game state lives in fields that resetGame sets back to start values. The object lists
 * are static, so every instance shares them, and resetGame clears them for all.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {
    private static Vector activeObjects;
    private static Vector bullets;
    private static Vector enemyShots;
    private static Vector activeList;
    private static Vector actors;
    private static DisplayObject spawned;
    private static Vector cellGrid;
    private static Vector sceneObjects;
    public static GameRenderer instance;
    static MediaPlayer[] sounds = new MediaPlayer[GameState.soundResources.length];
    private static Vector3 worldUp = new Vector3(0.0F, 1.0F, 0.0F);
    private DisplayObject player;
    private static DisplayObject cursorObject;
    /**
     * These serve as the cell offset that nextTile reads and also as loop counters in resetGame,
     * saveGame and the high-score methods. Calling any of those between setting the offset and
     * calling nextTile changes which cell gets built.
     */
    private int indexX;
    private int indexY;
    private int duplicateFound;
    private Vector candidates;
    private DisplayObject blankObject;
    public Vector3 eyePosition;
    private boolean loaded = false;
    private boolean saveExists = false;
    private boolean hasSurface = false;
    private byte spawnType = 1;
    public boolean paused = false;
    private boolean armourOn = false;
    private boolean repairOn = false;
    private boolean steeringBoostOn = false;
    private boolean powerUpFourOn = false;
    private boolean firstSpawn = true;
    private boolean statsOverlayShown = false;
    private long statsOverlayMs = 0L;
    private boolean gunMode = true;
    private int burstShotsQueued = 0;
    private int burstShotsFired = 0;
    private int shotGapFrames = 0;
    private boolean burstSoundPending = true;
    private int burstLength = 15;
    private int burstCooldown = 60;
    private int fighterCount = 0;
    private int groundCount = 0;
    private boolean baseOnePlaced = false;
    private boolean baseTwoPlaced = false;
    private boolean baseThreePlaced = false;
    private int baseOneStrength = 0;
    private int baseTwoStrength = 0;
    private int baseThreeStrength = 0;
    public byte touchAction = 0;
    private int scrollX = 0;
    private byte scrollXStep = 0;
    private int scrollZ = 0;
    private byte scrollZStep = 0;
    private int tileWidth = 6;
    private int tileDepth = 6;
    private int mapColumn;
    private int currentColumn;
    private int lastColumn;
    private int mapRow;
    private int currentRow;
    private int lastRow;
    private byte tileType;
    private boolean spawnable;
    private float[] cacheDist;
    private int[] cacheIndex;
    private int cptValue;
    private boolean repairPadPlaced;
    private boolean damageWarned;
    private int checkpointPercent;
    private int basesDestroyed;
    private int basesDestroyedPercent;
    private int enemiesLeft;
    private int totalTiles;
    private int clearPercent;
    private boolean smokeAttached;
    private int score;
    private int shotDamage = 30;
    private int baseShotDamage = 30;
    private int bonusPoints;
    private int roll;
    private float[] modelMatrix;
    private float[] viewMatrix;
    private float eyeX;
    private float eyeY;
    private boolean alertVisible;
    private long messageOneRemaining;
    private boolean flashOn;
    private long flashRemaining;
    private boolean stringMode;
    private long stringTime;
    private boolean alertActive;
    private long alertRemaining;
    private boolean hqStrengthActive;
    private long hqStrengthRemaining;
    private long pauseCooldownMs;

    // Builds the object for the map cell at the current scroll offset (indexX columns, indexY rows).
    private DisplayObject nextTile() {
        // Row and column are clamped only so the array read below stays in bounds. For a cell
        // outside the map, the filler branch replaces that value.
        currentRow = mapRow + indexY;
        if (currentRow < 0) {
            currentRow = 0;
        }
        if (currentRow > lastRow) {
            currentRow = lastRow;
        }
        currentColumn = mapColumn + indexX;
        if (currentColumn < 0) {
            currentColumn = 0;
        }
        if (currentColumn > lastColumn) {
            currentColumn = lastColumn;
        }
        tileType = LevelMap.tileMap[currentRow][currentColumn];
        // Outside the map: random filler terrain
        if (mapRow + indexY < 0 || mapRow + indexY > lastRow || mapColumn + indexX < 0 || mapColumn + indexX > lastColumn) {
            tileType = 23;
            // These are four independent 1-in-200 rolls. A later hit overwrites an earlier one, so
            // tile 2 wins when several rolls hit.
            roll = GameState.random.nextInt(200);
            if (roll == 100) {
                tileType = 6;
            }
            roll = GameState.random.nextInt(200);
            if (roll == 100) {
                tileType = 8;
            }
            roll = GameState.random.nextInt(200);
            if (roll == 100) {
                tileType = 9;
            }
            roll = GameState.random.nextInt(200);
            if (roll == 100) {
                tileType = 2;
            }
            // While no powerup or enemy cell is counted and no boss is active, every outside cell
            // becomes a powerup or tile 126. A powerup comes 8 times in 10, split evenly across
            // types 3, 4 and 5. The switch below turns tile 126 into an enemy. This overrides the
            // rare rolls above.
            if (groundCount <= 0 && fighterCount <= 0 && !fillingGrid) {
                if (GameState.random.nextInt(10) < 8) {
                    roll = GameState.random.nextInt(3);
                    switch (roll) {
                        case 0:
                            tileType = 3;
                            break;
                        case 1:
                            tileType = 4;
                            break;
                        case 2:
                            tileType = 5;
                            break;
                        default:
                            break;
                    }
                } else {
                    tileType = 126;
                }
            }
            // The cast truncates the threshold. With maxDamage 100 the threshold is 80, so damage
            // must be at least 81 for the 1-in-30 boss chance. Above 30 the chance drops to 1 in
            // 390, and at 30 or below no boss tile is placed.
            if (player.damage > (int) (player.maxDamage * 0.8F) && !repairPadPlaced && GameState.spareRepairs > 0) {
                roll = GameState.random.nextInt(30);
                if (roll == 15) {
                    tileType = 30;
                }
            } else if (player.damage > (int) (player.maxDamage * 0.3F) && !repairPadPlaced && GameState.spareRepairs > 0) {
                roll = GameState.random.nextInt(390);
                if (roll == 195) {
                    tileType = 30;
                }
            }
        }
        // Borders around the map
        if (mapColumn + indexX == -1 && mapRow + indexY >= 0 && mapRow + indexY <= lastRow) {
            tileType = 34;
        }
        if (mapColumn + indexX == lastColumn + 1 && mapRow + indexY >= 0 && mapRow + indexY <= lastRow) {
            tileType = 34;
        }
        if (mapColumn + indexX == -2 && mapRow + indexY >= 0 && mapRow + indexY <= lastRow) {
            tileType = 28;
        }
        if (mapColumn + indexX == lastColumn + 2 && mapRow + indexY >= 0 && mapRow + indexY <= lastRow) {
            tileType = 29;
        }
        // The outer strips at columns -5, -8 and -11, and their mirrored columns, get a tile only
        // on every third map row, e.g. rows 0, 3 and 6.
        if (mapColumn + indexX == -5 && mapRow + indexY >= 0 && mapRow + indexY <= lastRow && (mapRow + indexY) % 3 == 0) {
            tileType = 28;
        }
        if (mapColumn + indexX == -8 && mapRow + indexY >= 0 && mapRow + indexY <= lastRow && (mapRow + indexY) % 3 == 0) {
            tileType = 28;
        }
        if (mapColumn + indexX == -11 && mapRow + indexY >= 0 && mapRow + indexY <= lastRow && (mapRow + indexY) % 3 == 0) {
            tileType = 28;
        }
        if (mapColumn + indexX == lastColumn + 5 && mapRow + indexY >= 0 && mapRow + indexY <= lastRow && (mapRow + indexY) % 3 == 0) {
            tileType = 29;
        }
        if (mapColumn + indexX == lastColumn + 8 && mapRow + indexY >= 0 && mapRow + indexY <= lastRow && (mapRow + indexY) % 3 == 0) {
            tileType = 29;
        }
        if (mapColumn + indexX == lastColumn + 11 && mapRow + indexY >= 0 && mapRow + indexY <= lastRow && (mapRow + indexY) % 3 == 0) {
            tileType = 29;
        }
        if (mapColumn + indexX == -15 && mapRow + indexY > -10 && mapRow + indexY < lastRow + 10) {
            tileType = 31;
        }
        if (mapColumn + indexX == lastColumn + 15 && mapRow + indexY > -10 && mapRow + indexY < lastRow + 10) {
            tileType = 32;
        }
        if (mapColumn + indexX == -16 && mapRow + indexY > -10 && mapRow + indexY < lastRow + 10) {
            tileType = 33;
        }
        if (mapColumn + indexX == lastColumn + 16 && mapRow + indexY > -10 && mapRow + indexY < lastRow + 10) {
            tileType = 33;
        }
        if (mapColumn + indexX == lastColumn + 16 && mapRow + indexY == -10) {
            tileType = 39;
        }
        if (mapColumn + indexX == lastColumn + 16 && mapRow + indexY == lastRow + 10) {
            tileType = 37;
        }
        if (mapColumn + indexX == -16 && mapRow + indexY == -10) {
            tileType = 40;
        }
        if (mapColumn + indexX == -16 && mapRow + indexY == lastRow + 10) {
            tileType = 38;
        }
        if (mapRow + indexY == -1 && mapColumn + indexX >= 0 && mapColumn + indexX <= lastColumn) {
            tileType = 36;
        }
        if (mapRow + indexY == lastRow + 1 && mapColumn + indexX >= 0 && mapColumn + indexX <= lastColumn) {
            tileType = 36;
        }
        // Later checks overwrite earlier ones. These four corners therefore replace the row
        // -1/lastRow+1 and column -1/lastColumn+1 border tiles set just above.
        if (mapRow + indexY == -1 && mapColumn + indexX == -1) {
            tileType = 44;
        }
        if (mapRow + indexY == -1 && mapColumn + indexX == lastColumn + 1) {
            tileType = 43;
        }
        if (mapRow + indexY == lastRow + 1 && mapColumn + indexX == -1) {
            tileType = 42;
        }
        if (mapRow + indexY == lastRow + 1 && mapColumn + indexX == lastColumn + 1) {
            tileType = 41;
        }
        // Rows -9/-10 and lastRow+9/+10 override the column strips at -15 and lastColumn+15. The
        // strict bounds leave columns -16 and lastColumn+16 alone, so the four outer corner tiles
        // set above are kept.
        if (mapRow + indexY == -9 && mapColumn + indexX > -16 && mapColumn + indexX < lastColumn + 16) {
            tileType = 27;
        }
        if (mapRow + indexY == lastRow + 9 && mapColumn + indexX > -16 && mapColumn + indexX < lastColumn + 16) {
            tileType = 26;
        }
        if (mapRow + indexY == -10 && mapColumn + indexX > -16 && mapColumn + indexX < lastColumn + 16) {
            tileType = 35;
        }
        if (mapRow + indexY == lastRow + 10 && mapColumn + indexX > -16 && mapColumn + indexX < lastColumn + 16) {
            tileType = 35;
        }
        // Codes 114–119 are remapped here to base tiles 7 or 108, and codes 121–126 to enemy tile
        // 1. Each carries its variant in spawnType.
        switch (tileType) {
            case 2:
            case 103:
                spawnable = true;
                break;
            case 3:
            case 4:
            case 5:
                spawnable = true;
                groundCount++;
                break;
            case 6:
            case 107:
                spawnable = true;
                break;
            case 7:
            case 108:
                spawnType = 0;
                spawnable = true;
                break;
            case 8:
            case 9:
            case 109:
            case 110:
                spawnable = true;
                break;
            case 23:
                spawnable = true;
                break;
            case 25:
            case 111:
                spawnable = true;
                break;
            case 26:
            case 27:
            case 28:
            case 29:
            case 31:
            case 32:
            case 34:
            case 36:
            case 41:
            case 42:
            case 43:
            case 44:
                spawnable = false;
                break;
            case 30:
                spawnable = true;
                break;
            case 33:
            case 35:
            case 37:
            case 38:
            case 39:
            case 40:
                spawnable = true;
                break;
            case 57:
                spawnable = true;
                break;
            case 73:
                spawnable = true;
                break;
            case 104:
            case 105:
            case 106:
                spawnable = true;
                break;
            case 112:
            case 113:
                spawnable = true;
                break;
            case 114:
                tileType = 7;
                spawnType = 0;
                spawnable = true;
                break;
            case 115:
                tileType = 7;
                spawnType = 1;
                spawnable = true;
                break;
            case 116:
                tileType = 7;
                spawnType = 2;
                spawnable = true;
                break;
            case 117:
                tileType = 108;
                spawnType = 0;
                spawnable = true;
                break;
            case 118:
                tileType = 108;
                spawnType = 1;
                spawnable = true;
                break;
            case 119:
                tileType = 108;
                spawnType = 2;
                spawnable = true;
                break;
            case 121:
                tileType = 1;
                spawnType = 1;
                spawnable = true;
                break;
            case 122:
                tileType = 1;
                spawnType = 2;
                spawnable = true;
                break;
            case 123:
                tileType = 1;
                spawnType = 3;
                spawnable = true;
                break;
            case 124:
                tileType = 1;
                spawnType = 4;
                spawnable = true;
                break;
            case 125:
                tileType = 1;
                spawnType = 5;
                spawnable = true;
                break;
            case 126:
                tileType = 1;
                roll = GameState.random.nextInt(3);
                if (roll == 0) {
                    spawnType = 1;
                }
                if (roll == 1) {
                    spawnType = 2;
                }
                if (roll == 2) {
                    spawnType = 3;
                }
                spawnable = true;
                break;
            default:
                break;
        }
        // This count runs after remapping, so map enemy codes and filler tile 126 both raise
        // fighterCount. A nonzero count stops the powerup/enemy filler above.
        if (tileType == 1) {
            fighterCount++;
        }
        // Once repairPadPlaced is set, the filler places no further boss tile until resetGame. The
        // warning shows only when energy is above 80% of max.
        if (tileType == 30) {
            repairPadPlaced = true;
            if (player.damage > (int) (player.maxDamage * 0.8F)) {
                showMessage(GameState.repairPadMessage, 3000L);
            }
        }
        DisplayObject cell;
        if (spawnable) {
            // Higher indices sit at lower world coordinates. For example, scrollX 12, indexX 2 and
            // tileWidth 6 give x 0.
            spawned = new DisplayObject(scrollX + indexX * -1 * tileWidth, scrollZ + indexY * -1 * tileDepth, tileType);
            // The target list depends on type: 112/113 go to special, 73 to overlay, and the decor
            // types to background. Bases and every other type go to game objects.
            if (tileType != 112 && tileType != 113) {
                if (tileType == 73) {
                    activeList.addElement(spawned);
                } else if (tileType != 23 && tileType != 57 && tileType != 33 && tileType != 35 && tileType != 37 && tileType != 38 && tileType != 39 && tileType != 40) {
                    if (tileType != 7 && tileType != 108) {
                        actors.addElement(spawned);
                    }
                    // Each base type is placed only once
                    if (tileType == 7 || tileType == 108) {
                        if (spawnType == 0 && !baseOnePlaced) {
                            baseOnePlaced = true;
                            spawned.group = spawnType;
                            // A stored timer of 0 means none was saved, so the base starts at its
                            // full 3000. A nonzero stored value resumes instead. The other two
                            // bases follow the same rule with 6000 and 9000. A base whose type is
                            // already placed joins no list, and its cell gets no content.
                            spawned.lifetime = baseOneStrength == 0 ? 3000 : baseOneStrength;
                            spawned.timerReset = 3000;
                            actors.addElement(spawned);
                        }
                        if (spawnType == 1 && !baseTwoPlaced) {
                            baseTwoPlaced = true;
                            spawned.group = spawnType;
                            spawned.lifetime = baseTwoStrength == 0 ? 6000 : baseTwoStrength;
                            spawned.timerReset = 6000;
                            actors.addElement(spawned);
                        }
                        if (spawnType == 2 && !baseThreePlaced) {
                            baseThreePlaced = true;
                            spawned.group = spawnType;
                            spawned.lifetime = baseThreeStrength == 0 ? 9000 : baseThreeStrength;
                            spawned.timerReset = 9000;
                            actors.addElement(spawned);
                        }
                    }
                } else {
                    if (tileType == 23) {
                        // nextFloat() lies in [0,1), so each offset falls in [-2,2).
                        spawned.position.x += GameState.random.nextFloat() * 4.0F - 2.0F;
                        spawned.position.z += GameState.random.nextFloat() * 4.0F - 2.0F;
                    }
                    activeObjects.addElement(spawned);
                }
            } else {
                sceneObjects.addElement(spawned);
            }
            // One tile-73 cell in five also gets a type-66 background object at its position.
            if (tileType == 73 && GameState.random.nextInt(5) == 3) {
                activeObjects.addElement(new DisplayObject(spawned.position, (byte) 66));
            }
            if (tileType == 104 || tileType == 105 || tileType == 106 || tileType == 103 || tileType == 107 || tileType == 108 || tileType == 109 || tileType == 110
                    || tileType == 111) {
                spawned.parent = new DisplayObject(spawned.position, (byte) 73);
                activeList.addElement(spawned.parent);
            }
            // An enemy cell also gets a ground tile of type 25. spawned then points at that ground
            // tile, so the map row/column and the cell content below refer to the ground, not to
            // the enemy added earlier.
            if (tileType == 1) {
                applyWeapon(spawnType, spawned);
                DisplayObject ground = new DisplayObject(scrollX + indexX * -1 * tileWidth, scrollZ + indexY * -1 * tileDepth, (byte) 25);
                ground.removed = false;
                spawned = ground;
                actors.addElement(spawned);
            }
            // Only cells inside the map record their map row and column.
            currentRow = mapRow + indexY;
            if (currentRow >= 0 && currentRow <= lastRow) {
                spawned.parentIndex = currentRow;
            }
            currentColumn = mapColumn + indexX;
            if (currentColumn >= 0 && currentColumn <= lastColumn) {
                spawned.linkedIndex = currentColumn;
            }
            // A spawnable cell is an empty holder that points at its object. A non-spawnable cell
            // is itself the display object.
            cell = new DisplayObject();
            cell.removed = true;
            if (tileType != 7 && tileType != 108) {
                cell.partner = spawned;
            }
        } else {
            cell = new DisplayObject(scrollX + indexX * -1 * tileWidth, scrollZ + indexY * -1 * tileDepth, tileType);
            spawned = cell;
        }
        return cell;
    }

    private void endPowerUpFour() {
        // This runs once per pending flag. Later calls do nothing until powerUpFourOn is set
        // again.
        if (powerUpFourOn) {
            powerUpFourOn = false;
            showMessage(GameState.powerUpFourOffMessage, 3000L);
            pauseCooldownMs = 60000L;
        }
    }

    private void resetGame() {
        armourOn = false;
        repairOn = false;
        steeringBoostOn = false;
        powerUpFourOn = false;
        firstSpawn = true;
        statsOverlayShown = false;
        statsOverlayMs = 0L;
        loaded = false;
        gunMode = true;
        burstShotsQueued = 0;
        burstShotsFired = 0;
        shotGapFrames = 0;
        burstSoundPending = true;
        burstLength = 15;
        burstCooldown = 60;
        fighterCount = 0;
        groundCount = 0;
        baseOnePlaced = false;
        baseTwoPlaced = false;
        baseThreePlaced = false;
        baseOneStrength = 0;
        baseTwoStrength = 0;
        baseThreeStrength = 0;
        touchAction = 0;
        GameState.firstFrame = true;
        scrollX = 0;
        scrollXStep = 0;
        scrollZ = 0;
        scrollZStep = 0;
        mapColumn = 0;
        currentColumn = 0;
        lastColumn = 0;
        mapRow = 0;
        currentRow = 0;
        lastRow = 0;
        tileType = 0;
        spawnable = false;
        cptValue = 0;
        repairPadPlaced = false;
        damageWarned = false;
        basesDestroyed = 0;
        enemiesLeft = 217;
        smokeAttached = false;
        score = 0;
        shotDamage = 30;
        baseShotDamage = 30;
        bonusPoints = 0;
        alertVisible = false;
        messageOneRemaining = 0L;
        flashOn = false;
        flashRemaining = 0L;
        stringMode = false;
        stringTime = 0L;
        alertActive = false;
        alertRemaining = 0L;
        hqStrengthActive = false;
        hqStrengthRemaining = 0L;
        pauseCooldownMs = 0L;
        // The player must exist before applyWeapon, which writes into it.
        player = new DisplayObject(new Vector3(0.0F, 2.0F, 0.0F), (byte) 0);
        applyWeapon(player.group, player);
        activeObjects.clear();
        bullets.clear();
        enemyShots.clear();
        activeList.clear();
        actors.clear();
        cellGrid.clear();
        sceneObjects.clear();
        candidates.clear();
        // Fills 192 slots with the one shared blankObject and resets each depth and order entry, so
        // cacheDist and cacheIndex need at least 192 entries. indexX is left at 192.
        indexX = 0;
        while (indexX < 192) {
            candidates.addElement(blankObject);
            cacheDist[indexX] = 0.0F;
            cacheIndex[indexX] = indexX;
            indexX++;
        }
    }

    private void saveGame() {
        try {
            // Mode 0 replaces any earlier save. The order of the writes below is the file layout,
            // so a reader must read the same fields with the same types in the same order.
            FileOutputStream stream = Game.instance.openFileOutput("ExionFly_v1.00_map", Context.MODE_PRIVATE);
            DataOutputStream dataStream = new DataOutputStream(stream);
            dataStream.writeBoolean(armourOn);
            dataStream.writeBoolean(repairOn);
            dataStream.writeBoolean(steeringBoostOn);
            dataStream.writeBoolean(powerUpFourOn);
            dataStream.writeBoolean(firstSpawn);
            dataStream.writeBoolean(gunMode);
            dataStream.writeByte(player.group);
            dataStream.writeFloat(player.position.y);
            dataStream.writeFloat(player.previousPosition.y);
            dataStream.writeFloat(player.rotation.x);
            dataStream.writeFloat(player.rotation.y);
            dataStream.writeFloat(player.rotation.z);
            dataStream.writeFloat(player.forward.x);
            dataStream.writeFloat(player.forward.y);
            dataStream.writeFloat(player.forward.z);
            dataStream.writeInt(cptValue);
            dataStream.writeInt(basesDestroyed);
            dataStream.writeInt(enemiesLeft);
            dataStream.writeLong(pauseCooldownMs);
            dataStream.writeInt(score);
            dataStream.writeInt(bonusPoints);
            // Energy is stored truncated to a whole number.
            dataStream.writeInt((int) player.damage);
            dataStream.writeInt(baseOneStrength);
            dataStream.writeInt(baseTwoStrength);
            dataStream.writeInt(baseThreeStrength);
            // Reserved slots
            dataStream.writeInt(0);
            dataStream.writeInt(0);
            dataStream.writeInt(0);
            dataStream.writeInt(0);
            dataStream.writeLong(0L);
            dataStream.writeLong(0L);
            dataStream.writeLong(0L);
            dataStream.writeLong(0L);
            dataStream.writeFloat(0.0F);
            dataStream.writeFloat(0.0F);
            dataStream.writeFloat(0.0F);
            dataStream.writeFloat(0.0F);
            dataStream.writeBoolean(false);
            dataStream.writeBoolean(false);
            dataStream.writeBoolean(false);
            dataStream.writeBoolean(false);
            // Each map row contributes its first five tiles at one byte each. write() keeps only
            // the low 8 bits.
            indexX = 0;
            while (indexX < LevelMap.tileMap.length) {
                indexY = 0;
                while (indexY < 5) {
                    dataStream.write(LevelMap.tileMap[indexX][indexY]);
                    indexY++;
                }
                indexX++;
            }
            dataStream.writeInt(mapColumn);
            dataStream.writeInt(mapRow);
            stream.close();
            dataStream.close();
            saveExists = true;
            setHudText("Game Saved...");
        } catch (Exception e1) {
            Log.w("GameRenderer.SaveGame", "Exception");
        }
        // This runs whether or not the save succeeded, so every save merges the current result
        // into the high-score table.
        loadHighScores();
    }

    private static boolean isSaveAvailable() {
        boolean available = false;
        // Reports true when the file opens and one boolean can be read. A missing or empty
        // file throws, and the method returns false.
        try (FileInputStream stream = Game.instance.openFileInput("ExionFly_v1.00_map")) {
            DataInputStream dataStream = new DataInputStream(stream);
            if (dataStream.available() > 0) {
                available = true;
            }
            dataStream.readBoolean();
            available = true;
            stream.close();
            dataStream.close();
            available = true;
        } catch (Exception e1) {
            Log.w("GameRenderer.LoadGameAvailable", "Exception");
        }
        return available;
    }

    private void saveHighScores() {
        try {
            FileOutputStream stream = Game.instance.openFileOutput("ExionFly_v1.00_HS", Context.MODE_PRIVATE);
            DataOutputStream dataStream = new DataOutputStream(stream);
            indexX = 0;
            // Writes 5 rows of 4 ints (80 bytes) in the same order loadHighScores reads them.
            while (indexX < 5) {
                indexY = 0;
                while (indexY < 4) {
                    dataStream.writeInt(GameState.highScores[indexX][indexY]);
                    indexY++;
                }
                indexX++;
            }
            stream.close();
            dataStream.close();
            return;
        } catch (Exception e1) {
            Log.w("GameRenderer.SaveHighScores", "Exception");
        }
    }

    // Inserts the current result into the top-five table unless the same entry is already there.
    private void updateHighScores() {
        duplicateFound = 0;
        // Example: 3 of 4 bases gives 75, and 2 of 3 objectives gives 66 because the cast
        // truncates.
        checkpointPercent = (int) (cptValue / 4.0F * 100.0F);
        basesDestroyedPercent = (int) (basesDestroyed / 3.0F * 100.0F);
        clearPercent = (int) ((1.0F - (float) enemiesLeft / totalTiles) * 100.0F);
        if (clearPercent == 100 && enemiesLeft != 0) {
            clearPercent = 99;
        }
        indexX = 0;
        while (indexX < 5) {
            // loadHighScores merges the result on every save. Without this check, the same run
            // would be inserted again each time.
            if (GameState.highScores[indexX][0] == score && GameState.highScores[indexX][1] == checkpointPercent && GameState.highScores[indexX][2] == basesDestroyedPercent && GameState.highScores[indexX][3] == clearPercent) {
                duplicateFound = 1;
            }
            indexX++;
        }
        if (duplicateFound == 0) {
            indexX = 0;
            while (indexX < 5) {
                // Rows are ordered by score, then base, objective and clear percentages. A new
                // entry goes above the first row it beats, the rows below move down one, and the
                // fifth row drops off.
                if (GameState.highScores[indexX][0] < score || GameState.highScores[indexX][0] == score && GameState.highScores[indexX][1] < checkpointPercent
                        || GameState.highScores[indexX][0] == score && GameState.highScores[indexX][1] == checkpointPercent && GameState.highScores[indexX][2] < basesDestroyedPercent
                        || GameState.highScores[indexX][0] == score && GameState.highScores[indexX][1] == checkpointPercent && GameState.highScores[indexX][2] == basesDestroyedPercent && GameState.highScores[indexX][3] < clearPercent) {
                    indexY = 4;
                    while (indexY > indexX) {
                        GameState.highScores[indexY][0] = GameState.highScores[indexY - 1][0];
                        GameState.highScores[indexY][1] = GameState.highScores[indexY - 1][1];
                        GameState.highScores[indexY][2] = GameState.highScores[indexY - 1][2];
                        GameState.highScores[indexY][3] = GameState.highScores[indexY - 1][3];
                        indexY--;
                    }
                    GameState.highScores[indexX][0] = score;
                    GameState.highScores[indexX][1] = checkpointPercent;
                    GameState.highScores[indexX][2] = basesDestroyedPercent;
                    GameState.highScores[indexX][3] = clearPercent;
                    // Setting 5 ends the loop after the increment, so at most one row is inserted.
                    indexX = 5;
                }
                indexX++;
            }
            return;
        }
    }

    private void loadHighScores() {
        // If the file is missing, the table keeps its in-memory values and the calls below
        // create the file. A read that fails part way leaves the rows read so far already
        // replaced.
        try (FileInputStream stream = Game.instance.openFileInput("ExionFly_v1.00_HS")) {
            DataInputStream dataStream = new DataInputStream(stream);
            indexX = 0;
            while (indexX < 5) {
                indexY = 0;
                while (indexY < 4) {
                    GameState.highScores[indexX][indexY] = dataStream.readInt();
                    indexY++;
                }
                indexX++;
            }
            stream.close();
            dataStream.close();
        } catch (Exception e1) {
            Log.w("GameRenderer.LoadHighScores", "Exception");
        }
        updateHighScores();
        saveHighScores();
    }

    // Maps a window point at the given depth back to world coordinates; returns 1 on success.
    private int unproject(float winX, float winY, float winZ, float[] model, float[] projection, int[] viewport, float[] result) {
        // The camera shift is applied to a copy, so the caller's projection array is not moved.
        System.arraycopy(projection, 0, viewMatrix, 0, 16);
        Matrix.translateM(viewMatrix, 0, -eyeX, -eyeY, 0.0F);
        float[] combined = new float[16];
        Matrix.multiplyMM(combined, 0, viewMatrix, 0, model, 0);
        float[] inverse = new float[16];
        int success;
        // A singular matrix returns 0 and leaves result unchanged.
        if (!Matrix.invertM(inverse, 0, combined, 0)) {
            success = 0;
        } else {
            // Maps the window point to the -1..1 range. With viewport {0,0,800,480}, winX 400
            // gives 0. winZ 0 gives -1 and winZ 1 gives 1.
            float[] normalized = {2.0F * (winX - viewport[0]) / viewport[2] - 1.0F, 2.0F * (winY - viewport[1]) / viewport[3] - 1.0F, 2.0F * winZ - 1.0F,
                    1.0F};
            float[] world = new float[4];
            Matrix.multiplyMV(world, 0, inverse, 0, normalized, 0);
            result[0] = world[0];
            result[1] = world[1];
            result[2] = world[2];
            success = 1;
        }
        return success;
    }

    public static void pauseMenuMusic() {
        sounds[24].pause();
    }

    private static void applyWeapon(byte type, DisplayObject target) {
        // Types 1–3 also pick models 120–122, while types 4 and 5 keep the current model. Any
        // other value leaves target unchanged.
        switch (type) {
            case 1:
                target.group = 1;
                target.sprite = 120;
                target.target.set(0.9F, -0.01F, -0.2F);
                target.offset.set(0.0F, 0.0F, -0.5F);
                break;
            case 2:
                target.group = 2;
                target.sprite = 121;
                target.target.set(0.9F, -0.01F, -0.2F);
                target.offset.set(0.0F, 0.0F, -1.0F);
                break;
            case 3:
                target.group = 3;
                target.sprite = 122;
                target.target.set(0.9F, -0.01F, -0.2F);
                target.offset.set(0.0F, 0.0F, -1.0F);
                break;
            case 4:
                target.group = 4;
                target.target.set(0.9F, -0.01F, -0.2F);
                target.offset.set(0.0F, 0.0F, -1.0F);
                break;
            case 5:
                target.group = 5;
                target.target.set(0.9F, -0.01F, -0.2F);
                target.offset.set(0.0F, 0.0F, -1.0F);
                break;
            default:
                break;
        }
    }

  public boolean smallScreen = false;
  public CharSequence debugText;
  private static Vector hudObjects;
  /** factor reset by the left/right keys */
  private float yawRamp = 1.0f;
  /** factor reset by the up/down keys */
  private float pitchRamp = 1.0f;
  private boolean boosting = false;
  public byte cameraMode = 0;
  /** text of the string row, set by setStringData */
  private String stringText;
  private int intFirst, intSecond, intThird;

  /**
   Intitates a key-pressed event
   
   @param keyCode of the key picked
   */
  public void handleKey(int keyCode) {
    // Keys -6 and -7 switch the state from 6 to 2, so the block below is skipped for that same
    // press.
    if (
      GameState.screenMode == 6 &&
      (
        keyCode == (-6) ||
        keyCode == (-7)
      )
    ) {
      pauseFlightSounds();
      playMenuMusic();
      GameState.screenMode = 2;
    }
    if (GameState.screenMode == 6) {
      if (keyCode == (-1)) {
        GameState.keyCeilingInput = true;
        pitchRamp = 1f;
      }
      if (keyCode == (-2)) {
        GameState.keyFloorInput = true;
        pitchRamp = 1f;
      }
      if (keyCode == (-3)) {
        GameState.rotateLeft = true;
        yawRamp = 1f;
      }
      if (keyCode == (-4)) {
        GameState.rotateRight = true;
        yawRamp = 1f;
      }
      if (keyCode == (-5)) {
        GameState.firing = true;
      }
      // This check runs before the one below on purpose. At level 0 the first press of 90 only
      // raises the level to 1, and a later press sets followCamRequested. Swapping the blocks would do
      // both on one press.
      if (keyCode == 90) {
        GameState.key90 = true;
       if(cameraMode == 1 && !blendingToFollowCam && !blendingToLookAhead) {
          followCamRequested = true;
        }
      }
      if (keyCode == 90) {
        GameState.key90 = true;
       if(cameraMode == 0 && !blendingToFollowCam && !blendingToLookAhead) {
          cameraMode = 1;
          lookAheadRequested = true;
        }
      }
      if (keyCode == 91) {
        GameState.key91 = true;
      }
      if (keyCode == 92) {
        GameState.key92 = true;
      }
      if (keyCode == 93) {
        GameState.key93 = true;
        GameState.extendedHud = !GameState.extendedHud;
      }
      // Each press of 93 flips extendedHud, so an even number of presses restores it.
      if (keyCode == 94) {
        GameState.key94 = true;
      }
      if (keyCode == 95) {
        GameState.key95 = true;
      }
      if (keyCode == 96) {
        GameState.key96 = true;
      }
      if (keyCode == 97) {
        GameState.key97 = true;
      }
      // reset each object, then mark those whose key is pressed
      for (DisplayObject dObject : (Vector<DisplayObject>)hudObjects) {
        // targetOpacity drops back to 0.1 on every call before pressed keys raise it to 1. opacity
        // is only ever raised here, never lowered.
        dObject.targetOpacity = 0.1f;
        switch (dObject.type) {
        case 81:
          // This method sets the GameState key flags but never clears them, so an actor stays
          // marked on later calls.
          if (GameState.rotateLeft) {
            dObject.targetOpacity = 1f;
          }
          break;
        case 82:
          if (GameState.rotateRight) {
            dObject.targetOpacity = 1f;
          }
          break;
        case 83:
          if (GameState.keyCeilingInput) {
            dObject.targetOpacity = 1f;
          }
          break;
        case 84:
          if (GameState.keyFloorInput) {
            dObject.targetOpacity = 1f;
          }
          break;
        case 85:
        case 95:
          if (GameState.firing) {
            dObject.targetOpacity = 1f;
          }
          break;
        case 86:
          if (GameState.switchKey) {
            dObject.opacity = 1f;
          }
          break;
        case 87:
          if (GameState.key90) {
            dObject.opacity = 1f;
          }
          break;
        case 88:
          if (GameState.select) {
            dObject.opacity = 1f;
          }
          break;
        case 92:
          if (GameState.key90) {
            dObject.opacity = 1f;
          }
          break;
        case 93:
          if (GameState.key91) {
            dObject.opacity = 1f;
          }
          break;
        case 94:
          if (GameState.key92) {
            dObject.opacity = 1f;
          }
          break;
        case 96:
        case 97:
          if (GameState.key93) {
            dObject.opacity = 1f;
          }
          break;
        case 98:
          if (GameState.key94) {
            dObject.opacity = 1f;
          }
          break;
        case 99:
          if (GameState.key95) {
            dObject.opacity = 1f;
          }
          break;
        case 100:
          if (GameState.key96) {
            dObject.opacity = 1f;
          }
          break;
        case 101:
          if (GameState.key97) {
            dObject.opacity = 1f;
          }
          break;
        // Any actor type not listed logs this warning on every key handled in state 6.
        default:
          Log.w("GameRenderer.keyPressed()", "No defined dObject.eType");
        }
      }
    }
  }

  /**
   Sets integer data
   */
 private void setIntData(
    int firstLabelId,
    int secondLabelId,
    int thirdLabelId,
    long durationMs
  ) {
    // Int mode and string mode exclude each other. This clears stringMode and hides the alert.
    flashOn = true;
    alertVisible = false;
    stringMode = false;
    flashRemaining = durationMs;
    intFirst = firstLabelId;
    intSecond = secondLabelId;
    intThird = thirdLabelId;
  }
  
  /**
   Sets alert message
  */
  private void setStringData(String message, long durationMs) {
    // This leaves alertVisible and the int fields as they were.
    stringMode = true;
    flashOn = false;
    stringTime = durationMs;
    stringText = message;
  } // setStringData()

	/**
	 * These vectors are static, so every renderer instance shares the same objects. The menu code
	 * indexes menuTiles by position (0, 4, 5, below 6, below 8, above 9), so it needs at least
	 * six entries in a fixed order.
	 */
	private static Vector menuTiles;

	// Rendering fields
	private static GL10 glContext;
	private static DisplayObject currentObject;
	private DisplayObject backdrop;
	private ColorCycleQuad buttonPlate;
	private SmallQuad tileQuad;
	private ColoredQuad iconPlate;
	private TexturedQuad2 iconQuad;
	private TexturedBlendQuad labelQuad;
	private SpriteQuad2 bannerQuad;
	private Vector3 scratchVecB;

	// State management
	public byte tapKind;
	public int screenWidth, screenHeight, touchX, touchY, tapX, tapY;
	private int frameWorkMs, frameSpareMs, bonusScore;
	private boolean gridBuilt = false, noGameRunning = true, gameOver = false, depthEnabled = false;

	// Grid state
	private int gridCols = 9, gridRows = 9;
	private int gridMinCol = gridCols / 2 * -1, gridMaxCol = gridCols / 2 + 1, gridMinRow = gridRows / 2 * -1, gridMaxRow = gridRows / 2 + 1;
	private byte[][] initialTileMap;
	public float aspect, camX, pageOneScroll, pageTwoScroll, panStep;
	public boolean onPageOne = true;
	public float scrollVelocity;
	private byte pendingAction, actionTimer;
	private boolean selectionMade;
	private int[] textureIds;
	private int choice;
	private float eyeZ, lookX, lookY, lookZ;
	private boolean hasActiveAnim;
	private long nextEventTime;

	/**
	 * One menu frame. It takes the touch flags, clears them so each event is seen once, eases the
	 * camera and objects, runs a pending action once its timer expires, then draws and schedules
	 * the idle animation.
	 */
	private void drawMenuFrame(GL10 g)
	{
		// Touch input
		if (touchAction == 1 && actionTimer == 0) {
			int len0 = menuTiles.size();
			for (int l = 0; l < len0; l++) {
				currentObject = (DisplayObject) menuTiles.elementAt(l);
				if (currentObject.bouncing) {
					currentObject.bouncing = false;
				}
			}
		}

		// Input is only read while actionTimer is 0, so touches are ignored during an action's
		// countdown.
		if (touchAction == 2 && actionTimer == 0) {
			scrollVelocity = 0;
			GameState.pageOneTouched = false;
			GameState.pageTwoTouched = false;
			int len1 = menuTiles.size();
			for (int l = 0; l < len1; l++) {
				currentObject = (DisplayObject) menuTiles.elementAt(l);
				if (!currentObject.renderable) continue;
				if (hitTestSprite(touchX, touchY, currentObject)) {
					switch (currentObject.type) {
					// Types -51 and -52 do not tilt when touched. Instead they set page flags,
					// which the release pass below treats as a hit even if the release point
					// misses them.
					case -51:
						GameState.pageTwoTouched = true;
						break;
					case -52:
						GameState.pageOneTouched = true;
						break;
					default:
						if (!currentObject.bouncing) {
							currentObject.rotation.y = 25;
							currentObject.bouncing = true;
						}
					}
				} else {
					currentObject.bouncing = false;
				}
			}
		}

		if (tapKind == 1 && actionTimer == 0) {
			selectionMade = false;
			scrollVelocity = 0;
			int len2 = menuTiles.size();
			for (int l = 0; l < len2; l++) {
				currentObject = (DisplayObject) menuTiles.elementAt(l);
				// Every object except -51 and -52 starts out marked reversed. A hit clears the
				// mark, and if a selection is made, the objects still marked are sent away by
				// startFlyOut.
				currentObject.reversed = (currentObject.type != -51 && currentObject.type != -52);
			}
			int len3 = menuTiles.size();
			for (int l = 0; l < len3; l++) {
				currentObject = (DisplayObject) menuTiles.elementAt(l);
				currentObject.bouncing = false;
				if (!currentObject.renderable) continue;
				boolean hit = hitTestSprite(tapX, tapY, currentObject)
						|| (currentObject.type == -51 && GameState.pageTwoTouched)
						|| (currentObject.type == -52 && GameState.pageOneTouched);
				if (hit) {
					if (currentObject.type != -51 && currentObject.type != -52) {
						currentObject.rotation.y = -335;
						currentObject.falling = true;
					}
					selectionMade = true;
					currentObject.reversed = false;
					// This is a delay in frames before pendingAction runs. Because of the
					// post-decrement below, a value of 16 fires on the 17th frame.
					actionTimer = (byte) (onPageOne ? 16 : 18);
					switch (currentObject.type) {
					case -62:
					case -57:
					case -50:
						pendingAction = 8;
						break;
					case -61:
					case -56:
					case -48:
						pendingAction = 6;
						break;
					case -60:
					case -55:
						pendingAction = 13;
						break;
					case -38:
					case -37:
					case -20:
						pendingAction = 24;
						break;
					case -59:
					case -54:
						pendingAction = 12;
						break;
					case -58:
					case -53:
						pendingAction = 11;
						break;
					// Page switches set onPageOne and cancel both the timer and the selection, so no
					// action is queued and no sprites are reset.
					case -52:
						actionTimer = 0;
						onPageOne = true;
						selectionMade = false;
						break;
					case -51:
						actionTimer = 0;
						onPageOne = false;
						selectionMade = false;
						break;
					case -49:
						pendingAction = 7;
						break;
					case -47:
						pendingAction = 5;
						break;
					case -46:
						pendingAction = 4;
						break;
					case -45:
						pendingAction = 3;
						break;
					case -44:
						pendingAction = 2;
						break;
					case -43:
						pendingAction = 1;
						break;
					case -42:
					case -41:
					case -40:
						pendingAction = 25;
						break;
					case -36:
					case -19:
					case -3:
						pendingAction = 26;
						break;
					case -35:
					case -22:
					case -5:
						pendingAction = 22;
						break;
					case -39:
					case -21:
					case -4:
						pendingAction = 27;
						break;
					case -34:
					case -25:
					case -8:
						pendingAction = 28;
						break;
					case -33:
					case -23:
					case -7:
						pendingAction = 29;
						break;
					case -32:
					case -24:
					case -6:
						pendingAction = 23;
						break;
					case -31:
					case -28:
						pendingAction = 32;
						break;
					case -30:
					case -27:
						pendingAction = 31;
						break;
					case -29:
					case -26:
						pendingAction = 30;
						break;
					case -18:
					case -17:
					case -2:
						pendingAction = 21;
						break;
					case -15:
						actionTimer = 0;
						onPageOne = true;
						selectionMade = false;
						break;
					case -16:
						actionTimer = 0;
						onPageOne = false;
						selectionMade = false;
						break;
					}
				} else {
					currentObject.falling = false;
				}
			}
			if (selectionMade) {
				int len4 = menuTiles.size();
				for (int l = 0; l < len4; l++) {
					currentObject = (DisplayObject) menuTiles.elementAt(l);
					if (!currentObject.reversed) continue;
					// Only indices 0 to 7 belong to page one and only indices from 10 up
					// belong to the other. Objects 8 and 9 are never reset here.
					if (onPageOne && l < 8) {
						startFlyOut(currentObject, 4, 0, l, 0);
					}
					if (!onPageOne && l > 9) {
						startFlyOut(currentObject, 3, 4.8f, l - 10, -75);
					}
				}
			}
		}

		// Reset state
		touchAction = 0;
		touchX = 0;
		touchY = 0;
		tapKind = 0;
		tapX = 0;
		tapY = 0;

		// Camera setup
		eyeX = 1.8f;
		eyeY = 7.5f;
		eyeZ = 0f;
		lookX = 1.8f;
		lookY = 7.5f;
		lookZ = defaultLookZ;
		glContext.glClearDepthf(1f);
		glContext.glEnable(GL10.GL_DEPTH_TEST);
		depthEnabled = true;
		glContext.glViewport(0, 0, screenWidth, screenHeight);
		glContext.glMatrixMode(GL10.GL_PROJECTION);
		glContext.glLoadIdentity();
		Matrix.setIdentityM(modelMatrix, 0);
		// The near plane is at 1 and the far plane at 1000. lookAt then sets the camera from the
		// eye and look fields assigned above.
		setFrustum(glContext, aspect, 1f, 1000f);
		lookAt(glContext, eyeX, eyeY, eyeZ, lookX, lookY, lookZ);

		// Position objects
		int len5 = menuTiles.size();
		for (int l = 0; l < len5; l++) {
			currentObject = (DisplayObject) menuTiles.elementAt(l);
			if (currentObject.type != -52 && currentObject.type != -51) {
				// The velocity field serves as the object's home position. The first eight objects
				// scroll with pageOneScroll and the rest with pageTwoScroll, while the -51 and -52 objects follow
				// only camX.
				currentObject.position.x = currentObject.velocity.x - camX;
				currentObject.position.y = currentObject.velocity.y
						+ (l < 8 ? pageOneScroll : pageTwoScroll);
			} else {
				currentObject.position.x = currentObject.velocity.x - camX;
				currentObject.position.y = currentObject.velocity.y;
			}
			// Because of the post-decrement, a boundOffset of 2 waits 3 frames. The object then
			// moves from acceleration to force over boundRadius frames.
			if (currentObject.landed && currentObject.boundOffset-- < 0) {
				currentObject.turnRate++;
				scratchVecB = GameState.lerp(currentObject.acceleration, currentObject.force,
						currentObject.turnRate / currentObject.boundRadius);
				currentObject.position.set(scratchVecB);
				// On the last step, attacking is set and handled below in the same frame. It
				// becomes the return phase, starting from the current position with turnRate back
				// at 0.
				if (currentObject.turnRate >= currentObject.boundRadius) {
					currentObject.landed = false;
					currentObject.attacking = true;
				}
				if (currentObject.reversed) {
					currentObject.rotation.y = currentObject.turnAngle
							* ((currentObject.turnRate + 1) / currentObject.boundRadius);
				}
			}
			if (currentObject.attacking) {
				currentObject.attacking = false;
				currentObject.dead = true;
				currentObject.turnRate = 0;
				currentObject.acceleration.set(currentObject.position);
			}
			// With skipTransitions, the return phase starts at once instead of waiting out lift.
			if (GameState.skipTransitions) {
				currentObject.lift = -1;
			}
			// This loop runs once; break only skips the parking offset below.
			do {
				if (currentObject.dead && currentObject.lift-- < 0) {
					scratchVecB.set(currentObject.velocity);
					scratchVecB.x -= camX;
					scratchVecB.y += l < 8 ? pageOneScroll : pageTwoScroll;
					// The return target is rebuilt from the home position every frame, so it
					// follows scrolling while the object travels back.
					currentObject.force.set(scratchVecB);
					scratchVecB = GameState.lerp(currentObject.acceleration, currentObject.force,
							++currentObject.turnRate / currentObject.reach);
					currentObject.position.set(scratchVecB);
					if (currentObject.turnRate >= currentObject.reach) {
						currentObject.turnRate = 0;
						currentObject.landed = false;
						currentObject.dead = false;
					}
					break;
				}
				if (currentObject.dead) {
					// While waiting to return, reversed objects are parked 5 units left of home.
					if (currentObject.reversed) {
						currentObject.position.x = currentObject.velocity.x - camX - 5;
					}
				}
			} while (false);
			// The tilt eases back toward 0 by 25 per frame and snaps to 0 within the last step.
			// For example, -335 reaches 0 after 13 frames. While a touch is held, tilted bouncing
			// objects keep their angle.
			if (!currentObject.landed && !currentObject.attacking && !currentObject.dead) {
				if (!GameState.touchReleased && !GameState.skipTransitions) {
					if (currentObject.bouncing) continue;
				}
				if (currentObject.rotation.y > 0) {
					currentObject.rotation.y -= 25;
				}
				if (currentObject.rotation.y > 0
						&& currentObject.rotation.y < 25) {
					currentObject.rotation.y = 0;
				}
				if (currentObject.rotation.y < 0) {
					currentObject.rotation.y += 25;
				}
				if (currentObject.rotation.y < 0
						&& currentObject.rotation.y > -25) {
					currentObject.rotation.y = 0;
				}
			}
		}
		// After release, the fling momentum fades by 10% per frame and is applied to the current
		// page's offset. Each offset then closes 40% of the gap to its rest value per frame: pageOneScroll
		// rests at 0, pageTwoScroll at 0.72, and camX at 0 or 5.6 depending on onPageOne. For example, camX at 2
		// becomes 1.2, then 0.72.
		if (GameState.touchReleased) {
			if (Math.abs(scrollVelocity) > 0) {
				if (onPageOne) {
					pageOneScroll -= scrollVelocity;
					scrollVelocity *= 0.9f;
				} else {
					pageTwoScroll -= scrollVelocity;
					scrollVelocity *= 0.9f;
				}
				if (Math.abs(scrollVelocity) < 0.001f) {
					scrollVelocity = 0;
				}
			}
			if (camX < 0) {
				camX += Math.abs(camX) * 0.4f;
			}
			if (pageOneScroll < 0) {
				pageOneScroll += Math.abs(pageOneScroll) * 0.4f;
			}
			if (pageTwoScroll < 0) {
				pageTwoScroll += Math.abs(pageTwoScroll) * 0.4f;
			}
			if (onPageOne) {
				if (!GameState.smallScreenLayout) {
					if (pageOneScroll > 0) {
						pageOneScroll -= Math.abs(pageOneScroll - (0)) * 0.4f;
					}
				} else {
					if (pageOneScroll > 0) {
						pageOneScroll -= Math.abs(pageOneScroll - (0)) * 0.4f;
					}
				}
			} else {
				if (!GameState.smallScreenLayout) {
					if (pageTwoScroll > 0.72f) {
						pageTwoScroll -= Math.abs(pageTwoScroll - (0.72f)) * 0.4f;
					}
				} else {
					if (pageTwoScroll > 0.72f) {
						pageTwoScroll -= Math.abs(pageTwoScroll - (0.72f)) * 0.4f;
					}
				}
			}
			if (onPageOne) {
				if (camX > 0) {
					camX -= Math.abs(camX) * 0.4f;
				}
			} else {
				if (camX > 5.6f) {
					camX -= Math.abs(camX - (5.6f)) * 0.4f;
				}
				if (camX < 5.6f) {
					camX += Math.abs(camX - (5.6f)) * 0.4f;
				}
			}
		}
		// This runs on any frame where the timer is 0 or below. When pendingAction is 0, no case
		// matches and only the reset below happens.
		if (actionTimer-- <= 0) {
			switch (pendingAction) {
			case 1:
				// noGameRunning is true when no game is running: starting or loading clears it, and
				// resume and save require it to be false.
				noGameRunning = false;
				gameOver = false;
				pauseMenuMusic();
				playTrackOne();
				playStartSound();
				resetGame();
				// Only five entries are copied per tileMap row, so each row of tileMap and
				// initialTileMap needs at least five.
				for (indexX = 0; indexX < LevelMap.tileMap.length; indexX++) {
					for (indexY = 0; indexY < 5; indexY++) {
						LevelMap.tileMap[indexX][indexY] = initialTileMap[indexX][indexY];
					}
				}
				recountTiles();
				LevelMap.rightBound = 107.5f;
				LevelMap.leftBound = -107.5f;
				LevelMap.topBound = LevelMap.mapHeight;
				LevelMap.bottomBound = -59.5f;
				mapRow = LevelMap.tileMap.length - 1;
				lastRow = LevelMap.tileMap.length - 1;
				mapColumn = (LevelMap.tileMap[0].length - 1) / 2;
				lastColumn = LevelMap.tileMap[0].length - 1;
				// fillingGrid is true only while nextTile fills cellGrid, and is cleared right
				// after.
				fillingGrid = true;
				for (indexY = gridMinRow; indexY < gridMaxRow; indexY++) {
					for (indexX = gridMinCol; indexX < gridMaxCol; indexX++) {
						cellGrid.addElement(nextTile());
					}
				}
				fillingGrid = false;
				GameState.screenMode = 6;
				break;
			case 2:
				if (!noGameRunning) {
					pauseMenuMusic();
					resumeMusic();
					playStartSound();
					GameState.screenMode = 6;
				} else {
					setHudText("No Running Game to Resume...");
				}
				break;
			case 3:
				// Saving needs a running game that is not over. When the game is over, that
				// message is set after the first one and is the one shown.
				if (!noGameRunning && !gameOver) {
					saveGame();
				} else {
					if (noGameRunning) {
						setHudText("No Running Game to Save...");
					}
					if (gameOver) {
						setHudText("Game Over...There is Nothing to Save");
					}
				}
				break;
			case 4:
				// saveExists gates loading. When it is false, the player is told there is no
				// data.
				if (saveExists) {
					noGameRunning = false;
					gameOver = false;
					pauseMenuMusic();
					playTrackOne();
					playStartSound();
					// The values must be read in exactly the order saveGame writes them. Adding,
					// removing or reordering any field shifts every later value, including the
					// tile bytes and the two trailing ints.
					try (FileInputStream stream = Game.instance
								.openFileInput("ExionFly_v1.00_map")) {
						DataInputStream dataStream = new DataInputStream(stream);
						resetGame();
						armourOn = dataStream.readBoolean();
						repairOn = dataStream.readBoolean();
						steeringBoostOn = dataStream.readBoolean();
						powerUpFourOn = dataStream.readBoolean();
						firstSpawn = dataStream.readBoolean();
						gunMode = dataStream.readBoolean();
						spawnType = dataStream.readByte();

						// The power-up is applied before the position is reset. Only y and the
						// rotation and forward vectors come from the file.
						applyWeapon(spawnType, player);

						player.position.set(0f, 0f, 0f);
						player.previousPosition.set(0f, 0f, 0f);
						player.position.y = dataStream.readFloat();
						player.previousPosition.y = dataStream.readFloat();
						player.rotation.x = dataStream.readFloat();
						player.rotation.y = dataStream.readFloat();
						player.rotation.z = dataStream.readFloat();
						player.forward.x = dataStream.readFloat();
						player.forward.y = dataStream.readFloat();
						player.forward.z = dataStream.readFloat();
						cptValue = dataStream.readInt();
						basesDestroyed = dataStream.readInt();
						enemiesLeft = dataStream.readInt();
						pauseCooldownMs = dataStream.readLong();
						score = dataStream.readInt();
						bonusPoints = dataStream.readInt();
						player.damage = dataStream.readInt();
						baseOneStrength = dataStream.readInt();
						baseTwoStrength = dataStream.readInt();
						baseThreeStrength = dataStream.readInt();
						// Values stored by the save format but not restored
						dataStream.readInt();
						dataStream.readInt();
						dataStream.readInt();
						dataStream.readInt();
						dataStream.readLong();
						dataStream.readLong();
						dataStream.readLong();
						dataStream.readLong();
						dataStream.readFloat();
						dataStream.readFloat();
						dataStream.readFloat();
						dataStream.readFloat();
						dataStream.readBoolean();
						dataStream.readBoolean();
						dataStream.readBoolean();
						dataStream.readBoolean();

						for (indexX = 0; indexX < LevelMap.tileMap.length; indexX++) {
							for (indexY = 0; indexY < 5; indexY++) {
								LevelMap.tileMap[indexX][indexY] = dataStream.readByte();
							}
						}
						recountTiles();
						LevelMap.rightBound = 107.5f;
						LevelMap.leftBound = -107.5f;
						LevelMap.topBound = LevelMap.mapHeight;
						LevelMap.bottomBound = -59.5f;

						scrollX = 0;
						scrollXStep = 0;
						scrollZ = 0;
						scrollZStep = 0;
						mapRow = LevelMap.tileMap.length - 1;
						lastRow = LevelMap.tileMap.length - 1;
						mapColumn = (LevelMap.tileMap[0].length - 1) / 2;
						lastColumn = LevelMap.tileMap[0].length - 1;

						// The level bounds are shifted by how far the saved mapColumn and mapRow differ
						// from the defaults, at tileWidth or tileDepth (6) units per cell. For
						// example, a default mapColumn of 10 with a saved 8 shifts both x bounds by
						// -12.
						choice = mapColumn;
						mapColumn = dataStream.readInt();
						choice -= mapColumn;
						LevelMap.leftBound -= ((float) choice * tileWidth);
						LevelMap.rightBound -= ((float) choice * tileWidth);
						mapRow = dataStream.readInt();
						choice = lastRow - mapRow;
						LevelMap.bottomBound -= ((float) choice * tileDepth);
						LevelMap.topBound -= ((float) choice * tileDepth);
						fillingGrid = true;
						for (indexY = gridMinRow; indexY < gridMaxRow; indexY++) {
							for (indexX = gridMinCol; indexX < gridMaxCol; indexX++) {
								cellGrid.addElement(nextTile());
							}
						}
						fillingGrid = false;
						stream.close();
						dataStream.close();
						GameState.screenMode = 6;
						setHudText("Game Loaded...");
					} catch (Exception e) {
						Log.w("GameRenderer.LoadGame", "Exception");
						setHudText("There is No Data to Load");
					}
				} else {
					setHudText("There is No Data to Load");
				}
				break;
			case 5:
				loadHighScores();
				GameState.screenMode = 4;
				break;
			case 6:
				Game.instance.startInfo();
				break;
			case 7:
				if (!noGameRunning && !gameOver) {
					pauseLoops();
					saveGame();
					Game.instance.finishGame();
				} else {
					if (noGameRunning) {
						setHudText("No Running Game to Save...");
					}
					if (gameOver) {
						setHudText("Game Over...There is Nothing to Save");
					}
				}
				break;
			case 8:
				pauseLoops();
				Game.instance.finishGame();
				break;
			case 11:
				Game.setPlatesRed();
				break;
			case 12:
				Game.setPlatesGreen();
				break;
			case 13:
				Game.setPlatesBlue();
				break;
			}
			// Both fields are cleared after every firing, including no-op frames, so an action
			// runs once.
			pendingAction = 0;
			actionTimer = 0;
		}

		g.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		g.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		// The backdrop moves at a quarter of camX and a sixth of the page offsets, and sits 1 unit
		// behind the look point, which gives it a parallax effect.
		backdrop.position.set(lookX + 0.6f - (camX / 4), lookY
				+ ((pageOneScroll + pageTwoScroll) / 6), lookZ - 1f);
		backdrop.modelScale.set(11.0f, 11.0f, 1.0f);
		backdrop.applyModelMatrix(g);
		g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[200]);
		tileQuad.draw(g);
		int len6 = menuTiles.size();

		for (indexX = 0; indexX < len6; indexX++) {
			currentObject = (DisplayObject) menuTiles.elementAt(indexX);
			if (!currentObject.renderable) continue;
			// Each case sets the object's matrix before binding its texture and drawing its mesh.
			// The page objects (-51, -52, -15, -16) draw only on the page matching onPageOne.
			switch (currentObject.type) {
			case -62:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[144]);
				labelQuad.draw(g);
				break;
			case -61:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[143]);
				labelQuad.draw(g);
				break;
			case -60:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[142]);
				labelQuad.draw(g);
				break;
			case -59:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[141]);
				labelQuad.draw(g);
				break;
			case -58:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[140]);
				labelQuad.draw(g);
				break;
			case -57:
				currentObject.applyModelMatrix(g);
				iconPlate.draw(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[139]);
				iconQuad.draw(g);
				break;
			case -56:
				currentObject.applyModelMatrix(g);
				iconPlate.draw(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[138]);
				iconQuad.draw(g);
				break;
			case -55:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[137]);
				iconQuad.draw(g);
				break;
			case -54:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[136]);
				iconQuad.draw(g);
				break;
			case -53:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[135]);
				iconQuad.draw(g);
				break;
			case -52:
				currentObject.applyModelMatrix(g);
				if (!onPageOne) {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[133]);
					iconQuad.draw(g);
				}
				break;
			case -51:
				currentObject.applyModelMatrix(g);
				if (onPageOne) {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[134]);
					iconQuad.draw(g);
				}
				break;
			case -50:
				currentObject.applyModelMatrix(g);
				buttonPlate.draw(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[132]);
				tileQuad.draw(g);
				break;
			case -49:
				currentObject.applyModelMatrix(g);
				buttonPlate.draw(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[131]);
				tileQuad.draw(g);
				break;
			case -48:
				currentObject.applyModelMatrix(g);
				buttonPlate.draw(g);
				// ownerIndex steps through the frame array once per frame, starting from -1 so the
				// first frame is index 0. Past the end, grounded is cleared, the still texture is
				// bound and ownerIndex returns to -1.
				if (currentObject.grounded) {
					if (++currentObject.ownerIndex < GameState.infoFrames.length) {
						g.glBindTexture(GL10.GL_TEXTURE_2D,
								textureIds[GameState.infoFrames[currentObject.ownerIndex < 0 ? 0
										: currentObject.ownerIndex]]);
					} else {
						currentObject.grounded = false;
					}
				}
				if (!currentObject.grounded) {
					currentObject.ownerIndex = -1;
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[130]);
				}
				tileQuad.draw(g);
				break;
			case -47:
				currentObject.applyModelMatrix(g);
				buttonPlate.draw(g);
				if (currentObject.grounded) {
					if (++currentObject.ownerIndex < GameState.scoresFrames.length) {
						g.glBindTexture(GL10.GL_TEXTURE_2D,
								textureIds[GameState.scoresFrames[currentObject.ownerIndex < 0 ? 0
										: currentObject.ownerIndex]]);
					} else {
						currentObject.grounded = false;
					}
				}
				if (!currentObject.grounded) {
					currentObject.ownerIndex = -1;
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[129]);
				}
				tileQuad.draw(g);
				break;
			case -46:
				currentObject.applyModelMatrix(g);
				buttonPlate.draw(g);
				if (currentObject.grounded) {
					if (++currentObject.ownerIndex < GameState.loadFrames.length) {
						g.glBindTexture(GL10.GL_TEXTURE_2D,
								textureIds[GameState.loadFrames[currentObject.ownerIndex < 0 ? 0
										: currentObject.ownerIndex]]);
					} else {
						currentObject.grounded = false;
					}
				}
				if (!currentObject.grounded) {
					currentObject.ownerIndex = -1;
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[128]);
				}
				tileQuad.draw(g);
				break;
			case -45:
				currentObject.applyModelMatrix(g);
				buttonPlate.draw(g);
				if (currentObject.grounded) {
					if (++currentObject.ownerIndex < GameState.saveFrames.length) {
						g.glBindTexture(GL10.GL_TEXTURE_2D,
								textureIds[GameState.saveFrames[currentObject.ownerIndex < 0 ? 0
										: currentObject.ownerIndex]]);
					} else {
						currentObject.grounded = false;
					}
				}
				if (!currentObject.grounded) {
					currentObject.ownerIndex = -1;
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[127]);
				}
				tileQuad.draw(g);
				break;
			case -44:
				currentObject.applyModelMatrix(g);
				buttonPlate.draw(g);
				if (currentObject.grounded) {
					if (++currentObject.ownerIndex < GameState.resumeFrames.length) {
						g.glBindTexture(GL10.GL_TEXTURE_2D,
								textureIds[GameState.resumeFrames[currentObject.ownerIndex < 0 ? 0
										: currentObject.ownerIndex]]);
					} else {
						currentObject.grounded = false;
					}
				}
				if (!currentObject.grounded) {
					currentObject.ownerIndex = -1;
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[126]);
				}
				tileQuad.draw(g);
				break;
			case -43:
				currentObject.applyModelMatrix(g);
				buttonPlate.draw(g);
				if (currentObject.grounded) {
					if (++currentObject.ownerIndex < GameState.newGameFrames.length) {
						g.glBindTexture(GL10.GL_TEXTURE_2D,
								textureIds[GameState.newGameFrames[currentObject.ownerIndex < 0 ? 0
										: currentObject.ownerIndex]]);
					} else {
						currentObject.grounded = false;
					}
				}
				if (!currentObject.grounded) {
					currentObject.ownerIndex = -1;
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[125]);
				}
				tileQuad.draw(g);
				break;
			case -42:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[36]);
				labelQuad.draw(g);
				break;
			case -41:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[35]);
				iconQuad.draw(g);
				break;
			case -40:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[35]);
				tileQuad.draw(g);
				break;
			case -39:
				currentObject.applyModelMatrix(g);
				iconPlate.draw(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[34]);
				iconQuad.draw(g);
				break;
			case -38:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[33]);
				iconQuad.draw(g);
				break;
			case -37:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[32]);
				bannerQuad.draw(g);
				break;
			case -36:
				currentObject.applyModelMatrix(g);
				iconPlate.draw(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[31]);
				iconQuad.draw(g);
				break;
			case -35:
				currentObject.applyModelMatrix(g);
				iconPlate.draw(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[30]);
				iconQuad.draw(g);
				break;
			case -34:
				currentObject.applyModelMatrix(g);
				iconPlate.draw(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[29]);
				iconQuad.draw(g);
				break;
			case -33:
				currentObject.applyModelMatrix(g);
				iconPlate.draw(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[28]);
				iconQuad.draw(g);
				break;
			case -32:
				currentObject.applyModelMatrix(g);
				iconPlate.draw(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[27]);
				iconQuad.draw(g);
				break;
			case -31:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[26]);
				iconQuad.draw(g);
				break;
			case -30:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[25]);
				iconQuad.draw(g);
				break;
			case -29:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[24]);
				iconQuad.draw(g);
				break;
			case -28:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[23]);
				labelQuad.draw(g);
				break;
			case -27:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[22]);
				labelQuad.draw(g);
				break;
			case -26:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[21]);
				labelQuad.draw(g);
				break;
			case -25:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[20]);
				labelQuad.draw(g);
				break;
			case -24:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[19]);
				labelQuad.draw(g);
				break;
			case -23:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[18]);
				labelQuad.draw(g);
				break;
			case -22:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[17]);
				labelQuad.draw(g);
				break;
			case -21:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[16]);
				labelQuad.draw(g);
				break;
			case -20:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[15]);
				labelQuad.draw(g);
				break;
			case -19:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[14]);
				labelQuad.draw(g);
				break;
			case -18:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[13]);
				labelQuad.draw(g);
				break;
			case -17:
				currentObject.applyModelMatrix(g);
				iconPlate.draw(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[12]);
				iconQuad.draw(g);
				break;
			case -16:
				currentObject.applyModelMatrix(g);
				if (onPageOne) {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[4]);
					iconQuad.draw(g);
				}
				break;
			case -15:
				currentObject.applyModelMatrix(g);
				if (!onPageOne) {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[3]);
					iconQuad.draw(g);
				}
				break;
			case -14:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[2]);
				labelQuad.draw(g);
				break;
			case -13:
				currentObject.applyModelMatrix(g);
				iconPlate.draw(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[1]);
				iconQuad.draw(g);
				break;
			case -12:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[2]);
				bannerQuad.draw(g);
				break;
			case -11:
				currentObject.applyModelMatrix(g);
				buttonPlate.draw(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[1]);
				tileQuad.draw(g);
				break;
			case -10:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
				tileQuad.draw(g);
				break;
			case -8:
				currentObject.applyModelMatrix(g);
				buttonPlate.draw(g);
				if (!GameState.smallScreenLayout) {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[11]);
				} else {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[38]);
				}
				tileQuad.draw(g);
				break;
			case -7:
				currentObject.applyModelMatrix(g);
				buttonPlate.draw(g);
				if (!GameState.smallScreenLayout) {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[10]);
				} else {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[40]);
				}
				tileQuad.draw(g);
				break;
			case -6:
				currentObject.applyModelMatrix(g);
				buttonPlate.draw(g);
				if (!GameState.smallScreenLayout) {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[9]);
				} else {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[41]);
				}
				tileQuad.draw(g);
				break;
			case -5:
				currentObject.applyModelMatrix(g);
				buttonPlate.draw(g);
				if (!GameState.smallScreenLayout) {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[8]);
				} else {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[39]);
				}
				tileQuad.draw(g);
				break;
			case -4:
				currentObject.applyModelMatrix(g);
				buttonPlate.draw(g);
				if (!GameState.smallScreenLayout) {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[7]);
				} else {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[43]);
				}
				tileQuad.draw(g);
				break;
			case -3:
				currentObject.applyModelMatrix(g);
				buttonPlate.draw(g);
				if (!GameState.smallScreenLayout) {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[6]);
				} else {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[42]);
				}
				tileQuad.draw(g);
				break;
			case -2:
				currentObject.applyModelMatrix(g);
				buttonPlate.draw(g);
				if (!GameState.smallScreenLayout) {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[5]);
				} else {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[37]);
				}
				tileQuad.draw(g);
				break;
			// Types without a case get no matrix and no draw; they are only logged.
			default:
				Log.w("GameRenderer.onDrawFrame().Menu", "No defined dObject.eType");
			}
		}

		hasActiveAnim = false;
		int len7 = menuTiles.size();
		for (int l = 0; l < len7; l++) {
			currentObject = (DisplayObject) menuTiles.elementAt(l);
			// While any object animates, the idle timer is rearmed to 1000 to 1999, so the
			// countdown always restarts in full after an animation ends.
			if (currentObject.grounded) {
				hasActiveAnim = true;
				nextEventTime = GameState.random.nextInt(1000) + 1000;
			}
		}
		if (!hasActiveAnim) {
			nextEventTime -= frameWorkMs + frameSpareMs;
			if (nextEventTime < 0) {
				// Exactly one of these two branches runs, so currentObject is always a fresh pick.
				// During a game, one of the first six objects is chosen; otherwise only index 0, 4
				// or 5.
				if (!gameOver && !noGameRunning) {
					currentObject = (DisplayObject) menuTiles.elementAt(GameState.random.nextInt(6));
					currentObject.grounded = true;
				}
				if (gameOver || noGameRunning) {
					bonusScore = GameState.random.nextInt(3);
					switch (bonusScore) {
					case 0:
						currentObject = (DisplayObject) menuTiles.elementAt(0);
						currentObject.grounded = true;
						break;
					case 1:
						currentObject = (DisplayObject) menuTiles.elementAt(4);
						currentObject.grounded = true;
						break;
					case 2:
						currentObject = (DisplayObject) menuTiles.elementAt(5);
						currentObject.grounded = true;
						break;
					}
				}
				// A -46 object is not animated unless saveExists is set; object 0 animates
				// instead.
				if (currentObject.type == -46 && !saveExists) {
					currentObject.grounded = false;
					currentObject = (DisplayObject) menuTiles.elementAt(0);
					currentObject.grounded = true;
				}
			}
		}
	}

    private static DisplayObject markerActor;  // helper actor placed under some objects by drawMarker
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

    // ─── Models ─────────────────────────────────────────────────────────────────
    private FighterModel1 fighterModel1;
    private FighterModel3 fighterModel3;
    private FighterModel2 fighterModel2;
    private DestroyerModel destroyerModel;
    private CruiserModel cruiserModel;
    private CarrierModel carrierModel;
    private FrigateModel frigateModel;
    private DroneModel droneModel;
    private HqModel0 hqModel0;
    private HqModel1 hqModel1;
    private HqModel2 hqModel2;
    private FadeSprite fadeSprite;             // quad with per-draw alpha and blend flag
    private FontAtlas fontAtlas;               // bitmap font used for screen text
    private BillboardQuad billboardQuad;
    private GlowSprite glowSprite;
    private TexturedQuad2 spriteQuad;
    private AxialQuad axialQuad;
    private Line beaconModel;
    private AxisLine gateModel;
    private ColoredBar trailBar;
    private DebrisModel debrisModel;
    private PerimeterBlockModel perimeterBlockModel;
    private PerimeterPieceModel perimeterPieceModel;
    private BorderModelB borderModelB;
    private BorderModelA borderModelA;
    private EmplacementModel3 emplacementModel3;
    private EmplacementModel4 emplacementModel4;
    private EmplacementModel5 emplacementModel5;
    private float[] projectionMatrix;                // the frustum last handed to GL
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
     * actor's halfHeight for x and y, and 1 for z.
     */
    private void drawMarker(GL10 gl, DisplayObject actor) {
        markerActor.position.set(actor.position);
        markerActor.type = 102;
        markerActor.scale.set(actor.halfHeight, actor.halfHeight, 1.0f);
        drawItem(gl, markerActor, false);
    }

    // Draws one object by its type; when depthTest is false, camera-facing overlays are drawn without depth testing.
    private void drawItem(GL10 gl, DisplayObject actor, boolean depthTest) {
        // textureIds is read at indices up to 124, so it must hold at least 125 entries. A type
        // with no case here draws nothing and leaves the GL state untouched.
        switch (actor.type) {
            case 1:
                actor.applyModelMatrix(gl);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[100]);
                // Variants 1 to 3 draw their own model and 4 and 5 the third one. Any other variant
                // draws nothing, although the model matrix has already been applied.
                switch (actor.group) {
                    case 1:
                        fighterModel1.draw(gl);
                        break;
                    case 2:
                        fighterModel2.draw(gl);
                        break;
                    case 3:
                    case 4:
                    case 5:
                        fighterModel3.draw(gl);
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
                emplacementModel3.draw(gl);
                break;
            case 4:
            case 105:
                actor.applyModelMatrix(gl);
                if (actor.shape != 6) {
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[100]);
                } else {
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[101]);
                }
                emplacementModel4.draw(gl);
                break;
            case 5:
            case 106:
                actor.applyModelMatrix(gl);
                if (actor.shape != 6) {
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[100]);
                } else {
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[101]);
                }
                emplacementModel5.draw(gl);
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
                // H.Q. variants run from 0 to 2, unlike the fighter variants, which run from 1 to
                // 3.
                switch (actor.group) {
                    case 0:
                        hqModel0.draw(gl);
                        break;
                    case 1:
                        hqModel1.draw(gl);
                        break;
                    case 2:
                        hqModel2.draw(gl);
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
                    GameState.normalize(billboardForward = GameState.difference(eyePosition, actor.position));
                    // The cross product is zero when the actor lies straight along worldUp from
                    // the eye, and the basis is then undefined. The actor must also not sit
                    // exactly at eyePosition.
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
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[actor.spriteType]);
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
                borderModelA.draw(gl);
                break;
            case 28:
            case 29:
                actor.applyModelMatrix(gl);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[100]);
                borderModelB.draw(gl);
                break;
            case 30:
                {
                    GameState.normalize(billboardForward = GameState.difference(eyePosition, actor.position));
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
                perimeterBlockModel.draw(gl);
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
                perimeterPieceModel.draw(gl);
                break;
            case 45:
                actor.applyModelMatrix(gl);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[100]);
                debrisModel.draw(gl);
                break;
            case 50:
                {
                    // quad turning around the actor's own axis towards the eye
                    actor.applyModelMatrix(gl);
                    // Only the right and up columns are replaced here. Entries 8 to 10 keep their
                    // values from before.
                    GameState.normalize(toViewer = GameState.difference(eyePosition, actor.position));
                    GameState.normalize(billboardRight = GameState.cross(toViewer, actor.forwardAxis));
                    GameState.normalize(billboardUp = GameState.cross(actor.forwardAxis, billboardRight));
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
                    // actor.forwardAxis is overwritten with forward on every draw, so an axis set
                    // elsewhere does not last for type 55. The third column is forward rather than
                    // the view direction, so the bar keeps its heading and only turns about it.
                    actor.forwardAxis.set(actor.forward);
                    GameState.normalize(toViewer = GameState.difference(eyePosition, actor.position));
                    GameState.normalize(billboardRight = GameState.cross(toViewer, actor.forwardAxis));
                    GameState.normalize(billboardUp = GameState.cross(actor.forwardAxis, billboardRight));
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
                    trailBar.setAlpha(actor.opacity);
                    // Height comes from scale.z and width from scale.x, so scale.y has no effect
                    // on this bar.
                    trailBar.setHeight(actor.scale.z);
                    trailBar.setWidth(actor.scale.x);
                    trailBar.draw(gl);
                    if (depthEnabled) {
                        gl.glEnable(GL10.GL_DEPTH_TEST);
                    }
                    break;
                }
            case 57:
                {
                    GameState.normalize(billboardForward = GameState.difference(eyePosition, actor.position));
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
                    glowSprite.alpha = actor.opacity;
                    glowSprite.draw(gl);
                    if (depthEnabled) {
                        gl.glEnable(GL10.GL_DEPTH_TEST);
                    }
                    break;
                }
            case 61:
                {
                    GameState.normalize(billboardForward = GameState.difference(eyePosition, actor.position));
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
                    glowSprite.alpha = actor.opacity;
                    glowSprite.draw(gl);
                    if (depthEnabled) {
                        gl.glEnable(GL10.GL_DEPTH_TEST);
                    }
                    break;
                }
            case 63:
                {
                    GameState.normalize(billboardForward = GameState.difference(eyePosition, actor.position));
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
                    glowSprite.alpha = actor.opacity;
                    glowSprite.bright = true;
                    glowSprite.draw(gl);
                    if (depthEnabled) {
                        gl.glEnable(GL10.GL_DEPTH_TEST);
                    }
                    break;
                }
            case 65:
                {
                    GameState.normalize(billboardForward = GameState.difference(eyePosition, actor.position));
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
                    glowSprite.alpha = actor.opacity;
                    glowSprite.draw(gl);
                    if (depthEnabled) {
                        gl.glEnable(GL10.GL_DEPTH_TEST);
                    }
                    break;
                }
            case 69:
                {
                    GameState.normalize(billboardForward = GameState.difference(eyePosition, actor.position));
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
                    // GameState.explosionFrames.
                    if (actor.ownerIndex < 0) {
                        actor.ownerIndex = 0;
                    }
                    // Two lookups: ownerIndex picks an entry of explosionFrames, and that entry is
                    // itself an index into textureIds.
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[GameState.explosionFrames[actor.ownerIndex]]);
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
                    GameState.normalize(billboardForward = GameState.difference(eyePosition, actor.position));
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
                    // GameState.sparkFrames.
                    if (actor.ownerIndex < 0) {
                        actor.ownerIndex = 0;
                    }
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[GameState.sparkFrames[actor.ownerIndex]]);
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
                    GameState.normalize(billboardForward = GameState.difference(eyePosition, actor.position));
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
                    GameState.normalize(billboardForward = GameState.difference(eyePosition, actor.position));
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
                    GameState.normalize(billboardForward = GameState.difference(eyePosition, actor.position));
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
                    GameState.normalize(billboardForward = GameState.difference(eyePosition, actor.position));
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
                gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[!smallScreen ? 118 : 119]);
                // fadeSprite is shared by types 112 and 113, so alpha and blendFlag are both
                // written before every draw.
                fadeSprite.alpha = actor.opacity;
                fadeSprite.blendFlag = actor.charging;
                fadeSprite.draw(gl);
                break;
            case 113:
                actor.applyModelMatrix(gl);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[actor.spriteType]);
                fadeSprite.alpha = actor.opacity;
                fadeSprite.blendFlag = actor.charging;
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

	private TextRenderer hqStrengthLabel;
	private Paint textPaint;
	private TextRenderer textRenderer;
	private static DisplayObject effectTransform;
	private DisplayObject reticleTransform;
	private ReticleQuad reticleQuad;
	private SpriteQuad headingStrip;
	private SpriteQuad damageBar;
	private float texCoordShift;
	private Billboard powerUpLight;
	private OverlayQuad hudButtonQuad;
	private FadeSprite shadowSprite;
	private float currentFps;
	private float averageFps;
	private String statusText = "Nothing...";
	private boolean blendingToFollowCam = false;
	private boolean blendingToLookAhead = false;
	private float[] headingBaseTexCoords;
	private float[] headingTexCoords;
	private float[] damageBarBaseTexCoords;
	private float[] damageBarTexCoords;
	private int[] viewport;
	private float[] nearPoint;
	private float[] farPoint;
	private float rayT;
	private float hitX;
	private float hitY;
	private boolean hitFound;
	private int messageOneId;
	private int alertId;
	private int hqStrengthId;
	private String hqStrengthText;

	/**
	 * Marks the object as landed and records its current position in acceleration. Its force
	 * target becomes that position moved forwardOffset along the forward axis and sideOffset along
	 * the right axis.
	 */
	private void startFlyOut(DisplayObject dObject, float forwardOffset, float sideOffset, float boundOffset, float turnAngle) {
		dObject.landed = true;
		dObject.acceleration.set(dObject.position);
		dObject.turnRate = 0.0F;
		scratchVecB = GameState.add(dObject.position, GameState.scale(dObject.forwardAxis, forwardOffset));
		scratchVecB = GameState.add(scratchVecB, GameState.scale(dObject.rightAxis, sideOffset));
		dObject.force.set(scratchVecB);
		dObject.boundRadius = 8.0F;
		dObject.boundOffset = boundOffset;
		dObject.reach = 12.0F;
		if(onPageOne) {
			// nextInt(20) yields 0 to 19, so lift falls in 15 to 34 when onPageOne is set, and in 18 to
			// 37 otherwise.
			dObject.lift = 15.0F + (float)GameState.random.nextInt(20);
		} else {
			dObject.lift = 18.0F + (float)GameState.random.nextInt(20);
		}

		dObject.turnAngle = turnAngle;
	}

	// Quicksort of keys in ascending order between left and right, swapping index entries alongside.
	private static void sortByDepth(float[] keys, int[] index, int left, int right) {
		int i;

		// Only the left partition is sorted by recursion. The right partition is taken by the next
		// pass of this loop, with left moved to i. A range of zero or one element ends the loop at
		// once.
		for(; left < right; left = i) {
			float pivot = keys[(left + right) / 2];
			int j = right;
			i = left;

			while(i <= j) {
				// The i < right and j > left limits keep both scans inside the range when every
				// key equals the pivot.
				for(; i < right && keys[i] < pivot; ++i) {
				}

				for(; j > left && keys[j] > pivot; --j) {
				}

				if(i <= j) {
					float tmp = keys[i];
					keys[i] = keys[j];
					keys[j] = tmp;
					int id = index[i];
					index[i] = index[j];
					index[j] = id;
					++i;
					--j;
				}
			}

			sortByDepth(keys, index, left, j);
		}

	}
	
	// Casts a ray through the screen point and tests where it crosses the object's plane against its extents.
	private boolean hitTestSprite(int screenX, int screenY, DisplayObject dObject) {
		hitFound = false;
		viewport[0] = 0;
		viewport[1] = 0;
		viewport[2] = screenWidth;
		viewport[3] = screenHeight;
		// Touch y counts down from the top, while the GL viewport counts up from the bottom, so
		// the row is flipped before unprojecting.
		int yInverted = viewport[3] - 1 - screenY;
		unproject((float)screenX, (float)yInverted, 0.0F, dObject.translationMatrix, projectionMatrix, viewport, nearPoint);
		unproject((float)screenX, (float)yInverted, 1.0F, dObject.translationMatrix, projectionMatrix, viewport, farPoint);
		// t is chosen so that near.z + t * far.z equals 0, the object's local z plane. If far.z is
		// 0, t is infinite or NaN, every bound check below fails, and the result is no hit.
		rayT = -nearPoint[2] / farPoint[2];
		hitX = nearPoint[0] + rayT * farPoint[0];
		hitY = nearPoint[1] + rayT * farPoint[1];
		// Extents are the half-sizes ±scale.x and ±scale.y, and the bounds are strict, so a point
		// exactly on an edge is not a hit.
		if(-dObject.scale.x < hitX && hitX < dObject.scale.x && -dObject.scale.y < hitY && hitY < dObject.scale.y) {
			hitFound = true;
		}

		return hitFound;
	}
	
	/**
	 * messageOneRemaining holds the remaining display time that drawHud counts down. Clearing flashOn
	 * cancels any flash text that would compete for row 1.
	 */
	private void startMessage(int id, long time) {
		alertVisible = true;
		flashOn = false;
		messageOneRemaining = time;
		messageOneId = id;
	}
	
	private void drawHud(GL10 gl) {
		// GL_DEPTH_TEST stays off for the whole HUD pass, so HUD quads draw over the scene
		// in submission order. It is switched back on only when the object list is exhausted.
		gl.glDisable(GL10.GL_DEPTH_TEST);
		depthEnabled = false;
		Iterator iterator = hudObjects.iterator();

		// Each object's opacity is advanced, and then, if renderable, the object is drawn by type.
		// When the iterator runs out, the fixed HUD widgets and texts follow and the method
		// returns.
		while(true) {
			DisplayObject dObject;
			while(true) {
				if(!iterator.hasNext()) {
					headingStrip.position.set(0.0F, 0.83F, -5.0F);
					// One full turn of yaw shifts the strip by one texture width. For example, 90
					// degrees adds 0.25 to each u coordinate; the v entries at odd indices are
					// untouched.
					texCoordShift = player.rotation.y / 360.0F;
					headingTexCoords[0] = headingBaseTexCoords[0] + texCoordShift;
					headingTexCoords[2] = headingBaseTexCoords[2] + texCoordShift;
					headingTexCoords[4] = headingBaseTexCoords[4] + texCoordShift;
					headingTexCoords[6] = headingBaseTexCoords[6] + texCoordShift;
					headingStrip.setTexCoords(headingTexCoords);
					gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[50]);
					headingStrip.draw(gl);
					damageBar.position.set(0.0F, 0.93F, -5.0F);
					damageBar.setTexCoords(damageBarBaseTexCoords);
					gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[104]);
					damageBar.draw(gl);
					// The bar is drawn twice: first the full base bar, then a copy whose u
					// coordinates are shifted by half the damage ratio. For example, damage 50 and
					// maxDamage 100 shifts it by 0.25.
					texCoordShift = player.damage / player.maxDamage / 2.0F;
					damageBarTexCoords[0] = damageBarBaseTexCoords[0] - texCoordShift;
					damageBarTexCoords[2] = damageBarBaseTexCoords[2] - texCoordShift;
					damageBarTexCoords[4] = damageBarBaseTexCoords[4] - texCoordShift;
					damageBarTexCoords[6] = damageBarBaseTexCoords[6] - texCoordShift;
					damageBar.setTexCoords(damageBarTexCoords);
					damageBar.draw(gl);
					// The smallScreen state moves the whole four-button row to a lower, wider layout, so
					// all four positions must change together.
					if(smallScreen) {
						powerUpLight.position.set(-0.39F, 0.84F, -5.0F);
					} else {
						powerUpLight.position.set(-0.36F, 0.88F, -5.0F);
					}

					if(armourOn) {
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[108]);
					} else {
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[109]);
					}

					powerUpLight.draw(gl);
					if(smallScreen) {
						powerUpLight.position.set(-0.31F, 0.84F, -5.0F);
					} else {
						powerUpLight.position.set(-0.3F, 0.88F, -5.0F);
					}

					if(repairOn) {
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[106]);
					} else {
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[109]);
					}

					powerUpLight.draw(gl);
					if(smallScreen) {
						powerUpLight.position.set(0.31F, 0.84F, -5.0F);
					} else {
						powerUpLight.position.set(0.3F, 0.88F, -5.0F);
					}

					if(steeringBoostOn) {
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[105]);
					} else {
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[109]);
					}

					powerUpLight.draw(gl);
					if(smallScreen) {
						powerUpLight.position.set(0.39F, 0.84F, -5.0F);
					} else {
						powerUpLight.position.set(0.36F, 0.88F, -5.0F);
					}

					if(powerUpFourOn) {
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[107]);
					} else {
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[109]);
					}

					powerUpLight.draw(gl);
					// Shape 2 adds a model drawn 15 units ahead of the player along its forward
					// axis, with the player's rotation.
					if(player.shape == 2) {
						reticleTransform.position.set(GameState.add(player.position, GameState.scale(player.forwardAxis, 15.0F)));
						reticleTransform.rotation.set(player.rotation);
						reticleTransform.modelScale.x = 1.0F;
						reticleTransform.modelScale.y = 1.0F;
						reticleTransform.modelScale.z = 1.0F;
						reticleTransform.applyModelMatrix(gl);
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[49]);
						reticleQuad.draw(gl);
					}

					if(alertVisible) {
						fontAtlas.begin(gl, screenWidth, screenHeight);
						drawCentered(gl, 1, messageOneId);
						fontAtlas.end(gl);
						// Each timer here drops by frameWorkMs + frameSpareMs per frame and is hidden only
						// once it goes below zero, so a timer started at 0 still shows for one
						// frame.
						messageOneRemaining -= (long)(frameWorkMs + frameSpareMs);
						if(messageOneRemaining < 0L) {
							alertVisible = false;
						}
					}

					if(flashOn) {
						fontAtlas.begin(gl, screenWidth, screenHeight);
						if(intFirst != GameState.NO_MESSAGE) {
							drawCentered(gl, 0, intFirst);
						}

						// Row 1 is shared with the alert message, so the second flash line yields
						// to it.
						if(!alertVisible && intSecond != GameState.NO_MESSAGE) {
							drawCentered(gl, 1, intSecond);
						}

						if(intThird != GameState.NO_MESSAGE) {
							drawCentered(gl, 2, intThird);
						}

						fontAtlas.end(gl);
						flashRemaining -= (long)(frameWorkMs + frameSpareMs);
						if(flashRemaining < 0L) {
							flashOn = false;
						}
					}

					if(stringMode) {
						textRenderer.setText(stringText);
						textX = ((float)screenWidth - textRenderer.measureWidth()) / 2.0F;
						textRenderer.draw(gl, textX, labelOffsets[0], (float)screenWidth, (float)screenHeight);
						stringTime -= (long)(frameWorkMs + frameSpareMs);
						if(stringTime < 0L) {
							stringMode = false;
						}
					}

					if(alertActive) {
						fontAtlas.begin(gl, screenWidth, screenHeight);
						drawCentered(gl, 4, alertId);
						fontAtlas.end(gl);
						alertRemaining -= (long)(frameWorkMs + frameSpareMs);
						if(alertRemaining < 0L) {
							alertActive = false;
						}
					}

					if(hqStrengthActive) {
						fontAtlas.begin(gl, screenWidth, screenHeight);
						drawCentered(gl, 3, hqStrengthId);
						fontAtlas.end(gl);
						hqStrengthLabel.setText(hqStrengthText);
						textX = ((float)screenWidth - hqStrengthLabel.measureWidth()) / 2.0F;
						hqStrengthLabel.draw(gl, textX, labelOffsets[4], (float)screenWidth, (float)screenHeight);
						hqStrengthRemaining -= (long)(frameWorkMs + frameSpareMs);
						if(hqStrengthRemaining < 0L) {
							hqStrengthActive = false;
						}
					}

					if(statsOverlayShown) {
						if(!flashOn && !stringMode) {
							statusText = "Score: " + Integer.toString(score);
							textRenderer.setText(statusText);
							textX = ((float)screenWidth - textRenderer.measureWidth()) / 2.0F;
							textRenderer.draw(gl, textX, labelOffsets[0], (float)screenWidth, (float)screenHeight);
						}

						if(!alertVisible && !flashOn) {
							// CPT is counted out of 4 and H.Q. out of 3. For example, cptValue 3
							// gives 75% and basesDestroyed 2 gives 66%, because the int cast truncates.
							statusText = "CPT:" + Integer.toString((int)((float)cptValue / 4.0F * 100.0F)) + "%";
							statusText = statusText + "  H.Q.:" + Integer.toString((int)((float)basesDestroyed / 3.0F * 100.0F)) + "%";
							// ENM shows the destroyed share. For example, 25 left of 100 gives
							// 75. A value of 100 is kept only when no live target is left;
							// every other case that computes to 100 is shown as 99.
							clearPercent = (int)((1.0F - (float)enemiesLeft / (float)totalTiles) * 100.0F);
							if(clearPercent == 100 && enemiesLeft != 0) {
								clearPercent = 99;
							}

							statusText = statusText + "  ENM:" + Integer.toString(clearPercent) + "%";
							textRenderer.setText(statusText);
							textX = ((float)screenWidth - textRenderer.measureWidth()) / 2.0F;
							textRenderer.draw(gl, textX, labelOffsets[1], (float)screenWidth, (float)screenHeight);
						}

						if(!flashOn) {
							statusText = "Bonus Power: " + Integer.toString(bonusPoints) + "%";
							textRenderer.setText(statusText);
							textX = ((float)screenWidth - textRenderer.measureWidth()) / 2.0F;
							textRenderer.draw(gl, textX, labelOffsets[2], (float)screenWidth, (float)screenHeight);
						}

						if(!hqStrengthActive) {
							// Damage over maxDamage gives the damage percentage. For example, damage 30 and
							// maxDamage 120 shows 25%.
							statusText = "Damage: " + Integer.toString((int)(player.damage / player.maxDamage * 100.0F)) + "%";
							textRenderer.setText(statusText);
							textX = ((float)screenWidth - textRenderer.measureWidth()) / 2.0F;
							textRenderer.draw(gl, textX, labelOffsets[3], (float)screenWidth, (float)screenHeight);
						}

						if(!alertActive && !hqStrengthActive) {
							// The sign of mapColumn picks W or E, and the sign of mapRow picks N or S;
							// only the magnitude is printed.
							statusText = "Position: " + (mapColumn < 0 ? "W:" : "E:") + Integer.toString(Math.abs(mapColumn)) + " " + (mapRow < 0 ? "N:" : "S:") + Integer.toString(Math.abs(mapRow));
							textRenderer.setText(statusText);
							textX = ((float)screenWidth - textRenderer.measureWidth()) / 2.0F;
							textRenderer.draw(gl, textX, labelOffsets[4], (float)screenWidth, (float)screenHeight);
						}

						if(!hqStrengthActive) {
							statusText = "AdClick Points: " + Integer.toString(GameState.adClickPoints);
							textRenderer.setText(statusText);
							textX = ((float)screenWidth - textRenderer.measureWidth()) / 2.0F;
							textRenderer.draw(gl, textX, labelOffsets[5], (float)screenWidth, (float)screenHeight);
						}

						// statsOverlayShown ends when statsOverlayMs runs out. statsOverlayMs is clamped to 0 so
						// the next start does not inherit a negative remainder.
						statsOverlayMs -= (long)(frameWorkMs + frameSpareMs);
						if(statsOverlayMs < 0L) {
							statsOverlayMs = 0L;
							statsOverlayShown = false;
						}
					}

					if(GameState.showFps) {
						textRenderer.setText(Integer.toString((int)currentFps) + "FPS");
						textRenderer.draw(gl, 10.0F, (float)screenHeight - textPaint.getTextSize() - 10.0F, (float)screenWidth, (float)screenHeight);
						textRenderer.setText(Integer.toString((int)averageFps) + "AVG");
						textRenderer.draw(gl, 10.0F, (float)screenHeight - textPaint.getTextSize() * 2.0F - 10.0F, (float)screenWidth, (float)screenHeight);
					}

					gl.glEnable(GL10.GL_DEPTH_TEST);
					depthEnabled = true;
					return;
				}

				dObject = (DisplayObject)iterator.next();
				if(!GameState.paused && !GameState.overlayShown) {
					// Both opacity checks run in the same frame. Once opacity is within 0.09 of
					// targetOpacity, the step up is undone by the step down, so opacity stops short of
					// the target instead of oscillating around it.
					if(dObject.targetOpacity > dObject.opacity) {
						dObject.opacity += 0.09F;
					}

					if(dObject.targetOpacity < dObject.opacity) {
						dObject.opacity -= 0.09F;
					}
				}
				break;
			}

			// Types 81 to 101 each select a texture slot. Several are shown only under
			// altMode, extendedHud or lightOn; any other type logs a warning on every
			// frame it is drawn.
			if(dObject.renderable) {
				switch(dObject.type) {
				case 81:
				case 82:
				case 83:
				case 84:
					if(!GameState.altMode) {
						hudButtonQuad.applyState(dObject);
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[45]);
						hudButtonQuad.draw(gl);
					}
					break;
				case 85:
					if(!GameState.altMode) {
						hudButtonQuad.applyState(dObject);
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[46]);
						hudButtonQuad.draw(gl);
					}
					break;
				case 87:
					if(!GameState.lightOn && !blendingToFollowCam && !blendingToLookAhead) {
						hudButtonQuad.applyState(dObject);
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[58]);
						hudButtonQuad.draw(gl);
					}
					break;
				case 88:
					hudButtonQuad.applyState(dObject);
					gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[48]);
					hudButtonQuad.draw(gl);
					break;
				case 92:
					if(GameState.lightOn && !blendingToFollowCam && !blendingToLookAhead) {
						hudButtonQuad.applyState(dObject);
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[70]);
						hudButtonQuad.draw(gl);
					}
					break;
				case 93:
					hudButtonQuad.applyState(dObject);
					gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[102]);
					hudButtonQuad.draw(gl);
					break;
				case 94:
					if(GameState.altMode) {
						hudButtonQuad.applyState(dObject);
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[103]);
						hudButtonQuad.draw(gl);
					}
					break;
				case 95:
					if(GameState.altMode) {
						hudButtonQuad.applyState(dObject);
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[46]);
						hudButtonQuad.draw(gl);
					}
					break;
				case 96:
					if(!GameState.altMode) {
						hudButtonQuad.applyState(dObject);
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[111]);
						hudButtonQuad.draw(gl);
					}
					break;
				case 97:
					if(GameState.altMode) {
						hudButtonQuad.applyState(dObject);
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[111]);
						hudButtonQuad.draw(gl);
					}
					break;
				case 98:
					if(GameState.extendedHud) {
						hudButtonQuad.applyState(dObject);
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[113]);
						hudButtonQuad.draw(gl);
					}
					break;
				case 99:
					if(GameState.extendedHud) {
						hudButtonQuad.applyState(dObject);
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[112]);
						hudButtonQuad.draw(gl);
					}
					break;
				case 100:
					if(GameState.extendedHud) {
						hudButtonQuad.applyState(dObject);
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[110]);
						hudButtonQuad.draw(gl);
					}
					break;
				case 101:
					if(GameState.extendedHud) {
						hudButtonQuad.applyState(dObject);
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[114]);
						hudButtonQuad.draw(gl);
					}
					break;
				default:
					Log.w("GameRenderer.onDrawFrame().Game.HudButton", "No defined dObject.eType");
				}
			}
		}
	}
	
	// Draws a flat marker under the object at ground level; for the player it jitters and shrinks with height.
	private void drawShadow(GL10 gl, DisplayObject dObject) {
		effectTransform.position.x = dObject.position.x;
		effectTransform.position.y = 0.0F;
		effectTransform.position.z = dObject.position.z;
		effectTransform.rotation.set(0.0F, 0.0F, 0.0F);
		// Only solid objects have markers that follow their yaw; all others stay unrotated.
		if(dObject.solid) {
			effectTransform.rotation.y = dObject.rotation.y;
		}

		effectTransform.modelScale.set(dObject.colorScale);
		if(dObject == player) {
			// For the player, the marker is jittered by an offset in [-0.0015, 0.0285). It sinks
			// with height and bank: at y 0 and no roll it sits at 0.6; at y 4.41 it sits at 0.1.
			effectTransform.position.set(player.position.x + (GameState.random.nextFloat() * 0.03F - 0.0015F), 0.6F - player.position.y / 4.41F / 2.0F - 0.3F * (Math.abs(player.rotation.z) / player.maxBank), player.position.z + (GameState.random.nextFloat() * 0.03F - 0.0015F));
			// The x and z scale shrink with height, from 1.5 times the colorScale at y 0 to 0.5
			// times at y 4.41.
			effectTransform.modelScale.x = player.colorScale.x * (1.5F - player.position.y / 4.41F);
			effectTransform.modelScale.z = player.colorScale.z * (1.5F - player.position.y / 4.41F);
		}

		effectTransform.applyModelMatrix(gl);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[dObject.sprite]);
		shadowSprite.alpha = dObject.damping;
		shadowSprite.blendFlag = dObject.hidden;
		shadowSprite.draw(gl);
	}

	/**
	 * All four slots must hold a created player before this runs; the array starts out filled with
	 * null.
	 */
	public static void pauseLoops() {
		sounds[19].pause();
		sounds[20].pause();
		sounds[21].pause();
		sounds[24].pause();
	}

	public Vector3 viewDir;
	
	/**
	 * Must be set before loadSounds, since every MediaPlayer.create call reads it.
	 */
	static Context appContext;
	private int  loopIndex;
	private static DisplayObject	placedObject;
	private float					  defaultLookZ = -5.0f;
	
	private AircraftModel 	aircraftModel;
	private SpikeMesh		flameMesh;
	
	private SkyDome     skyDome;
	
	private GroundPlane        groundPlane;
	private ShapeMesh        shapeMesh;
	private SphereMesh       sphereMesh;
	private TriangleShape    triangleShape;
	private CinematicPlayer cinematicPlayer;
	
	private	Vector3		 placePos;
	private int innerIndex;
	
	/**
	 * Besides the sounds, this allocates every vector, list, renderer and the text paint that
	 * later code uses. cacheDist and cacheIndex must already hold at least 192 entries, and
	 * appContext must be set first.
	 */
	private void loadSounds()
	{
		// create every sound and warm it up at its own volume
		for(loopIndex = 0; loopIndex < GameState.soundResources.length; loopIndex++)
		{
			sounds[loopIndex] = new MediaPlayer();
			// If create returns null, the try blocks absorb the failures, but the start() calls in
			// the per-index blocks are outside them and would throw.
			sounds[loopIndex] = MediaPlayer.create(appContext, GameState.soundResources[loopIndex]);
			try 
			{
				// MediaPlayer.create returns a player that is already prepared. Any exception from
				// this call is ignored so the loop goes on to the next sound.
				sounds[loopIndex].prepare();
			}
			catch(Exception e)
			{
			}
			
			try 
			{
				// Every sound starts at 0.25 and the index blocks below override it. An index with
				// no block, such as any past 28, keeps this volume and is never started.
				sounds[loopIndex].setVolume(0.25f, 0.25f);
			}
			catch(Exception e)
			{
			}
			
			if(loopIndex == 28)
			{
				try 
				{
					sounds[loopIndex].setVolume(0.25f, 0.25f);
				}
				catch(Exception e)
				{
				}
				
				// start() followed by pause() leaves the player in the Paused state, from which a
				// later start() resumes at the paused position.
				sounds[loopIndex].start();
				sounds[loopIndex].pause();
			}
			
			if(loopIndex == 0)
			{
				try 
				{
					sounds[loopIndex].setVolume(0.25f, 0.25f);
				}
				catch(Exception e)
				{
				}
				
				sounds[loopIndex].start();
				sounds[loopIndex].pause();
			}
			
			if(loopIndex == 1)
			{
				try 
				{
					sounds[loopIndex].setVolume(0.25f, 0.25f);
				}
				catch(Exception e)
				{
				}
				
				sounds[loopIndex].start();
				sounds[loopIndex].pause();
			}
			
			if(loopIndex == 11)
			{
				try 
				{
					sounds[loopIndex].setVolume(0.15f, 0.15f);
				}
				catch(Exception e)
				{
				}
				
				sounds[loopIndex].start();
				sounds[loopIndex].pause();
			}

			if(loopIndex == 12)
			{
				try 
				{
					sounds[loopIndex].setVolume(0.15f, 0.15f);
				}
				catch(Exception e)
				{
				}
				
				sounds[loopIndex].start();
				sounds[loopIndex].pause();
			}
			
			if(loopIndex == 13)
			{
				try 
				{
					sounds[loopIndex].setVolume(0.15f, 0.15f);
				}
				catch(Exception e)
				{
				}
				
				sounds[loopIndex].start();
				sounds[loopIndex].pause();
			}
			
			if(loopIndex == 2)
			{
				try 
				{
					sounds[loopIndex].setVolume(0.15f, 0.15f);
				}
				catch(Exception e)
				{
				}
				
				sounds[loopIndex].start();
				sounds[loopIndex].pause();
			}
			
			if(loopIndex == 3)
			{
				try 
				{
					sounds[loopIndex].setVolume(0.15f, 0.15f);
				}
				catch(Exception e)
				{
				}
				
				sounds[loopIndex].start();
				sounds[loopIndex].pause();
			}
			
			if(loopIndex == 4)
			{
				try 
				{
					sounds[loopIndex].setVolume(0.15f, 0.15f);
				}
				catch(Exception e)
				{
				}
				
				sounds[loopIndex].start();
				sounds[loopIndex].pause();
			}
			
			if(loopIndex == 5)
			{
				try 
				{
					sounds[loopIndex].setVolume(0.15f, 0.15f);
				}
				catch(Exception e)
				{
				}
				
				sounds[loopIndex].start();
				sounds[loopIndex].pause();
			}
			
			if(loopIndex == 6)
			{
				try 
				{
					sounds[loopIndex].setVolume(0.15f, 0.15f);
				}
				catch(Exception e)
				{
				}
				
				sounds[loopIndex].start();
				sounds[loopIndex].pause();
			}
			
			if(loopIndex == 7)
			{
				try 
				{
					sounds[loopIndex].setVolume(0.15f, 0.15f);
				}
				catch(Exception e)
				{
				}
				
				sounds[loopIndex].start();
				sounds[loopIndex].pause();
			}
			
			if(loopIndex == 8)
			{
				try 
				{
					sounds[loopIndex].setVolume(0.15f, 0.15f);
				}
				catch(Exception e)
				{
				}
				
				sounds[loopIndex].start();
				sounds[loopIndex].pause();
			}
			
			if(loopIndex == 9)
			{
				try 
				{
					sounds[loopIndex].setVolume(0.15f, 0.15f);
				}
				catch(Exception e)
				{
				}
				
				sounds[loopIndex].start();
				sounds[loopIndex].pause();
			}
			
			if(loopIndex == 10)
			{
				try 
				{
					sounds[loopIndex].setVolume(0.15f, 0.15f);
				}
				catch(Exception e)
				{
				}
				
				sounds[loopIndex].start();
				sounds[loopIndex].pause();
			}
			
			if(loopIndex == 14)
			{
				try 
				{
					sounds[loopIndex].setVolume(0.50f, 0.50f);
				}
				catch(Exception e)
				{
				}
				
				sounds[loopIndex].start();
				sounds[loopIndex].pause();
			}
			
			if(loopIndex == 15)
			{
				try 
				{
					sounds[loopIndex].setVolume(0.50f, 0.50f);
				}
				catch(Exception e)
				{
				}
				
				sounds[loopIndex].start();
				sounds[loopIndex].pause();
			}
			
			if(loopIndex == 16)
			{
				try 
				{
					sounds[loopIndex].setVolume(0.50f, 0.50f);
				}
				catch(Exception e)
				{
				}
				
				sounds[loopIndex].start();
				sounds[loopIndex].pause();
			}
			
			if(loopIndex == 19)
			{
				try 
				{
					sounds[loopIndex].setVolume(0.035f, 0.035f);
				}
				catch(Exception e)
				{
				}

				sounds[loopIndex].start();
				// Looping is set while playing, before the pause, and stays on, so every later
				// start() of sounds 19, 20, 21 and 24 repeats until paused or stopped.
				sounds[loopIndex].setLooping(true);
				sounds[loopIndex].pause();
			}
			
			if(loopIndex == 20)
			{
				try 
				{
					sounds[loopIndex].setVolume(0.035f, 0.035f);
				}
				catch(Exception e)
				{
				}

				sounds[loopIndex].start();
				sounds[loopIndex].setLooping(true);
				sounds[loopIndex].pause();
			}
			
			if(loopIndex == 21)
			{
				try 
				{
					sounds[loopIndex].setVolume(0.35f, 0.35f);
				}
				catch(Exception e)
				{
				}

				sounds[loopIndex].start();
				sounds[loopIndex].setLooping(true);
				sounds[loopIndex].pause();
			}
			
			if(loopIndex == 22)
			{
				try 
				{
					// Sound 22 is muted and stays silent until some other call gives it a nonzero
					// volume.
					sounds[loopIndex].setVolume(0.0f, 0.0f);
				}
				catch(Exception e)
				{
				}

				sounds[loopIndex].start();
				sounds[loopIndex].pause();
			}
			
			if(loopIndex == 23)
			{
				try 
				{
					sounds[loopIndex].setVolume(0.25f, 0.25f);
				}
				catch(Exception e)
				{
				}

				sounds[loopIndex].start();
				sounds[loopIndex].pause();
			}
			
			if(loopIndex == 25)
			{
				try 
				{
					sounds[loopIndex].setVolume(0.50f, 0.50f);
				}
				catch(Exception e)
				{
				}

				sounds[loopIndex].start();
				sounds[loopIndex].pause();
			}
			
			if(loopIndex == 18)
			{
				try 
				{
					sounds[loopIndex].setVolume(0.50f, 0.50f);
				}
				catch(Exception e)
				{
				}

				sounds[loopIndex].start();
				sounds[loopIndex].pause();
			}
			
			if(loopIndex == 24)
			{
				try 
				{
					sounds[loopIndex].setVolume(0.35f, 0.35f);
				}
				catch(Exception e)
				{
				}
				
				sounds[loopIndex].start();
				sounds[loopIndex].setLooping(true);
				sounds[loopIndex].pause();
			}
			
			if(loopIndex == 17)
			{
				try 
				{
					sounds[loopIndex].setVolume(0.10f, 0.10f);
				}
				catch(Exception e)
				{
				}
				
				sounds[loopIndex].start();
				sounds[loopIndex].pause();
			}
			
			if(loopIndex == 26)
			{
				try 
				{
					sounds[loopIndex].setVolume(0.05f, 0.05f);
				}
				catch(Exception e)
				{
				}
				
				sounds[loopIndex].start();
				sounds[loopIndex].pause();
			}
			
			if(loopIndex == 27)
			{
				try 
				{
					sounds[loopIndex].setVolume(0.05f, 0.05f);
				}
				catch(Exception e)
				{
				}
				
				sounds[loopIndex].start();
				sounds[loopIndex].pause();
			}
		}
		
		player = new DisplayObject(new Vector3(0f, 2f, 0f), (byte) 0);
		applyWeapon(player.group, player);
		
		eyePosition = new Vector3(); viewDir = new Vector3();
		
		// This static unit vector is replaced by a new object on every loadSounds call.
		worldUp = new Vector3(0f, 1f, 0f);
		
		menuTiles = new Vector(); hudObjects = new Vector(); activeObjects = new Vector();
		bullets = new Vector(); enemyShots = new Vector(); activeList = new Vector();
		actors = new Vector();
		
		sceneObjects = new Vector();
		cellGrid = new Vector();
		placedObject = new DisplayObject();
		
		candidates = new Vector();
		blankObject = new DisplayObject();
		
		// fill all 192 slots with the shared empty object
		for(loopIndex = 0; loopIndex < 192; loopIndex++)
		{
			// All 192 slots hold the one shared blankObject instance, so a change to its fields
			// shows in every empty slot. cacheIndex starts as the order 0, 1, ..., 191.
			candidates.addElement(blankObject);
			cacheDist[loopIndex] = 0.0f;
			cacheIndex[loopIndex] = loopIndex;
		}
		
		placePos = new Vector3();
		
		aircraftModel = new AircraftModel();
		flameMesh = new SpikeMesh();
		fighterModel1 = new FighterModel1();
		fighterModel2 = new FighterModel2();
		fighterModel3 = new FighterModel3();
		skyDome = new SkyDome();
		hudButtonQuad = new OverlayQuad();
		headingStrip = new SpriteQuad();
		damageBar = new SpriteQuad();
		powerUpLight = new Billboard();
		destroyerModel = new DestroyerModel();
		cruiserModel = new CruiserModel();
		reticleQuad = new ReticleQuad();
		billboardQuad = new BillboardQuad();
		glowSprite = new GlowSprite();
		spriteQuad = new TexturedQuad2();
		axialQuad = new AxialQuad();
		shadowSprite = new FadeSprite();
		beaconModel = new Line();
		gateModel = new AxisLine();
		trailBar = new ColoredBar();
		debrisModel = new DebrisModel();
		perimeterBlockModel = new PerimeterBlockModel();
		perimeterPieceModel = new PerimeterPieceModel();
		borderModelB = new BorderModelB();
		borderModelA = new BorderModelA();
		emplacementModel3 = new EmplacementModel3();
		emplacementModel4 = new EmplacementModel4();
		emplacementModel5 = new EmplacementModel5();
		carrierModel = new CarrierModel();
		frigateModel = new FrigateModel();
		droneModel = new DroneModel();
		hqModel0 = new HqModel0();
		hqModel1 = new HqModel1();
		hqModel2 = new HqModel2();
		shapeMesh = new ShapeMesh();
		sphereMesh = new SphereMesh();
		groundPlane = new GroundPlane();
		fadeSprite = new FadeSprite();
		
		triangleShape = new TriangleShape();
		
		textPaint = new Paint();
		// Text is drawn at size 32, anti-aliased and fully opaque.
		textPaint.setTextSize(32);
		textPaint.setAntiAlias(true);
		textPaint.setARGB(0xff, 0xf5, 0x96, 0x1d);
		
		cinematicPlayer = new CinematicPlayer();
		buttonPlate = new ColorCycleQuad();
		tileQuad = new SmallQuad();
		iconPlate = new ColoredQuad();
		iconQuad = new TexturedQuad2();
		labelQuad = new TexturedBlendQuad();
		bannerQuad = new SpriteQuad2();

		return;
	}
	
	/**
	 * Requires loadSounds to have run, since it fills lists, placePos and the sprite objects
	 * created there.
	 */
	private void loadLevel()
	{
		// Only the first 5 columns of each row are copied, so every tileMap row needs at least 5
		// entries and initialTileMap needs tileMap.length rows of at least 5.
		for(loopIndex = 0; loopIndex < LevelMap.tileMap.length; loopIndex++)
		{
			for(innerIndex = 0; innerIndex < 5; innerIndex++)
			{
				initialTileMap[loopIndex][innerIndex] = LevelMap.tileMap[loopIndex][innerIndex];
			}
		}
		
		// Both row markers start at the last row, so 40 rows give 39 for each.
		lastRow = LevelMap.tileMap.length - 1;
		mapRow = LevelMap.tileMap.length - 1;
		// Integer division rounds down: a row width of 5 gives mapColumn 2 and lastColumn 4, a
		// width of 6 gives 2 and 5. An empty tileMap throws here.
		mapColumn = (LevelMap.tileMap[0].length - 1) / 2;
		lastColumn = LevelMap.tileMap[0].length - 1;
		
		// The two scenery objects are mirrored at x = 2 and x = -2, both at y = 2.
		bullets.addElement(new DisplayObject(new Vector3(2.0f, 2f, 0f), (byte) 50));
		bullets.addElement(new DisplayObject(new Vector3(-2.0f, 2f, 0f), (byte) 51));
		
		// Every HUD object is built from the same placePos vector, set afresh before each
		// construction; all of them sit at z = -5.
		placePos.set(-0.80f, -0.75f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 81);
		hudObjects.addElement(placedObject);
		
		placePos.set(0.80f, -0.75f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 82);
		// Only the third rotation component differs among types 82, 83 and 84: 180, -90 and 90.
		// Type 81 keeps the rotation its constructor gives.
		placedObject.rotation.set(1f, 1f, 180.0f);
		hudObjects.addElement(placedObject);
		
		placePos.set(0.80f, -0.25f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 83);
		placedObject.rotation.set(1f, 1f, -90.0f);
		hudObjects.addElement(placedObject);
		
		placePos.set(-0.80f, -0.25f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 84);
		placedObject.rotation.set(1f, 1f, 90.0f);
		hudObjects.addElement(placedObject);
		
		placePos.set(-0.40f, -0.75f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 93);
		hudObjects.addElement(placedObject);
		
		placePos.set(0.40f, -0.75f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 85);
		hudObjects.addElement(placedObject);
		
		placePos.set(0.80f, 0.75f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 92);
		hudObjects.addElement(placedObject);
		
		// Types 92 and 87 share this position, as do 82 and 95, 81 and 94, and 85 and 97.
		placePos.set(0.80f, 0.75f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 87);
		hudObjects.addElement(placedObject);

		placePos.set(-0.80f, 0.75f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 88);
		hudObjects.addElement(placedObject);
		
		placePos.set(0.80f, -0.75f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 95);
		hudObjects.addElement(placedObject);
		
		placePos.set(-0.80f, -0.75f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 94);
		hudObjects.addElement(placedObject);
		
		placePos.set(0.0f, -0.75f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 96);
		hudObjects.addElement(placedObject);
		
		placePos.set(0.40f, -0.75f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 97);
		hudObjects.addElement(placedObject);
		
		placePos.set(-0.40f, 0.25f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 98);
		hudObjects.addElement(placedObject);
		
		placePos.set(-0.40f, -0.25f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 99);
		hudObjects.addElement(placedObject);
		
		placePos.set(0.40f, 0.25f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 100);
		hudObjects.addElement(placedObject);
		
		placePos.set(0.40f, -0.25f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 101);
		hudObjects.addElement(placedObject);
		
		// Each of the four arrays receives the first 8 texture coordinates of its sprite, and each
		// pair starts with equal values. All four must already exist with at least 8 entries.
		for(loopIndex = 0; loopIndex < 8; loopIndex++)
		{
			headingBaseTexCoords[loopIndex] = headingStrip.texCoords[loopIndex];
		}
		
		for(loopIndex = 0; loopIndex < 8; loopIndex++)
		{
			headingTexCoords[loopIndex] = headingStrip.texCoords[loopIndex];
		}
		
		for(loopIndex = 0; loopIndex < 8; loopIndex++)
		{
			damageBarBaseTexCoords[loopIndex] = damageBar.texCoords[loopIndex];
		}
		
		for(loopIndex = 0; loopIndex < 8; loopIndex++)
		{
			damageBarTexCoords[loopIndex] = damageBar.texCoords[loopIndex];
		}
		
		// each placement row holds x, y and the object type
		for(loopIndex = 0; loopIndex < GameState.objectPlacements.length; loopIndex++)
		{
			// Every placed object takes its z from defaultLookZ; only x and y come from the table
			// row.
			placePos.set(GameState.objectPlacements[loopIndex][0], GameState.objectPlacements[loopIndex][1], defaultLookZ);
			// The type column goes through int and then byte, so a fraction is dropped and values
			// above 127 wrap: 3.7 gives 3 and 200 gives -56.
			placedObject = new DisplayObject(placePos, (byte) (int) (GameState.objectPlacements[loopIndex][2]));
			menuTiles.addElement(placedObject);
		}

		return;
	}

    private static Vector3 tmpVec;
    private static DisplayObject activeObject;
    private static DisplayObject newSpawnA;
    private static float dotProduct = 0.0f;
    private static float distance = 0.0f;
    private int touchRow;
    private int touchColumn;
    private Vector3 scratchVecA;
    private float normY;
    private float normX;
    private int soundIndex = -1;
    private int musicTrack = -1;
    private boolean skidSoundOn = false;
    private float climbLevel = 0.0f;
    private boolean bankReleased = false;
    private boolean pitchReleased = false;
    private float tiltTargetBank = 0.0f;
    private float tiltTargetPitch = 0.0f;
    private boolean skidding = false;
    private int gridWidth = 54;
    private int cullRange = gridWidth - tileWidth;

    private void triggerSkid()
    {
        // Markers are spawned only while the player has no partner. They mirror target.x across
        // the player's right axis and share its up and forward offsets.
        if(player.partner==null)
        {
            // Marker on the left side of the player
            scratchVecA=GameState.add(player.position, GameState.scale(player.rightAxis, -player.target.x));
            scratchVecA=GameState.add(scratchVecA, GameState.scale(player.upAxis, player.target.y));
            scratchVecA=GameState.add(scratchVecA, GameState.scale(player.forwardAxis, player.target.z));
            cursorObject=new DisplayObject(scratchVecA, (byte) 56, player, (byte) 0);
            cursorObject.target.set(-player.target.x, player.target.y, player.target.z);
            cursorObject.linked=true;
            activeObjects.addElement(cursorObject);

            // Marker on the right side of the player
            scratchVecA=GameState.add(player.position, GameState.scale(player.rightAxis, player.target.x));
            scratchVecA=GameState.add(scratchVecA, GameState.scale(player.upAxis, player.target.y));
            scratchVecA=GameState.add(scratchVecA, GameState.scale(player.forwardAxis, player.target.z));
            cursorObject=new DisplayObject(scratchVecA, (byte) 56, player);
            cursorObject.target.set(player.target.x, player.target.y, player.target.z);
            activeObjects.addElement(cursorObject);

            if(powerUpFourOn)
                endPowerUpFour();
        }

        // skidding stays true for the rest of this applyInput call, which keeps the music from
        // switching back at its end.
        skidding=true;
        // skidSoundOn makes the skid sound and track change fire once per skid, not every frame. It
        // is cleared at the end of applyInput on the first call without a skid.
        if(skidSoundOn==false)
        {
            // A volume failure is ignored and the sound still starts.
            try {
                sounds[22].setVolume(0.5f, 0.5f);
            }
            catch(Exception e) {};

            sounds[22].start();
            playTrackThree();
            musicTrack=2;
            skidSoundOn=true;
        }
    }

    private void updateBullets()
    {
        int bulletCount=bullets.size();
        // indexX is an instance field shared with updateEnemyShots, and currentObject, tmpVec,
        // distance and dotProduct are shared statics. These loops must not run nested or on two
        // threads.
        for(indexX=0; indexX<bulletCount; indexX++)
        {
            currentObject=(DisplayObject)bullets.elementAt(indexX);

            switch(currentObject.type)
            {
                case 50:
                case 51:

                    // radius serves as the per-call step length along forwardAxis; a radius of 0.5
                    // moves the shot half a unit each frame.
                    currentObject.position.x+=currentObject.forwardAxis.x*currentObject.radius;
                    currentObject.position.y+=currentObject.forwardAxis.y*currentObject.radius;
                    currentObject.position.z+=currentObject.forwardAxis.z*currentObject.radius;

                    if(currentObject.position.y<0.0f || GameState.distance(currentObject.position, eyePosition)>cullRange)
                    {
                        bullets.removeElementAt(indexX);
                        // The bound shrinks with the vector so the loop never reads past the new
                        // end, and the index steps back to the shot shifted into this slot.
                        bulletCount--;
                        indexX--;
                        if(currentObject.partner!=null)
                            currentObject.partner.bounced=true;
                        // A shot below ground is clamped to y 0, and only then does it leave a
                        // type 80 ground mark. A shot dropped for range above ground leaves
                        // nothing.
                        if(currentObject.position.y<0)
                            currentObject.position.y=0.0f;
                        if(currentObject.position.y==0.0f)
                            activeObjects.addElement(new DisplayObject(currentObject.position, (byte) 80));
                    }

                    else
                    {
                        tmpVec=GameState.difference(currentObject.position, eyePosition);
                        // The length must be read before normalize, because normalize rewrites
                        // tmpVec in place and the length afterwards would be 1.
                        distance=GameState.length(tmpVec);
                        GameState.normalize(tmpVec);
                        dotProduct=GameState.dot(tmpVec, viewDir);
                        // The dot with viewDir is a cosine only while viewDir is unit length; 0.7
                        // is about 45.6 degrees off the view axis. Shots wider than that are
                        // hidden unless closer than halfHeight/2, so near shots stay visible.
                        if(dotProduct<0.7f && distance>currentObject.halfHeight/2)
                            currentObject.renderable=false;
                        else
                            currentObject.renderable=true;
                    }

                    break;
            }
        }
    }

    /**
     * Same movement, removal and view culling as updateBullets, applied to enemyShots and types 52,
     * 53 and 127.
     */
    private void updateEnemyShots() {
        int bulletCount = enemyShots.size();
        for (indexX = 0; indexX < bulletCount; indexX++) {
            currentObject = (DisplayObject) enemyShots.elementAt(indexX);

            switch (currentObject.type) {
                case 52:
                case 53:
                case 127:

                    currentObject.position.x += currentObject.forwardAxis.x * currentObject.radius;
                    currentObject.position.y += currentObject.forwardAxis.y * currentObject.radius;
                    currentObject.position.z += currentObject.forwardAxis.z * currentObject.radius;

                    if (currentObject.position.y < 0.0f || GameState.distance(currentObject.position, eyePosition) > cullRange) {
                        enemyShots.removeElementAt(indexX);
                        bulletCount--;
                        indexX--;
                        if (currentObject.partner != null)
                            currentObject.partner.bounced = true;
                        if (currentObject.position.y < 0)
                            currentObject.position.y = 0.0f;
                        if (currentObject.position.y == 0.0f)
                            activeObjects.addElement(new DisplayObject(currentObject.position, (byte) 80));
                    } else {
                        tmpVec = GameState.difference(currentObject.position, eyePosition);
                        distance = GameState.length(tmpVec);
                        GameState.normalize(tmpVec);
                        dotProduct = GameState.dot(tmpVec, viewDir);
                        if (dotProduct < 0.7f && distance > currentObject.halfHeight / 2)
                            currentObject.renderable = false;
                        else
                            currentObject.renderable = true;
                    }

                    break;
            }
        }
    }

    private void applyInput() {
        // Cleared every call; triggerSkid sets it again on any frame where the skid continues.
        skidding = false;

        // Tilt steering
        if (player.shape == 2 && GameState.altMode) {

            if (Game.pitch > 0.0f || player.rotation.z < 0.0f) {

                // Target bank grows faster than pitch. For pitch 22.5 it is -22.5*(2*0.5+1) = -45,
                // and for pitch 45 it is -135. With steeringBoostOn the factor is a flat 3.
                if (steeringBoostOn)
                    tiltTargetBank = -Game.pitch * 3.0f;
                else
                    tiltTargetBank = -Game.pitch * (2.0f * (Math.abs(Game.pitch) / 45.0f) + 1.0f);

                // Yaw turns in proportion to bank. At |rotation.z| equal to maxBank it changes
                // 3 degrees per call, and at zero bank it does not change.
                player.rotation.y += 3.0f * (Math.abs(player.rotation.z) / player.maxBank);
                if (player.rotation.y > 360.0f)
                    player.rotation.y -= 360.0f;
                // Bank eases toward its target by a tenth of the gap while leaning further, and by
                // a fifth when easing back.
                if (player.rotation.z > tiltTargetBank) {
                    if (player.rotation.z > -player.maxBank)
                        player.rotation.z -= (player.rotation.z - tiltTargetBank) / 10.0f;
                } else
                    player.rotation.z += (tiltTargetBank - player.rotation.z) / 5.0f;
                bankReleased = false;
            }
            if (Game.pitch < 0.0f || player.rotation.z > 0.0f) {

                if (steeringBoostOn)
                    tiltTargetBank = -Game.pitch * 3.0f;
                else
                    tiltTargetBank = -Game.pitch * (2.0f * (Math.abs(Game.pitch) / 45.0f) + 1.0f);

                player.rotation.y -= 3.0f * (Math.abs(player.rotation.z) / player.maxBank);
                if (player.rotation.y < -360.0f)
                    player.rotation.y += 360.0f;
                if (player.rotation.z < tiltTargetBank) {
                    if (player.rotation.z < player.maxBank)
                        player.rotation.z += (tiltTargetBank - player.rotation.z) / 10.0f;
                } else
                    player.rotation.z -= (player.rotation.z - tiltTargetBank) / 5.0f;
                bankReleased = false;
            }

            if(Game.roll!=0.0f) {
                if(steeringBoostOn)
                    tiltTargetPitch = Game.roll*3.0f;
                else
                    tiltTargetPitch = Game.roll*(2.0f*(Math.abs(Game.roll)/20.0f)+1.0f);

                if (tiltTargetPitch < player.rotation.x) {

                    GameState.tiltCeilingInput=true;
                    GameState.tiltFloorInput=false;
                    player.pitchLimit=-player.climbLimit;
                    if(tiltTargetPitch<player.pitchLimit)
                        tiltTargetPitch=player.pitchLimit;
                    player.rotation.x-=(player.rotation.x-tiltTargetPitch)/15.0f;
                    if(player.rotation.x < player.pitchLimit)
                        player.rotation.x = player.pitchLimit;
                    if (player.rotation.x > player.pitchLimit) {
                        climbLevel += 0.01f;
                        if (climbLevel > 0.1f)
                            climbLevel = 0.10f;
                    } else
                        climbLevel *= 0.98f;
                    pitchReleased = false;

                    if(player.position.y>=4.41f)
                        triggerSkid();
                    if(player.partner!=null && player.position.y>=4.41f && player.radius<player.halfWidth)
                        player.mass=player.halfWidth;
                }
                if (tiltTargetPitch > player.rotation.x) {

                    GameState.tiltFloorInput=true;
                    GameState.tiltCeilingInput=false;
                    player.pitchLimit=player.diveLimit;
                    if(tiltTargetPitch>player.pitchLimit)
                        tiltTargetPitch=player.pitchLimit;
                    player.rotation.x+=(tiltTargetPitch-player.rotation.x)/15.0f;
                    if(player.rotation.x > player.pitchLimit)
                        player.rotation.x = player.pitchLimit;
                    if (player.rotation.x < player.pitchLimit) {
                        if (climbLevel > 0.0f) {
                            climbLevel -= 0.01f;
                            if (climbLevel < -0.1f)
                                climbLevel = -0.10f;
                        } else {
                            climbLevel -= 0.01f;
                            if (climbLevel < -0.1f)
                                climbLevel = -0.10f;
                        }
                    } else
                        climbLevel *= 0.98f;
                    pitchReleased = false;
                }
            }
        }

        // Map the touch point to a 5x4 grid of on-screen buttons.
        if (touchAction == 2 || touchAction == 3) {
            // touchX and touchY are divided by the screen size to give fractions. With
            // screenWidth or screenHeight still 0 the result is Infinity or NaN, and both fall
            // through to the last column or row.
            normX = (float) touchX / screenWidth;
            normY = (float) touchY / screenHeight;

            // Columns 1 to 5 split at 0.21, 0.41, 0.61 and 0.81. On a 1080-wide screen, x 540
            // gives 0.5 and column 3.
            if (normX < 0.21f)
                touchColumn = 1;
            else if (normX < 0.41f)
                touchColumn = 2;
            else if (normX < 0.61f)
                touchColumn = 3;
            else if (normX < 0.81f)
                touchColumn = 4;
            else
                touchColumn = 5;

            // Rows 1 to 4 split at 0.26, 0.51 and 0.75, with row 4 at the bottom.
            if (normY < 0.26f)
                touchRow = 1;
            else if (normY < 0.51f)
                touchRow = 2;
            else if (normY < 0.75f)
                touchRow = 3;
            else
                touchRow = 4;

            // Each cell is tested on its own, and resetFlags runs before every handleKey so held
            // movement flags do not carry over into the button action.
            if (!GameState.altMode) {
                if (touchColumn == 1 && touchRow == 4) {
                    resetFlags();
                    handleKey(-3);
                }
                if (touchColumn == 5 && touchRow == 4) {
                    resetFlags();
                    handleKey(-4);
                }
                if (touchColumn == 5 && touchRow == 3) {
                    resetFlags();
                    handleKey(-1);
                }
                if (touchColumn == 1 && touchRow == 3) {
                    resetFlags();
                    handleKey(-2);
                }
                if (touchColumn == 4 && touchRow == 4) {
                    resetFlags();
                    handleKey(-5);
                }
                if (touchColumn == 3 && touchRow == 4) {
                    resetFlags();
                    handleKey(93);
                }
            } else {
                if (touchColumn == 5 && touchRow == 3 || touchColumn == 5 && touchRow == 4) {
                    resetFlags();
                    handleKey(-5);
                }
                if (touchColumn == 1 && touchRow == 4) {
                    resetFlags();
                    handleKey(92);
                    Game.offset = -2000.0f;
                    startMessage(GameState.tiltCalibratedMessage, 3000L);
                }
                if (touchColumn == 4 && touchRow == 4) {
                    resetFlags();
                    handleKey(93);
                }
            }

            if (GameState.extendedHud) {
                if (touchColumn == 2 && touchRow == 2) {
                    resetFlags();
                    handleKey(94);
                    if (repairOn) {
                        repairOn = false;
                        setIntData(GameState.repairTitle, GameState.offText, GameState.powerUpPanelText, 3000L);
                    } else if (GameState.adClickPoints < 10) {
                        repairOn = false;
                        setIntData(GameState.repairTitle, GameState.notAvailableText, GameState.needsTenPointsText, 3000L);
                    } else {
                        repairOn = true;
                        setIntData(GameState.repairTitle, GameState.onText, GameState.powerUpPanelText, 3000L);
                    }
                }

                if (touchColumn == 2 && touchRow == 3) {
                    resetFlags();
                    handleKey(95);
                    if (armourOn) {
                        armourOn = false;
                        setIntData(GameState.armourTitle, GameState.offText, GameState.powerUpPanelText, 3000L);
                    } else if (GameState.adClickPoints < 25) {
                        armourOn = false;
                        setIntData(GameState.armourTitle, GameState.notAvailableText, GameState.needsTwentyFivePointsText, 3000L);
                    } else {
                        armourOn = true;
                        setIntData(GameState.armourTitle, GameState.onText, GameState.powerUpPanelText, 3000L);
                    }
                }

                if (touchColumn == 4 && touchRow == 2) {
                    resetFlags();
                    handleKey(96);
                    // This toggle has no streak requirement.
                    if (steeringBoostOn) {
                        steeringBoostOn = false;
                        setIntData(
                                GameState.altMode ? GameState.tiltBoostTitle : GameState.steeringBoostTitle,
                                GameState.offText,
                                GameState.powerUpPanelText,
                                3000L
                        );
                    } else {
                        steeringBoostOn = true;
                        setIntData(
                                GameState.altMode ? GameState.tiltBoostTitle : GameState.steeringBoostTitle,
                                GameState.onText,
                                GameState.powerUpPanelText,
                                3000L
                        );
                    }
                }

                if (touchColumn == 4 && touchRow == 3) {
                    resetFlags();
                    handleKey(97);
                    if (powerUpFourOn) {
                        powerUpFourOn = false;
                        setIntData(GameState.powerUpFourTitle, GameState.offText, GameState.powerUpPanelText, 3000L);
                        // Turning this off starts a 60000 ms cooldown. While pauseCooldownMs is
                        // above 0 it cannot be turned back on.
                        pauseCooldownMs = 60000L;
                    } else if (pauseCooldownMs > 0L) {
                        powerUpFourOn = false;
                        setIntData(GameState.powerUpFourTitle, GameState.notAvailableText, GameState.powerUpPanelText, 3000L);
                    } else if (GameState.adClickPoints < 50) {
                        powerUpFourOn = false;
                        setIntData(GameState.powerUpFourTitle, GameState.notAvailableText, GameState.needsFiftyPointsText, 3000L);
                    } else if (player.partner != null) {
                        // It is also refused while the player's partner is a type 56 marker like
                        // the ones triggerSkid spawns.
                        if (player.partner.type == 56) {
                            setIntData(GameState.powerUpFourTitle, GameState.notAvailableText, GameState.powerUpPanelText, 3000L);
                        } else {
                            powerUpFourOn = true;
                            setIntData(GameState.powerUpFourTitle, GameState.onText, GameState.powerUpPanelText, 3000L);
                        }
                    } else {
                        powerUpFourOn = true;
                        setIntData(GameState.powerUpFourTitle, GameState.onText, GameState.powerUpPanelText, 3000L);
                    }
                }
            }

            if (touchColumn == 2 && touchRow == 4) {
                resetFlags();
                handleKey(91);

                GameState.altMode = !GameState.altMode;
                if (GameState.altMode)
                    startMessage(GameState.tiltOnMessage, 3000L);
                else
                    startMessage(GameState.tiltOffMessage, 3000L);
            }

            // The top-right cell is ignored after a crash or in the end phase.
            if (touchColumn == 5 && touchRow == 1 && !blendingToFollowCam && !blendingToLookAhead) {
                resetFlags();
                handleKey(90);

                // Switching the light off arms a 10000 count on statsOverlayMs; switching it on
                // disarms it.
                if(GameState.lightOn) {
                    statsOverlayShown=true;
                    statsOverlayMs=10000L;
                    GameState.lightOn=false;
                }
                else {
                    statsOverlayShown=false;
                    GameState.lightOn=true;
                }
            }
            if(touchColumn == 1 && touchRow == 1) {
                resetFlags();
                handleKey(-6);
            }
        }

        if (touchAction == 1) {
            resetFlags();
            pitchReleased = true;
            bankReleased = true;
        }

        // Touch fields are cleared so each touch acts only once.
        touchAction = 0;
        touchX = 0;
        touchY = 0;
        tapX = 0;
        tapY = 0;
        tapKind = 0;

        // Key steering
        if (!GameState.altMode) {
            if(GameState.keyCeilingInput) {

                player.pitchLimit=player.climbLimit;
                // The steering limit is never below 10.
                if(player.pitchLimit<10.0f)
                    player.pitchLimit=10.0f;
                // This is an exact float match against 4.41, so only a height of exactly that
                // value gets the slower rate.
                if(player.position.y==4.41f) {
                    // The step scales with 1 - pitchRamp, so with the starting pitchRamp of 1.0
                    // this turns by 0.
                    player.rotation.x-=0.8f*(1.0f-pitchRamp);
                    if(player.rotation.x<-player.pitchLimit)
                        player.rotation.x=-player.pitchLimit;
                }
                else {
                    player.rotation.x-=2.0f*(1.0f-pitchRamp);
                    if(player.rotation.x< -player.pitchLimit)
                        player.rotation.x= -player.pitchLimit;
                }

                if (player.rotation.x > -player.pitchLimit) {
                    climbLevel += 0.05f;
                    if (climbLevel > 1.0f)
                        climbLevel = 1.00f;
                } else
                    climbLevel *= 0.98f;
                pitchReleased = false;
                if(player.position.y>=4.41f) {
                    triggerSkid();
                }
                if(player.partner!=null) {
                    if(player.position.y>=4.41f && player.radius<player.halfWidth)
                        player.mass=player.halfWidth;
                }
            }
            if(GameState.keyFloorInput) {

                player.pitchLimit=player.diveLimit;
                if(player.pitchLimit<10.0f)
                    player.pitchLimit=10.0f;
                if(player.position.y==0.98f) {
                    player.rotation.x+=0.5f*(1.0f-pitchRamp);
                    if(player.rotation.x>player.pitchLimit)
                        player.rotation.x=player.pitchLimit;
                }
                else {
                    player.rotation.x+=2.0f*(1.0f-pitchRamp);
                    if(player.rotation.x>player.pitchLimit)
                        player.rotation.x=player.pitchLimit;
                }

                if (player.rotation.x < player.pitchLimit) {
                    if (climbLevel > 0.0f) {
                        climbLevel -= 0.05f;
                        if (climbLevel < -0.5f)
                            climbLevel = -0.50f;
                    } else {
                        climbLevel -= 0.01f;
                        if (climbLevel < -0.3f)
                            climbLevel = -0.30f;
                    }
                } else
                    climbLevel *= 0.98f;
                pitchReleased = false;
            }
            if(GameState.rotateLeft) {

                // With the starting yawRamp of 1.0 the yaw step is 0; at 0.5 it is 1.5
                // degrees per call.
                player.rotation.y += 3.0f*(1.0f-yawRamp);
                if ((player.rotation.y > 360))
                    player.rotation.y -= 360;
                if (player.rotation.z > 0.0f)
                    player.rotation.z = player.rotation.z * 0.9f;

                if (player.rotation.z > -player.maxBank)
                    player.rotation.z -= 1.0f;
                bankReleased=false;
            }
            if(GameState.rotateRight) {

                player.rotation.y -= 3.0f*(1.0f-yawRamp);
                if ((player.rotation.y < -360))
                    player.rotation.y += 360;
                if (player.rotation.z < 0.0f)
                    player.rotation.z = player.rotation.z * 0.9f;

                if (player.rotation.z < player.maxBank)
                    player.rotation.z += 1.0f;
                bankReleased=false;
            }
        }

        // shotGapFrames counts down every call. It is set to 8 on each shot, so it drops below 0 nine
        // calls after the last shot of a burst.
        shotGapFrames--;

        // Fire in bursts of eight shots.
        if(GameState.firing && gunMode && burstShotsFired>=8 && shotGapFrames<0 && player.shape==2) {
            burstShotsFired=0;
            burstShotsQueued=0;
        }
        if(!GameState.firing && gunMode && burstShotsFired>=8 && shotGapFrames<0 && player.shape==2) {
            burstShotsFired=0;
            burstShotsQueued=0;
        }
        // A burst can start only once burstShotsFired is back at 0. It queues eight shots in burstShotsQueued, and
        // burstSoundPending allows one sound for the burst.
        if (GameState.firing && gunMode && burstShotsFired==0 && player.shape == 2) {
            burstShotsFired = 0;
            burstShotsQueued = 8;
            burstSoundPending=true;
        }
        // Each shot waits for player.ticks to reach 0 and sets it to 2, which spaces the shots.
        if(burstShotsQueued>0 && gunMode && player.shape==2 && player.ticks==0) {
            burstShotsQueued--;
            burstShotsFired++;
            shotGapFrames=8;

            endPowerUpFour();

            // Alternate between the left and right gun.
            if(player.ready)
                scratchVecA=GameState.add(player.position, GameState.scale(player.rightAxis, -0.39f));
            else
                scratchVecA=GameState.add(player.position, GameState.scale(player.rightAxis, 0.39f));
            // The muzzle point sits radius units ahead along forward, and 0.39 to the left or
            // right by the ready flag, which flips every shot.
            scratchVecA.x+=player.forward.x*player.radius;
            scratchVecA.y+=player.forward.y*player.radius;
            scratchVecA.z+=player.forward.z*player.radius;
            player.ready=!player.ready;
            player.ticks=2;
            if(gunMode) {
                // Difficulty 0 fires type 50 and any other level fires type 51.
                if(cameraMode==0)
                    bullets.addElement(new DisplayObject(scratchVecA, player.forwardAxis, player.rotation, (byte) 50));
                else {
                    bullets.addElement(new DisplayObject(scratchVecA, player.forwardAxis, player.rotation, (byte) 51));
                }

                // Muzzle flash
                scratchVecA=GameState.add(scratchVecA, GameState.scale(player.forwardAxis, 0.53f));
                activeObject=new DisplayObject(scratchVecA, (byte) 74);
                activeObject.modelScale.set(0.79f, 0.79f, 1.0f);
                activeObject.scale.set(activeObject.modelScale);
                activeObject.scaleSecondary.set(activeObject.scale);
                activeObject.scaleTertiary.set(activeObject.scale);
                activeObjects.addElement(activeObject);

                if(burstSoundPending) {
                    // Only the first shot of a burst plays a sound, and bursts alternate between
                    // sounds 0 and 1. With soundIndex starting at -1, the first burst uses sound
                    // 1.
                    if (soundIndex == 0) {
                        sounds[0].start();
                        soundIndex = 1;
                    } else {
                        sounds[1].start();
                        soundIndex = 0;
                    }
                }
                burstSoundPending = false;
                // The limit is raised by bonusPoints percent and truncated. For example, a
                // baseShotDamage of 200 with 25 bonus points gives 250.
                shotDamage = baseShotDamage+(int)(baseShotDamage*(bonusPoints/100.0f));
            }
            else {
                player.ticks=30;
                newSpawnA=new DisplayObject(scratchVecA, player.forwardAxis, player.rotation, (byte) 50);
                cursorObject=new DisplayObject(scratchVecA, (byte) 56, newSpawnA, (byte) 0);
                newSpawnA.partner=cursorObject;
                cursorObject.partner=newSpawnA;
                bullets.addElement(newSpawnA);
                activeObjects.addElement(cursorObject);
            }
        }
        if(!skidding) {

            // After a skid ends, the switch to track 1 and sound 23 happens once, then skidSoundOn
            // is cleared.
            if(skidSoundOn && musicTrack!=1) {
                musicTrack = 1;
                playTrackTwo();

                silenceSkidSound();
                sounds[23].start();

            }
            skidSoundOn=false;
        }
    }

    /**
     * This does nothing unless GameState.screenMode is 6, so outside that phase buttons leave held
     * inputs set.
     */
    public static void resetFlags() {
        if(GameState.screenMode!=6)
            return;

        GameState.keyCeilingInput = false;
        GameState.keyFloorInput = false;
        GameState.rotateLeft = false;
        GameState.rotateRight = false;
        GameState.firing = false;
        GameState.key90 = false;
        GameState.key91 = false;
        GameState.key92 = false;
        GameState.key93 = false;
        GameState.key94 = false;
        GameState.key95 = false;
        GameState.key96 = false;
        GameState.key97 = false;
        GameState.lookUp = false;
        GameState.lookDown = false;
        GameState.zoomIn = false;
        GameState.zoomOut = false;
        GameState.tiltLeft = false;
        GameState.tiltRight = false;
        GameState.freezeInput = false;
        GameState.debugMode = false;

        // Every object in hudObjects gets targetOpacity 0.3, not just the player.
        Iterator playerObjects = hudObjects.iterator();

        while (playerObjects.hasNext()) {
            DisplayObject object = (DisplayObject) playerObjects.next();

            object.targetOpacity = 0.3f;
        }
    }

  private static DisplayObject spawnA;
  private static DisplayObject spawnB;
  private static DisplayObject enemy;
  private static Vector3 direction = new Vector3(0.0f, 0.0f, 1.0f);
  private Vector3 explosionPoint;
  private int sideStep;
  private float turnRate;
  private float turnValue;
  public float averageSpareMs;
  private int lastSound = -1;
  private int lastSoundIndex = -1;
  private int lastHitIndex = -1;
  private boolean fillingGrid = false;
  private float maxCandidateDist;
  private float farDist;
  private int cacheCount;

  // Moves, steers and fires every enemy, then removes the ones flagged for removal.
  private void updateEnemies() {
    // The count is taken once. This pass only flags enemies and never removes any, so indices stay
    // stable. Flagged enemies are removed in the second pass below.
    int size = actors.size();
    for (int i1 = 0; i1 < size; i1++) {

      enemy = (DisplayObject) actors.elementAt(i1);
      switch (enemy.type) {
        case 1:
          // Flight states: 1 climbs until above 2.205, 2 chases the player, 3 picks a waypoint in
          // a single frame and hands over to 4, 4 flies to that waypoint, and 6 is downed. Leaving
          // the map bounds in any state but 6 switches to 6.
          switch (enemy.shape) {
            case 1:
              // In this method steerTarget is the point the enemy steers toward.
              enemy.steerTarget.set(player.position);
              enemy.forward.set(0.0f, 0.0f, 0.0f);
              if ((enemy.position.x < LevelMap.leftBound) || (enemy.position.x > LevelMap.rightBound) || (enemy.position.z < LevelMap.bottomBound)
                  || (enemy.position.z > LevelMap.topBound)) {
                if (enemy.shape == 1) {
                  enemy.renderable = false;
                  enemy.updated = true;
                  if (enemy.partner != null) {
                    enemy.partner.bounced = true;
                  }
                }
              }
              // Inside cullRange the enemy climbs straight up at speed 0.2.
              if (GameState.distance(enemy.position, eyePosition) < cullRange) {
                enemy.forward.set(0.0f, 1.0f, 0.0f);
                enemy.radius = 0.2f;

                if (enemy.partner == null) {
                  // The offset is in the enemy's own axes: point = position + right*x + up*y +
                  // forward*z. For example, offset (0, 0, -1) places the point one unit behind.
                  scratchVecA = GameState.add(enemy.position, GameState.scale(enemy.rightAxis, enemy.offset.x));
                  scratchVecA = GameState.add(scratchVecA, GameState.scale(enemy.upAxis, enemy.offset.y));
                  scratchVecA = GameState.add(scratchVecA, GameState.scale(enemy.forwardAxis, enemy.offset.z));
                  activeObjects.addElement(new DisplayObject(scratchVecA, (byte) 58, enemy));
                }
              }

              // 2.205 is also the height of every waypoint picked in state 3, so the chase starts
              // at cruise height.
              if (enemy.position.y > 2.205f) {
                enemy.shape = 2;
                if (enemy.partner != null) {
                  enemy.partner.bounced = true;
                }
              }
              break;
            case 2:
              enemy.steerTarget.set(player.position);

              // Speed eases toward the player's speed by 0.005 per frame. It aims 0.05 slower when
              // the two head opposite ways and are more than 12 apart, otherwise 0.05 faster. With
              // player radius 0.3 the target is 0.35, which takes 30 frames to reach from 0.2.
              turnValue = GameState.dot(player.forwardAxis, enemy.forwardAxis);
              if ((turnValue < 0.0f) && (GameState.distance(enemy.position, player.position) > 12.0f)) {
                // Both checks can run in one frame, so the speed hovers within 0.005 of the target
                // rather than landing on it.
                if (enemy.radius > (player.radius - 0.05f)) {
                  enemy.radius -= 0.005f;
                }
                if (enemy.radius < (player.radius - 0.05f)) {
                  enemy.radius += 0.005f;
                }
                if (enemy.radius < 0.05f) {
                  enemy.radius = 0.05f;
                }
              } else {
                if (enemy.radius > (player.radius + 0.05f)) {
                  enemy.radius -= 0.005f;
                }
                if (enemy.radius < (player.radius + 0.05f)) {
                  enemy.radius += 0.005f;
                }
                if (enemy.radius < 0.1f) {
                  enemy.radius = 0.1f;
                }
              }
              break;
            case 3:
              // pick a new waypoint beside or ahead of/behind the player
              sideStep = 35;

              // The waypoint lies 35 to 39 units from the player along one axis and 0 to 4 along
              // the other, at height 2.205. The axis is a coin flip. The sign along it comes from
              // mapRow or mapColumn, and nextInt(100) > 50 chooses between the other offsets 49
              // times in 100.
              if (GameState.random.nextInt(2) == 0) {
                if (mapRow > LevelMap.tileMap.length) {
                  if (GameState.random.nextInt(100) > 50) {
                    enemy.steerTarget.set((player.position.x - GameState.random.nextInt(5)), 2.205f,
                        (player.position.z + sideStep + GameState.random.nextInt(5)));
                  } else {
                    enemy.steerTarget.set((player.position.x + GameState.random.nextInt(5)), 2.205f,
                        (player.position.z + sideStep + GameState.random.nextInt(5)));
                  }

                } else {
                  if (GameState.random.nextInt(100) > 50) {
                    enemy.steerTarget.set((player.position.x - GameState.random.nextInt(5)), 2.205f,
                        (player.position.z - sideStep - GameState.random.nextInt(5)));
                  } else {
                    enemy.steerTarget.set((player.position.x + GameState.random.nextInt(5)), 2.205f,
                        (player.position.z - sideStep - GameState.random.nextInt(5)));
                  }

                }
              } else {
                if (mapColumn > 3) {
                  if (GameState.random.nextInt(100) > 50) {
                    enemy.steerTarget.set((player.position.x + sideStep + GameState.random.nextInt(5)), 2.205f,
                        (player.position.z - GameState.random.nextInt(5)));
                  } else {
                    enemy.steerTarget.set((player.position.x + sideStep + GameState.random.nextInt(5)), 2.205f,
                        (player.position.z + GameState.random.nextInt(5)));
                  }

                } else {
                  if (GameState.random.nextInt(100) > 50) {
                    enemy.steerTarget.set((player.position.x - sideStep - GameState.random.nextInt(5)), 2.205f,
                        (player.position.z - GameState.random.nextInt(5)));
                  } else {
                    enemy.steerTarget.set((player.position.x - sideStep - GameState.random.nextInt(5)), 2.205f,
                        (player.position.z + GameState.random.nextInt(5)));
                  }

                }
              }

              // State 3 lasts one frame. The waypoint is now fixed, and state 4 flies to it.
              enemy.shape = 4;
              break;
            case 4:
              // Unlike state 2 there is no floor here. The speed tracks the player's radius plus
              // 0.1.
              if (enemy.radius > (player.radius + 0.1f)) {
                enemy.radius -= 0.005f;
              }
              if (enemy.radius < (player.radius + 0.1f)) {
                enemy.radius += 0.005f;
              }

              if (enemy.partner == null) {
                scratchVecA = GameState.add(enemy.position, GameState.scale(enemy.rightAxis, enemy.offset.x));
                scratchVecA = GameState.add(scratchVecA, GameState.scale(enemy.upAxis, enemy.offset.y));
                scratchVecA = GameState.add(scratchVecA, GameState.scale(enemy.forwardAxis, enemy.offset.z));
                activeObjects.addElement(new DisplayObject(scratchVecA, (byte) 58, enemy));
              }
              break;
            case 6:
              // Falling: the wreck drops straight down at its current speed while spinning.
              // modelScale and scale get the same values, and it stops colliding.
              if (enemy.position.y > 0.1f) {
                enemy.forward.set(0.0f, -1.0f, 0.0f);
                enemy.rotation.y += enemy.turnDirection;
                enemy.rotation.z += enemy.turnDirection;
                enemy.modelScale.set(0.69f, 0.69f, 0.48f);
                enemy.scale.set(enemy.modelScale);
                enemy.collidable = false;
                enemy.offset.set(0.0f, 0.0f, 0.0f);
              }
              // Landing clamps y to 0.1 and releases the partner. It leaves an explosion at height
              // 0.35 and a decal kept in parent, so the decal is flagged when this wreck goes.
              if (enemy.position.y < 0.1f) {
                enemy.forward.set(0.0f, 0.0f, 0.0f);
                enemy.rotation.x = GameState.random.nextInt(5);
                enemy.rotation.z = GameState.random.nextInt(30) - 15.0f;
                enemy.position.y = 0.1f;
                if (enemy.partner != null) {
                  enemy.partner.updated = true;
                  enemy.partner = null;
                }

                explosionPoint.set(enemy.position);
                explosionPoint.y = 0.35f;
                activeObjects.addElement(new DisplayObject(explosionPoint, (byte) 78));

                enemy.parent = new DisplayObject(explosionPoint, (byte) 73);
                activeList.addElement(enemy.parent);
              }

              // forward.y is zeroed on landing, so from then on this runs every frame in which the
              // wreck has no partner.
              if ((enemy.forward.y == 0.0f) && (enemy.partner == null)) {
                activeObjects.addElement(new DisplayObject(enemy.position, (byte) 66, enemy));
              }
              break;
            default:
              break;
          }

          if (enemy.shape != 6) {

            turnValue = GameState.dot(player.forwardAxis, enemy.forwardAxis);

            turnValue = 8.0f;

            // The arrival radius is fixed at 8. State 2 then picks a waypoint. State 4 picks
            // another one if the player is within 15, and otherwise resumes the chase.
            if (GameState.distance(enemy.position, enemy.steerTarget) < turnValue) {
              if (enemy.shape == 2) {
                enemy.shape = 3;
              }
              if (enemy.shape == 4) {
                if (GameState.distance(enemy.position, player.position) < 15.0f) {
                  enemy.shape = 3;
                } else {
                  enemy.shape = 2;
                  enemy.steerTarget.set(player.position);
                }

              }
            }
            // Straying more than 35 from the player ends a waypoint leg. State 2 re-aims at the
            // player every frame.
            if ((GameState.distance(enemy.position, player.position) > 35.0f) && (enemy.shape == 4)) {
              enemy.shape = 2;
            }

            enemy.applyModelMatrix(glContext);

            // steer towards the target: turn faster when far off course
            direction.set(GameState.normalize(GameState.difference(enemy.steerTarget, enemy.position)));
            turnValue = GameState.dot(direction, enemy.forwardAxis);
            // 0.93 is about 21.6 degrees off course. Because the absolute value is taken, a target
            // almost straight behind also gets the slow 1-degree turn.
            if (Math.abs(turnValue) < 0.93f) {
              turnRate = 8.0f;
            } else {
              turnRate = 1.0f;
            }
            direction.set(GameState.normalize(GameState.difference(enemy.steerTarget, enemy.position)));
            turnValue = GameState.dot(direction, enemy.rightAxis);
            // A target on the right side turns with negative yaw. sideStep keeps the turn's sign
            // for banking below.
            if (turnValue > 0) {
              turnValue = -1.0f * turnRate;

              sideStep = 1;
            } else {
              turnValue = turnRate;

              sideStep = -1;
            }

            enemy.rotation.y = enemy.rotation.y + turnValue;
            // Keeps yaw within -360..360 after each step of at most 8 degrees.
            if (enemy.rotation.y > 360.0f) {
              enemy.rotation.y -= 360.0f;
            }
            if (enemy.rotation.y < -360.0f) {
              enemy.rotation.y += 360.0f;
            }
            if (enemy.shape != 1) {
              // Only the fast 8-degree turns add bank, and bank decays by 0.89 every frame. A
              // sustained fast turn levels out near 8 * 0.89 / 0.11, about 64.7 degrees.
              if (Math.abs(turnValue) > 1) {
                enemy.rotation.z += sideStep * 8.0f;
              }
              enemy.rotation.z *= 0.89f;
            }

            if (enemy.shape != 1) {
              // Pitch moves 1 degree per frame toward the target and is clamped to ±15. Below
              // height 2 it is forced to -1 whatever the target.
              turnValue = GameState.dot(direction, enemy.upAxis);
              if (turnValue < 0) {
                turnValue = 1.0f;
              } else {
                turnValue = -1.0f;
              }
              if (enemy.position.y < 2f) {
                if (enemy.shape != 1) {
                  turnValue = -1.0f;
                }
              }
              enemy.rotation.x = enemy.rotation.x + turnValue;
              if (enemy.rotation.x > 15) {
                enemy.rotation.x = 15;
              }
              if (enemy.rotation.x < -15) {
                enemy.rotation.x = -15;
              }
            }
          }

          enemy.applyModelMatrix(glContext);

          dotProduct = GameState.dot(direction, enemy.forwardAxis);
          // Only chasing fighters fire, and only within about 25.8 degrees (dot 0.9).
          // ticks counts down only while this holds.
          if ((dotProduct > 0.9f) && (enemy.shape == 2) && (!statsOverlayShown)) {
            if (enemy.ticks > 0) {
              enemy.ticks--;
            }
            // frame counts the shots in a burst. The shot that reaches burstLength jumps frame to
            // burstCooldown, which then drops by 1 each frame until it equals burstLength and is
            // reset to 0. burstCooldown must exceed burstLength. The defaults give 15 shots, one
            // every 2 frames, then a pause of about 45 frames.
            if ((enemy.ticks == 0) && (enemy.frame < burstLength)) {
              enemy.frame++;
              if (enemy.frame == burstLength) {
                enemy.frame = burstCooldown;
              }
              // Weapon type 5 fires a linked pair: the shot goes to enemyShots and its partner to
              // activeObjects, followed by a 20-frame wait.
              if (enemy.group == 5) {

                spawnA = new DisplayObject(enemy.position, enemy.forwardAxis, enemy.rotation, (byte) 53);
                spawnB = new DisplayObject(enemy.position, enemy.forwardAxis, enemy.rotation, (byte) 56);

                spawnA.partner = spawnB;
                spawnB.partner = spawnA;
                enemyShots.addElement(spawnA);
                activeObjects.addElement(spawnB);
                enemy.ticks = 20;

              } else {
                // alternate between the left and right gun
                if (enemy.ready) {
                  // The muzzle sits 0.25 to one side of centre and 1 unit ahead.
                  scratchVecA =
                      GameState.add(enemy.position, GameState.scale(enemy.rightAxis, -0.25f));
                  scratchVecA =
                      GameState.add(scratchVecA, GameState.scale(enemy.forwardAxis, 1.0f));
                } else {
                  scratchVecA =
                      GameState.add(enemy.position, GameState.scale(enemy.rightAxis, 0.25f));
                  scratchVecA =
                      GameState.add(scratchVecA, GameState.scale(enemy.forwardAxis, 1.0f));
                }
                enemy.ready = !enemy.ready;
                enemy.ticks = 2;
                enemyShots.addElement(new DisplayObject(scratchVecA, enemy.forwardAxis, enemy.rotation,
                    (byte) 53));
                activeObjects.addElement(new DisplayObject(scratchVecA, (byte) 74));
                playFighterShot();
              }

            }
          }

          if (enemy.frame > burstLength) {
            enemy.frame--;
          }
          if (enemy.frame == burstLength) {
            enemy.frame = 0;
          }

          // Velocity keeps 25% of last frame's direction and takes 75% of the current heading.
          // After a turn the old direction fades as 0.25, 0.0625 and so on.
          if ((enemy.shape == 2) || (enemy.shape == 4) || (enemy.shape == 3)) {
            enemy.forward.x = ((enemy.forward.x * 0.25f) + (enemy.forwardAxis.x * 0.75f));
            enemy.forward.y = ((enemy.forward.y * 0.25f) + (enemy.forwardAxis.y * 0.75f));
            enemy.forward.z = ((enemy.forward.z * 0.25f) + (enemy.forwardAxis.z * 0.75f));
          }

          // radius serves as the distance moved per frame along forward.
          enemy.position.x += (enemy.forward.x * enemy.radius);
          enemy.position.y += (enemy.forward.y * enemy.radius);
          enemy.position.z += (enemy.forward.z * enemy.radius);
          distance = GameState.length(tmpVec = GameState.difference(enemy.position, eyePosition));
          // Past twice cullRange the enemy is flagged along with its partner and parent, so
          // attachments go with it.
          if (distance > (cullRange * 2)) {
            enemy.renderable = false;
            enemy.updated = true;
            if (enemy.partner != null) {
              enemy.partner.updated = true;
            }
            if (enemy.parent != null) {
              enemy.parent.updated = true;
            }
          }

          if (enemy.shape == 6) {

            // With more than one fighter left and averageSpareMs negative, a wreck behind the camera
            // and more than 6 away is dropped early.
            if ((fighterCount > 1) && (averageSpareMs < 0)) {
              GameState.normalize(tmpVec);
              dotProduct = GameState.dot(tmpVec, viewDir);
              if ((dotProduct < 0) && (distance > 6)) {
                enemy.renderable = false;
                enemy.updated = true;
                if (enemy.partner != null) {
                  enemy.partner.updated = true;
                }
                if (enemy.parent != null) {
                  enemy.parent.updated = true;
                }
              }
            }

            if (distance > cullRange) {
              enemy.renderable = false;
              enemy.updated = true;
              if (enemy.partner != null) {
                enemy.partner.updated = true;
              }
              if (enemy.parent != null) {
                enemy.parent.updated = true;
              }
            }
          }

          // Leaving the map while in flight counts as being shot down. fighterCount drops here and
          // the state becomes 6, so the removal pass, which only counts enemies not in state 6,
          // does not count this one again.
          if ((enemy.position.x < LevelMap.leftBound) || (enemy.position.x > LevelMap.rightBound)
              || (enemy.position.z < LevelMap.bottomBound)
              || (enemy.position.z > LevelMap.topBound)) {

            if (enemy.shape != 6) {
              if (enemy.partner != null) {
                enemy.partner.updated = true;
              }
              if (enemy.parent != null) {
                enemy.parent.updated = true;
              }

              spawnB = new DisplayObject(enemy.position, (byte) 78);
              activeObjects.addElement(spawnB);
              enemy.shape = 6;
              fighterCount--;

              if ((GameState.random.nextInt(2) == 0)) {
                activeObjects.addElement(new DisplayObject(enemy.position, (byte) 62, enemy));
                enemy.radius = 0.1f;
              } else {
                activeObjects.addElement(new DisplayObject(enemy.position, (byte) 58, enemy));
                enemy.radius = 0.1f;
              }
            }
          }

          // Dropping below ground while not downed removes the enemy at once, with an explosion, a
          // decal and an effect given hitCount -20. The new decal replaces parent after the old
          // parent was flagged, so the decal itself is not flagged.
          if ((enemy.position.y < 0.0f) && (enemy.shape != 6)) {

            if (enemy.partner != null) {
              enemy.partner.updated = true;
            }
            if (enemy.parent != null) {
              enemy.parent.updated = true;
            }

            enemy.renderable = false;
            enemy.updated = true;

            activeObjects.addElement(new DisplayObject(enemy.position, (byte) 78));
            enemy.parent = new DisplayObject(enemy.position, (byte) 73);
            activeList.addElement(enemy.parent);
            spawnB = new DisplayObject(enemy.position, (byte) 66);
            spawnB.hitCount = -20;
            activeObjects.addElement(spawnB);
          }

          // Hidden outside a cone of about 45.6 degrees around the view direction (dot 0.7),
          // unless closer than half of halfHeight.
          if (!enemy.updated) {
            distance = GameState.length(tmpVec = GameState.difference(enemy.position, eyePosition));
            GameState.normalize(tmpVec);
            dotProduct = GameState.dot(tmpVec, viewDir);
            if ((dotProduct < 0.7f) && (distance > (enemy.halfHeight / 2.0f))) {
              enemy.renderable = false;
            } else {
              enemy.renderable = true;
            }

            if (enemy.shape == 6) {
              if (enemy.renderable) {
                // About one frame in 800, a visible wreck gets an extra explosion, but only while
                // averageSpareMs is positive.
                if ((GameState.random.nextInt(800) == 190) && (averageSpareMs > 0)) {
                  activeObjects.addElement(new DisplayObject(enemy.position, (byte) 78));
                }
              }
            }

          }
          break;

        case 2:
        case 103:
          if (enemy.shape != 6) {
            // Within 10, the enemy moves at the player's speed but never rises above the player's
            // height. Otherwise it backs off at 0.025 per frame and stays no lower than 0.5.
            if ((GameState.distance(enemy.position, player.position) < 10) && (!statsOverlayShown)) {

              enemy.radius = player.radius;

              enemy.position.x += (enemy.forward.x * enemy.radius);
              enemy.position.y += (enemy.forward.y * enemy.radius);
              enemy.position.z += (enemy.forward.z * enemy.radius);

              if (enemy.position.y > player.position.y) {
                enemy.position.y = player.position.y;
              }

              if (enemy.partner == null) {
                if (enemy.position.y < 2) {
                  activeObjects.addElement(new DisplayObject(enemy.position, (byte) 58, enemy));
                }
              }
            } else {
              enemy.radius = -0.025f;

              enemy.position.x += (enemy.forward.x * enemy.radius);
              enemy.position.y += (enemy.forward.y * enemy.radius);
              enemy.position.z += (enemy.forward.z * enemy.radius);
              if (enemy.position.y < 0.5f) {
                enemy.position.y = 0.5f;
              }
            }
          }

          if (GameState.distance(enemy.position, eyePosition) > cullRange) {
            enemy.renderable = false;
            enemy.updated = true;
            if (enemy.partner != null) {
              enemy.partner.bounced = true;
            }
            if (enemy.parent != null) {
              enemy.parent.updated = true;
            }
          }

          if (enemy.shape == 6) {
            if (enemy.rotation.x < 15) {
              enemy.rotation.x += 1;
            }
            if (enemy.rotation.z < 15) {
              enemy.rotation.z += 1;
            }
            if (enemy.position.y > 0.25f) {
              enemy.position.y -= 0.05f;
            } else {
              enemy.position.y = 0.25f;
            }
            // The window is 0.06 wide and the sink step is 0.05, so the explosion fires on one or
            // two frames of the descent.
            if ((enemy.position.y > 0.32f) && (enemy.position.y < 0.38f)) {
              if (enemy.radius > 0) {
                activeObjects.addElement(new DisplayObject(enemy.position, (byte) 78));
              }
            }
            enemy.modelScale.set(0.69f, 0.69f, 0.69f);
            enemy.scale.set(enemy.modelScale);
            enemy.collidable = false;
          }

          if (!enemy.updated) {
            distance = GameState.length(tmpVec = GameState.difference(enemy.position, eyePosition));
            GameState.normalize(tmpVec);
            dotProduct = GameState.dot(tmpVec, viewDir);
            if ((dotProduct < 0.39f) && (distance > (enemy.halfHeight / 2.0f))) {
              enemy.renderable = false;
            } else {
              enemy.renderable = true;
            }

            if (enemy.shape == 6) {
              if (enemy.renderable) {
                if ((enemy.partner == null) && (enemy.position.y < 0.5f)) {
                  activeObjects.addElement(new DisplayObject(enemy.position, (byte) 66, enemy));
                }
                if ((GameState.random.nextInt(800) == 190) && (averageSpareMs > 0)) {
                  activeObjects.addElement(new DisplayObject(enemy.position, (byte) 78));
                }
              }
            }
          }
          break;

        case 3:
        case 4:
        case 5:
        case 104:
        case 105:
        case 106:
          // Once active, an emplacement stays active and keeps tracking even after the player
          // moves beyond 30.
          if ((GameState.distance(enemy.position, eyePosition) < 30.0f) || (player.radius > 0.25f) || (enemy.active)) {
            if (enemy.shape != 6) {
              enemy.applyModelMatrix(glContext);

              // Aims at GameState.lookAheadPoint as a target point.
              enemy.steerTarget.set(GameState.lookAheadPoint);
              enemy.active = true;

              direction.set(GameState.normalize(GameState.difference(enemy.steerTarget, enemy.position)));
              turnValue = GameState.dot(direction, enemy.forwardAxis);
              // 0.9 is about 25.8 degrees. Further off than that, the gun turns 10 degrees per
              // frame.
              if (Math.abs(turnValue) < 0.9f) {
                turnRate = 10.0f;
              } else {
                turnRate = 1.0f;
              }
              direction.set(GameState.normalize(GameState.difference(enemy.steerTarget, enemy.position)));
              turnValue = GameState.dot(direction, enemy.rightAxis);

              // while cooling down after a burst, the aim settles back
              if (enemy.frame > burstLength) {
                // During the pause after a burst, yaw and pitch shrink by 20% per frame, e.g. 40,
                // 32, 25.6.
                enemy.rotation.y *= 0.8f;
              } else {
                if (turnValue > 0) {
                  turnValue = -1.0f * turnRate;

                  sideStep = 1;
                } else {
                  turnValue = turnRate;

                  sideStep = -1;
                }

                enemy.rotation.y = enemy.rotation.y + turnValue;
                if (enemy.rotation.y > 360.0f) {
                  enemy.rotation.y -= 360.0f;
                }
                if (enemy.rotation.y < -360.0f) {
                  enemy.rotation.y += 360.0f;
                }
              }

              if (enemy.frame > burstLength) {
                enemy.rotation.x *= 0.8f;
              } else {
                turnValue = GameState.dot(direction, enemy.upAxis);
                if (turnValue < 0) {
                  turnValue = 1.0f;
                } else {
                  turnValue = -1.0f;
                }
                enemy.rotation.x = enemy.rotation.x + turnValue;
                if (enemy.rotation.x > 80) {
                  enemy.rotation.x = 80;
                }
                if (enemy.rotation.x < -80) {
                  enemy.rotation.x = -80;
                }
              }

              enemy.applyModelMatrix(glContext);

              dotProduct = GameState.dot(direction, enemy.forwardAxis);
              // Fires only within about 11.5 degrees (dot 0.98) and inside cullRange. Burst
              // counting is the same as for fighters, with the muzzle 1.32 ahead.
              if ((dotProduct > 0.98f) && (GameState.distance(enemy.position,
                  eyePosition) < cullRange) && (!statsOverlayShown)) {
                if (enemy.ticks > 0) {
                  enemy.ticks--;
                }
                if ((enemy.ticks == 0) && (enemy.frame < burstLength)) {
                  enemy.frame++;
                  if (enemy.frame == burstLength) {
                    enemy.frame = burstCooldown;
                  }
                  if (enemy.ready) {
                    scratchVecA = GameState.add(enemy.position, GameState.scale(enemy.rightAxis, -0.25f));
                    scratchVecA = GameState.add(scratchVecA, GameState.scale(enemy.forwardAxis, 1.32f));
                  } else {
                    scratchVecA = GameState.add(enemy.position, GameState.scale(enemy.rightAxis, 0.25f));
                    scratchVecA = GameState.add(scratchVecA, GameState.scale(enemy.forwardAxis, 1.32f));
                  }
                  enemy.ready = !enemy.ready;
                  enemy.ticks = 2;
                  enemyShots.addElement(new DisplayObject(scratchVecA, enemy.forwardAxis, enemy.rotation,
                          (byte) 53));
                  activeObjects.addElement(new DisplayObject(scratchVecA, (byte) 74));
                  playGunShot();
                }
              }
              if (enemy.frame > burstLength) {
                enemy.frame--;
              }
              if (enemy.frame == burstLength) {
                enemy.frame = 0;
              }
            }
          }
          if (enemy.shape == 6) {
            if (enemy.rotation.x < 15) {
              enemy.rotation.x += 1;
            }
            if (enemy.rotation.z < 15) {
              enemy.rotation.z += 1;
            }

            enemy.position.y = 0.25f;
            enemy.modelScale.set(0.69f, 0.69f, 0.69f);
            enemy.scale.set(enemy.modelScale);
            enemy.collidable = false;
          }

          if (GameState.distance(enemy.position, eyePosition) > cullRange) {
            enemy.renderable = false;
            enemy.updated = true;
            if (enemy.partner != null) {
              enemy.partner.bounced = true;
            }
            if (enemy.parent != null) {
              enemy.parent.updated = true;
            }
          }

          if (!enemy.updated) {
            distance = GameState.length(tmpVec = GameState.difference(enemy.position, eyePosition));
            GameState.normalize(tmpVec);
            dotProduct = GameState.dot(tmpVec, viewDir);
            if ((dotProduct < 0.39f) && (distance > (enemy.halfHeight / 2.0f))) {
              enemy.renderable = false;
            } else {
              enemy.renderable = true;
            }

            if (enemy.shape == 6) {
              if (enemy.renderable) {
                if ((enemy.partner == null) && (enemy.position.y < 0.5f)) {
                  activeObjects.addElement(new DisplayObject(enemy.position, (byte) 66, enemy));
                }
                if ((GameState.random.nextInt(800) == 190) && (averageSpareMs > 0)) {
                  activeObjects.addElement(new DisplayObject(enemy.position, (byte) 78));
                }
              }
            }
          }

          break;

        case 6:
        case 107:
          if (GameState.distance(enemy.position, eyePosition) > cullRange) {
            enemy.renderable = false;
            enemy.updated = true;
            if (enemy.partner != null) {
              enemy.partner.bounced = true;
            }
            if (enemy.parent != null) {
              enemy.parent.updated = true;
            }
          }

          if (enemy.shape == 6) {
            enemy.rotation.x = 5;
            enemy.rotation.z = 5;
            enemy.position.y = 0.25f;
            enemy.modelScale.set(0.89f, 0.89f, 0.89f);
            enemy.scale.set(enemy.modelScale);
            enemy.collidable = false;
          }

          if (!enemy.updated) {
            distance = GameState.length(tmpVec = GameState.difference(enemy.position, eyePosition));
            GameState.normalize(tmpVec);
            dotProduct = GameState.dot(tmpVec, viewDir);
            if ((dotProduct < 0.39f) && (distance > (enemy.halfHeight / 2.0f))) {
              enemy.renderable = false;
            } else {
              enemy.renderable = true;
            }

            if (enemy.shape == 6) {
              if (enemy.renderable) {
                if ((enemy.partner == null) && (enemy.position.y < 0.5f)) {
                  activeObjects.addElement(new DisplayObject(enemy.position, (byte) 66, enemy));
                }
                if ((GameState.random.nextInt(800) == 190) && (averageSpareMs > 0)) {
                  activeObjects.addElement(new DisplayObject(enemy.position, (byte) 78));
                }
              }
            }
          }
          break;
        case 7:
        case 108:
          if (enemy.shape == 6) {
            if (enemy.rotation.x < 60) {
              enemy.rotation.x += 1;
            }
            if (enemy.rotation.z < 15) {
              enemy.rotation.z += 1;
            }
            if (enemy.position.y > 0.75f) {
              enemy.position.y -= 0.05f;
            } else {
              enemy.position.y = 0.75f;
            }
            if ((enemy.position.y > 0.83f) && (enemy.position.y < 0.89f)) {
              activeObjects.addElement(new DisplayObject(enemy.position, (byte) 78));
            }
            enemy.modelScale.set(0.92f, 0.92f, 0.92f);
            enemy.scale.set(enemy.modelScale);
            enemy.collidable = false;
          }

          if (!enemy.updated) {
            distance = GameState.length(tmpVec = GameState.difference(enemy.position, eyePosition));
            GameState.normalize(tmpVec);
            dotProduct = GameState.dot(tmpVec, viewDir);
            if ((dotProduct < 0.39f) && (distance > (enemy.halfHeight / 2.0f))) {
              enemy.renderable = false;
            } else {
              enemy.renderable = true;
            }
          }
          if (distance > cullRange) {
            enemy.renderable = false;
          }

          if (enemy.shape == 6) {
            if (enemy.renderable) {
              if ((enemy.partner == null) && (enemy.position.y < 0.79f)) {
                activeObjects.addElement(new DisplayObject(enemy.position, (byte) 66, enemy));
              }
              if (GameState.random.nextInt(160) == 100) {
                activeObjects.addElement(new DisplayObject(enemy.position, (byte) 78));
              }
            }
          }
          break;
        case 8:
        case 109:
          if (GameState.distance(enemy.position, eyePosition) > cullRange) {
            enemy.renderable = false;
            enemy.updated = true;
            if (enemy.partner != null) {
              enemy.partner.bounced = true;
            }
            if (enemy.parent != null) {
              enemy.parent.updated = true;
            }
          }

          if (enemy.shape == 6) {
            if (enemy.rotation.x < 15) {
              enemy.rotation.x += 1;
            }
            if (enemy.rotation.z < 15) {
              enemy.rotation.z += 1;
            }

            if (enemy.position.y > 0.25f) {
              enemy.position.y -= 0.05f;
            } else {
              enemy.position.y = 0.25f;
            }
            if ((enemy.position.y > 0.32f) && (enemy.position.y < 0.38f)) {
              activeObjects.addElement(new DisplayObject(enemy.position, (byte) 78));
            }
            enemy.modelScale.set(0.89f, 0.59f, 0.89f);
            enemy.scale.set(enemy.modelScale);
            enemy.collidable = false;
          }

          if (!enemy.updated) {
            distance = GameState.length(tmpVec = GameState.difference(enemy.position, eyePosition));
            GameState.normalize(tmpVec);
            dotProduct = GameState.dot(tmpVec, viewDir);
            if ((dotProduct < 0.39f) && (distance > (enemy.halfHeight / 2.0f))) {
              enemy.renderable = false;
            } else {
              enemy.renderable = true;
            }

            if (enemy.shape == 6) {
              if (enemy.renderable) {
                if ((enemy.partner == null) && (enemy.position.y < 0.5f)) {
                  activeObjects.addElement(new DisplayObject(enemy.position, (byte) 66, enemy));
                }
                if ((GameState.random.nextInt(800) == 190) && (averageSpareMs > 0)) {
                  activeObjects.addElement(new DisplayObject(enemy.position, (byte) 78));
                }
              }
            }
          }
          break;

        case 9:
        case 110:
          if (enemy.shape != 6) {
            if (!statsOverlayShown) {
              // Follows the player's height at 0.025 per frame, never below 1.
              if (enemy.position.y < player.position.y) {
                enemy.position.y += 0.025f;
              }
              if (enemy.position.y > player.position.y) {
                enemy.position.y -= 0.025f;
              }
              if (enemy.position.y < 1f) {
                enemy.position.y = 1f;
              }
            }
          }

          if (GameState.distance(enemy.position, eyePosition) > cullRange) {
            enemy.renderable = false;
            enemy.updated = true;
            if (enemy.partner != null) {
              enemy.partner.bounced = true;
            }
            if (enemy.parent != null) {
              enemy.parent.updated = true;
            }
          }

          if (enemy.shape == 6) {

            enemy.rotation.y = 90;
            if (enemy.rotation.x < 15) {
              enemy.rotation.x += 1;
            }
            if (enemy.rotation.z < 15) {
              enemy.rotation.z += 1;
            }
            if (enemy.position.y > 0.25f) {
              enemy.position.y -= 0.05f;
            } else {
              enemy.position.y = 0.25f;
            }
            if ((enemy.position.y > 0.32f) && (enemy.position.y < 0.38f)) {
              activeObjects.addElement(new DisplayObject(enemy.position, (byte) 78));
            }
            enemy.modelScale.set(0.69f, 0.69f, 0.89f);
            enemy.scale.set(enemy.modelScale);
            enemy.collidable = false;
          }

          if (!enemy.updated) {
            distance = GameState.length(tmpVec = GameState.difference(enemy.position, eyePosition));
            GameState.normalize(tmpVec);
            dotProduct = GameState.dot(tmpVec, viewDir);
            if ((dotProduct < 0.39f) && (distance > (enemy.halfHeight / 2.0f))) {
              enemy.renderable = false;
            } else {
              enemy.renderable = true;
            }

            if (enemy.shape == 6) {
              if (enemy.renderable) {
                if ((enemy.partner == null) && (enemy.position.y < 0.5f)) {
                  activeObjects.addElement(new DisplayObject(enemy.position, (byte) 66, enemy));
                }
                if ((GameState.random.nextInt(800) == 190) && (averageSpareMs > 0)) {
                  activeObjects.addElement(new DisplayObject(enemy.position, (byte) 78));
                }
              }
            }
          }
          break;

        case 25:
        case 111:
          if (GameState.distance(enemy.position, eyePosition) > cullRange) {
            enemy.renderable = false;
            enemy.updated = true;
            if (enemy.partner != null) {
              enemy.partner.bounced = true;
            }
            if (enemy.parent != null) {
              enemy.parent.updated = true;
            }
          }

          if (enemy.shape == 6) {
            enemy.rotation.x = 5;
            enemy.rotation.z = 15;

            enemy.position.y = 0.01f;
            enemy.modelScale.set(0.69f, 0.69f, 0.69f);
            enemy.scale.set(enemy.modelScale);
            enemy.collidable = false;
          }

          if (!enemy.updated) {
            distance = GameState.length(tmpVec = GameState.difference(enemy.position, eyePosition));
            GameState.normalize(tmpVec);
            dotProduct = GameState.dot(tmpVec, viewDir);
            if ((dotProduct < 0.39f) && (distance > (enemy.halfHeight / 2.0f))) {
              enemy.renderable = false;
            } else {
              enemy.renderable = true;
            }

            if (enemy.shape == 6) {
              if (enemy.renderable) {
                if ((enemy.partner == null) && (enemy.position.y < 0.5f)) {
                  activeObjects.addElement(new DisplayObject(enemy.position, (byte) 66, enemy));
                }
                if ((GameState.random.nextInt(800) == 190) && (averageSpareMs > 0)) {
                  activeObjects.addElement(new DisplayObject(enemy.position, (byte) 78));
                }
              }
            }
          }
          break;
        case 30:
          if (GameState.distance(enemy.position, eyePosition) > cullRange) {
            enemy.renderable = false;
            enemy.updated = true;
            if (enemy.partner != null) {
              enemy.partner.bounced = true;
            }
            repairPadPlaced = false;
          }
          if (!enemy.updated) {
            enemy.renderable = true;
            distance = GameState.length(tmpVec = GameState.difference(enemy.position, eyePosition));
            GameState.normalize(tmpVec);
            dotProduct = GameState.dot(tmpVec, viewDir);
            // && binds tighter than ||, so anything beyond farDist is hidden whatever its
            // direction.
            if ((dotProduct < 0.39f) && (distance > (enemy.scale.x / 2.0f)) || (distance > farDist)) {
              enemy.renderable = false;
            } else {
              // collect nearby objects for sorted drawing instead of drawing them here
              if (cacheCount < 192) {
                if (distance < maxCandidateDist) {
                  // setElementAt needs candidates to already hold at least cacheCount + 1
                  // elements. It replaces an element and never grows the Vector.
                  candidates.setElementAt(enemy, cacheCount);
                  cacheDist[cacheCount] = distance;
                  cacheIndex[cacheCount] = cacheCount;
                  cacheCount++;
                  enemy.renderable = false;
                }
              }
            }
          }
          break;
        default:
          break;
      }
    }

    // The second pass removes flagged enemies. Counters drop only for enemies not in state 6.
    int size1 = actors.size();
    for (int i1 = 0; i1 < size1; i1++) {
      enemy = (DisplayObject) actors.elementAt(i1);
      if ((enemy.updated) || (enemy == null)) {
        if ((enemy.type == 3) || (enemy.type == 4) || (enemy.type == 5)) {
          if ((groundCount > 0) && (enemy.shape != 6)) {
            groundCount--;
            recountTiles();
          }
        }
        if (enemy.type == 1) {
          if ((fighterCount > 0) && (enemy.shape != 6)) {
            fighterCount--;
            recountTiles();
          }
        }
        if (enemy.type == 30) {
          repairPadPlaced = false;
        }
        // removeElementAt shifts later elements down, so the size is re-read and the index stepped
        // back to reach the shifted element.
        actors.removeElementAt(i1);
        size1 = actors.size();
        i1--;
      }
    }
  }

    private static Vector auxObjects;
    private float distance2;
    private int burstCount;
    private Vector3 segmentVec;
    private Vector3 nextStep;
    private Vector3 forwardAxisVec;
    private float steps;
    private float stepPos;

    /**
     * Hides or drops entries of activeList by range and view cone. The flagged entries are then
     * removed in a second pass.
     */
    private void cullInactive() {
        int aLen = activeList.size();
        for (int i = 0; i < aLen; ++i) {
            currentObject = (DisplayObject)activeList.elementAt(i);
            // Past cullRange the object is hidden and flagged updated, so the pass below
            // removes it. Its partner is flagged as well, so a linked pair goes away together.
            if ((GameState.distance(currentObject.position, eyePosition) > cullRange)) {
                currentObject.renderable = false;
                currentObject.updated = true;
                if (currentObject.partner != null) {
                    currentObject.partner.updated = true;
                }
            }
            if (!currentObject.updated) {
                currentObject.renderable = true;
                tmpVec = GameState.difference(currentObject.position, eyePosition);
                distance = GameState.length(tmpVec);
                // normalize changes tmpVec in place, so distance has to be read first. With a
                // unit-length viewDir, a dot of 0.39 is a half-angle of about 67 degrees.
                GameState.normalize(tmpVec);
                dotProduct = GameState.dot(tmpVec, viewDir);
                // outside the view cone and not around the camera
                if (dotProduct < 0.39f && distance > currentObject.scale.x/2) {
                    currentObject.renderable = false;
                } else {
                    currentObject.renderable = true;
                }
            }
        }
        // Removal pass. The index steps back after a removal because removeElementAt shifts later
        // elements down one place.
        int aLen2 = activeList.size();
        for (int i = 0; i < aLen2; ++i) {
            currentObject = (DisplayObject)activeList.elementAt(i);
            if (currentObject.updated || currentObject == null) {
                activeList.removeElementAt(i);
                --aLen2;
                --i;
            }
        }
    }

    /**
     * Advances every object in activeObjects by its type, decides visibility, fills the candidate
     * cache and removes finished objects. Types without a case are left untouched.
     */
    private void updateEffects() {
        int objLen = activeObjects.size();
        // objLen is kept in step by hand. Every addElement in a case is followed by ++objLen, and
        // nothing is removed inside this loop. This way, objects spawned during the pass are also
        // visited in the same pass.
        for (int i = 0; i < objLen; ++i) {
            currentObject = (DisplayObject) activeObjects.elementAt(i);
            switch (currentObject.type) {

                case 23:
                    if (!currentObject.updated) {
                        currentObject.renderable = true;
                        tmpVec = GameState.difference(currentObject.position, eyePosition);
                        distance = GameState.length(tmpVec);
                        GameState.normalize(tmpVec);
                        dotProduct = GameState.dot(tmpVec, viewDir);

                        // Hidden, not removed, when outside a 0.7 cone (about 46 degrees each side
                        // for a unit viewDir) or beyond farDist. farDist applies even when the
                        // camera is inside the object.
                        if ((dotProduct < 0.7f && distance > currentObject.scale.x / 2) || distance > farDist) {
                            currentObject.renderable = false;
                        } else {
                            // The candidate cache holds at most 192 entries across candidates,
                            // cacheDist and cacheIndex, filled from slot cacheCount upward.
                            // candidates must already have at least 192 elements, because
                            // Vector.setElementAt throws for an index past its size. A cached
                            // object is marked not renderable. Once the cache is full, near
                            // objects keep renderable true instead. cacheCount is only ever
                            // increased in this method.
                            if (cacheCount < 192 && distance < maxCandidateDist) {
                                candidates.setElementAt(currentObject, cacheCount);
                                cacheDist[cacheCount] = distance;
                                // cacheIndex starts out equal to its slot number and is not
                                // reordered here.
                                cacheIndex[cacheCount] = cacheCount;
                                ++cacheCount;
                                currentObject.renderable = false;
                            }
                        }
                    }
                    break;

                case 26:
                case 28:
                    currentObject.renderable = true;
                    tmpVec = GameState.difference(currentObject.position, eyePosition);
                    distance = GameState.length(tmpVec);
                    GameState.normalize(tmpVec);
                    dotProduct = GameState.dot(tmpVec, viewDir);

                    // Types 26 and 28 use a much wider cone (0.1, about 84 degrees) with no far
                    // limit. They are never flagged updated here, so this method never removes
                    // them.
                    if (dotProduct < 0.1f && distance > currentObject.scale.x / 2) {
                        currentObject.renderable = false;
                    }
                    break;

                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                    if (!currentObject.updated) {
                        currentObject.renderable = true;
                        tmpVec = GameState.difference(currentObject.position, eyePosition);
                        distance = GameState.length(tmpVec);
                        GameState.normalize(tmpVec);
                        dotProduct = GameState.dot(tmpVec, viewDir);

                        if ((dotProduct < 0.7f && distance > currentObject.scale.x / 2) || distance > farDist) {
                            currentObject.renderable = false;
                        } else {
                            if (cacheCount < 192 && distance < maxCandidateDist) {
                                candidates.setElementAt(currentObject, cacheCount);
                                cacheDist[cacheCount] = distance;
                                cacheIndex[cacheCount] = cacheCount;
                                ++cacheCount;
                                currentObject.renderable = false;
                            }
                        }
                    }
                    break;

                case 45:
                    // Type 45 advances by forward times radius each frame, so radius acts as the
                    // per-frame step. The spin values are added to rotation every frame.
                    currentObject.position.x += currentObject.forward.x * currentObject.radius;
                    currentObject.position.y += currentObject.forward.y * currentObject.radius;
                    currentObject.position.z += currentObject.forward.z * currentObject.radius;
                    currentObject.rotation.x += currentObject.spinX;
                    currentObject.rotation.y += currentObject.spinY;
                    currentObject.rotation.z += currentObject.spinZ;
                    distance = GameState.distance(currentObject.position, eyePosition);
                    if (distance < 12.f ) {
                        currentObject.modelScale.set(currentObject.scaleSecondary.x*0.69f, currentObject.scaleSecondary.y*0.69f, currentObject.scaleSecondary.z * 0.69f);
                        currentObject.scale.set(currentObject.modelScale);
                    }
                    // Type 45 ends once it leaves the height band 0 to 10 or moves past cullRange.
                    // Its partner is flagged too.
                    if (currentObject.position.y < 0.f || currentObject.position.y > 10 || GameState.distance(currentObject.position, eyePosition) > cullRange) {
                        currentObject.renderable = false;
                        currentObject.updated = true;
                        if (currentObject.partner != null) {
                            currentObject.partner.updated = true;
                        }
                    } else {
                        currentObject.renderable = true;
                        tmpVec = GameState.difference(currentObject.position, eyePosition);
                        distance = GameState.length(tmpVec);
                        GameState.normalize(tmpVec);
                        dotProduct = GameState.dot(tmpVec, viewDir);
                        // Leaving the 0.7 cone removes a type 45 outright rather than just hiding
                        // it.
                        if (dotProduct < 0.7f && distance > currentObject.scale.x / 2) {
                            currentObject.updated = true;
                        }
                    }
                    break;

                case 55:
                    // A segment owned by the player ends at once when the player's shape is 6.
                    // Timer 0 becomes -1, and opacity 0.03 times 0.69 gives 0.0207, which is below
                    // 0.05, so the segment is flagged in this same frame.
                    if (currentObject.partner == player && player.shape == 6) {
                        currentObject.timer = 0;
                        currentObject.opacity = 0.03f;
                    }
                    --currentObject.timer;
                    // After the timer runs out, opacity shrinks by 0.69 each frame until it is under
                    // 0.05. From an opacity of 1.0 that takes 9 frames, since 0.69^9 is about 0.036.
                    if (currentObject.timer < 0) {
                        currentObject.opacity *= 0.69f;
                        if (currentObject.opacity < 0.05f) {
                            currentObject.updated = true;
                        }
                    }
                    if (!currentObject.updated) {
                        currentObject.renderable = true;
                        tmpVec = GameState.difference(currentObject.position, eyePosition);
                        distance = GameState.length(tmpVec);
                        GameState.normalize(tmpVec);
                        dotProduct = GameState.dot(tmpVec, viewDir);

                        // modelScale.z holds the segment length set by the type 56 emitter, so it stands
                        // in for size in the near-camera exemption. The 0.35 cone is about 70
                        // degrees.
                        if (dotProduct < 0.35f && distance > (currentObject.modelScale.z)) {
                            currentObject.updated = true;
                        } else {
                            if (cacheCount < 192 && (distance < maxCandidateDist)) {
                                candidates.setElementAt(currentObject, cacheCount);
                                cacheDist[cacheCount] = distance;
                                cacheIndex[cacheCount] = cacheCount;
                                ++cacheCount;
                                currentObject.renderable = false;
                            }
                        }
                    }
                    break;

                case 56:
                    if (currentObject.partner != null) {
                        if (currentObject.partner == player) {
                            // Each held input adds 2 while the timer is below half of timerReset.
                            // Against the one-per-frame decrement below, a single held input nets
                            // +1 per frame, so the timer hovers near timerReset/2. Several inputs
                            // held at once add 2 each.
                            if (GameState.tiltCeilingInput && currentObject.timer < currentObject.timerReset/2) {
                                currentObject.timer += 2;
                            }
                        }

                        if (GameState.tiltFloorInput && currentObject.partner == player && player.position.y == 4.41f) {
                            if (currentObject.timer < currentObject.timerReset/2) {
                                currentObject.timer += 2;
                            }
                        }

                        if (currentObject.partner == player) {
                            if (GameState.key92 && player.rotation.z < -player.maxBank) {
                                if (currentObject.timer < currentObject.timerReset/2) {
                                    currentObject.timer += 2;
                                }
                            }
                        }

                        if (currentObject.partner == player) {
                            if (GameState.key90 && player.rotation.z > player.maxBank) {
                                if (currentObject.timer < currentObject.timerReset/2) {
                                    currentObject.timer += 2;
                                }
                            }
                        }

                        // Shape 6 on the player zeroes the timer, so the decrement below ends the
                        // emitter in this frame.
                        if (currentObject.partner == player) {
                            if (player.shape == 6) {
                                currentObject.timer = 0;
                            }
                        }
                    }
                    --currentObject.timer;
                    if (currentObject.timer < 0) {
                        currentObject.updated = true;
                        // Unless linked is set, ending the emitter also clears the partner's own
                        // partner field.
                        if (currentObject.partner != null && !currentObject.linked) {
                            currentObject.partner.partner = null;
                        }
                    } else {
                        // target is an offset in the partner's local axes: position +
                        // rightAxis*target.x + upAxis*target.y + forwardAxis*target.z.
                        nextStep = GameState.add(currentObject.partner.position, GameState.scale(currentObject.partner.rightAxis, currentObject.target.x));
                        nextStep = GameState.add(nextStep, GameState.scale(currentObject.partner.upAxis, currentObject.target.y));
                        nextStep = GameState.add(nextStep, GameState.scale(currentObject.partner.forwardAxis, currentObject.target.z));
                        distance = GameState.distance(nextStep, currentObject.previousPosition);
                        // A segment is laid once the attach point has moved more than 0.69 units,
                        // or more than 0.35 once averageSpareMs exceeds 5, so later trails are made
                        // of shorter pieces.
                        if (averageSpareMs > 5) {
                            distance2 = 0.35f;
                        } else {
                            distance2 = 0.69f;
                        }
                        if (distance > distance2) {
                            cursorObject = new DisplayObject(currentObject.previousPosition, (byte) 55, currentObject, (byte) 0);
                            segmentVec = GameState.difference(nextStep, currentObject.previousPosition);
                            // forwardAxisVec receives a copy, so normalizing it leaves segmentVec
                            // at full length for modelScale.z.
                            forwardAxisVec.set(segmentVec.x, segmentVec.y, segmentVec.z);
                            cursorObject.modelScale.x = currentObject.modelScale.x;
                            cursorObject.modelScale.z = GameState.length(segmentVec);

                            GameState.normalize(forwardAxisVec);
                            cursorObject.forwardAxis.set(forwardAxisVec.x, forwardAxisVec.y, forwardAxisVec.z);
                            cursorObject.forward.set(cursorObject.forwardAxis);

                            if (currentObject.partner != null) {
                                if (currentObject.partner == player) {
                                    // For the player's trail, segment opacity follows the emitter's
                                    // life. Above half it scales by (timerReset -
                                    // timer)/(timerReset/2), below half by timer/(timerReset/2).
                                    // With timerReset 100, timer 80 gives 0.4 and timer 25 gives
                                    // 0.5. Exactly half leaves opacity unscaled.
                                    if (currentObject.timer > currentObject.timerReset/2) {
                                        cursorObject.opacity *= (float) (currentObject.timerReset - currentObject.timer) / (currentObject.timerReset / 2);
                                    }
                                    if (currentObject.timer < currentObject.timerReset/2) {
                                        cursorObject.opacity *= (float) currentObject.timer / (currentObject.timerReset / 2);
                                    }
                                }
                                // Segments behind a type 45 get timer 1, so their opacity starts
                                // decaying on their second frame.
                                if (currentObject.partner.type == 45) {
                                    cursorObject.timer = 1;
                                }
                            }
                            activeObjects.addElement(cursorObject);
                            ++objLen;
                            // previousPosition only advances when a segment is laid, so the gap
                            // builds up across frames until it passes the threshold.
                            currentObject.previousPosition.set(nextStep);
                        }
                    }
                    break;

                case 57:
                    // bounced pins the timer at 0, so decay starts at once. Speed then shrinks by
                    // 0.79 per frame until it is under 0.05.
                    if (currentObject.bounced) {
                        currentObject.timer = 0;
                    }
                    --currentObject.timer;
                    if (currentObject.timer < 0) {
                        currentObject.opacity *= 0.79f;
                        if (currentObject.opacity < 0.05f) {
                            currentObject.updated = true;
                        }
                    }
                    if (!currentObject.updated) {
                        currentObject.renderable = true;
                        currentObject.rotation.z += currentObject.turnDirection;
                        tmpVec = GameState.difference(currentObject.position, eyePosition);
                        distance = GameState.length(tmpVec);
                        GameState.normalize(tmpVec);
                        dotProduct = GameState.dot(tmpVec, viewDir);

                        if (dotProduct < 0.7f && distance > currentObject.scale.x / 2) {
                            currentObject.updated = true;
                        } else {
                            if (cacheCount < 192 && distance < maxCandidateDist) {
                                candidates.setElementAt(currentObject, cacheCount);
                                cacheDist[cacheCount] = distance;
                                cacheIndex[cacheCount] = cacheCount;
                                ++cacheCount;
                                currentObject.renderable = false;
                            }
                        }
                    }
                    break;

                case 58:
                    if (currentObject.bounced) {
                        currentObject.timer = 0;
                    }
                    --currentObject.timer;
                    if (currentObject.timer < 0) {
                        currentObject.updated = true;

                        if ( currentObject.partner != null) {
                            currentObject.partner.partner = null;
                        }
                    } else {
                        distance = GameState.distance(currentObject.partner.position, currentObject.previousPosition);

                        if (distance > currentObject.scale.x / 2) {

                            // Fills the gap from previousPosition to the partner with type 57
                            // particles spaced half scale.x apart. steps is one less than the gap
                            // measured in that spacing. Example: scale.x 1 and distance 2.2 give
                            // steps 3.4, so stepPos 0, 1, 2, 3 places four particles at lerp
                            // fractions 0, 0.29, 0.59 and 0.88. Any gap above the spacing yields
                            // at least one particle.
                            steps = distance / (currentObject.scale.x / 2);

                            --steps;
                            stepPos = 0.f;
                            while (stepPos < steps) {
                                segmentVec = GameState.lerp(currentObject.partner.position, currentObject.previousPosition, stepPos / steps);
                                // offset is applied along the partner's own axes, the same
                                // for every particle.
                                segmentVec = GameState.add(segmentVec, GameState.scale(currentObject.partner.rightAxis, currentObject.partner.offset.x));
                                segmentVec = GameState.add(segmentVec, GameState.scale(currentObject.partner.upAxis, currentObject.partner.offset.y));
                                segmentVec = GameState.add(segmentVec, GameState.scale(currentObject.partner.forwardAxis, currentObject.partner.offset.z));
                                cursorObject = new DisplayObject(segmentVec, (byte) 57);
                                activeObjects.addElement(cursorObject);
                                ++objLen;
                                ++stepPos;
                            }

                            if (currentObject.partner != null) {
                                currentObject.previousPosition.set(currentObject.partner.position);
                            }
                        }
                    }
                    break;

                case 61:
                    if (currentObject.bounced) {
                        currentObject.timer = 0;
                    }
                    --currentObject.timer;
                    if (currentObject.timer < 0) {
                        // timerReset 1 marks a particle that ends as soon as its timer runs out.
                        // Other particles slow by 0.89 per frame until under 0.05.
                        if (currentObject.timerReset == 1) {
                            currentObject.updated = true;
                        }
                        currentObject.opacity *= 0.89f;
                        if (currentObject.opacity < 0.05f) {
                            currentObject.updated = true;
                        }
                        // A solid particle bounces only once. bounced latches, opacity halves and,
                        // while averageSpareMs is above 0, one type 63 is spawned at its position.
                        // From then on bounced also pins the timer at 0.
                        if (currentObject.solid && !currentObject.bounced) {
                            currentObject.bounced = true;
                            currentObject.opacity *= 0.5f;
                            if (averageSpareMs > 0) {
                                cursorObject = new DisplayObject(currentObject.position, (byte) 63);
                                activeObjects.addElement(cursorObject);
                                ++objLen;
                            }
                        }
                    }
                    if (!currentObject.updated) {
                        currentObject.renderable = true;
                        currentObject.rotation.z += currentObject.turnDirection;

                        tmpVec = GameState.difference(currentObject.position, eyePosition);
                        distance = GameState.length(tmpVec);
                        GameState.normalize(tmpVec);
                        dotProduct = GameState.dot(tmpVec, viewDir);

                        if (dotProduct < 0.7f && distance > currentObject.scale.x / 2) {
                            currentObject.updated = true;
                        } else {
                            if (cacheCount < 192 && distance < maxCandidateDist) {
                                candidates.setElementAt(currentObject, cacheCount);
                                cacheDist[cacheCount] = distance;
                                cacheIndex[cacheCount] = cacheCount;
                                ++cacheCount;
                                currentObject.renderable = false;
                            }
                        }
                    }
                    break;

                case 62:
                    if (currentObject.bounced) {
                        currentObject.timer = 0;
                    }
                    --currentObject.timer;
                    if (currentObject.timer < 0) {
                        currentObject.updated = true;

                        if ( currentObject.partner != null) {
                            currentObject.partner.partner = null;
                        }
                    } else {
                        distance = GameState.distance(currentObject.partner.position, currentObject.previousPosition);
                        if (distance > currentObject.scale.x / 3) {

                            // Same fill as type 58, but spaced scale.x/3 apart and spawning type
                            // 61 particles that inherit solid.
                            steps = distance / (currentObject.scale.x / 3);
                            --steps;
                            stepPos = 0.f;
                            while (stepPos < steps) {
                                segmentVec = GameState.lerp(currentObject.partner.position, currentObject.previousPosition, stepPos / steps);
                                segmentVec = GameState.add(segmentVec, GameState.scale(currentObject.partner.rightAxis, currentObject.partner.offset.x));
                                segmentVec = GameState.add(segmentVec, GameState.scale(currentObject.partner.upAxis, currentObject.partner.offset.y));
                                segmentVec = GameState.add(segmentVec, GameState.scale(currentObject.partner.forwardAxis, currentObject.partner.offset.z));
                                cursorObject = new DisplayObject(segmentVec, (byte) 61);
                                cursorObject.solid = currentObject.solid;
                                activeObjects.addElement(cursorObject);
                                ++objLen;
                                ++stepPos;
                            }

                            if (currentObject.partner != null) {
                                currentObject.previousPosition.set(currentObject.partner.position);
                            }
                        }
                    }
                    break;

                case 63:
                    if (currentObject.bounced) {
                        currentObject.timer = 0;
                    }
                    if (!currentObject.bounced) {
                        // Speeds up by 0.045 per frame until above 0.65, then latches bounced and
                        // slows by 0.68 per frame in the same frame. Starting from 0, it peaks at
                        // 0.675 on frame 15 and drops under 0.12 (about 0.098) on frame 19.
                        currentObject.opacity += 0.045f;
                        if (currentObject.opacity > 0.65f) {
                            currentObject.bounced = true;
                        }
                    }
                    if (currentObject.bounced) {
                        if ( currentObject.timer < 10) {
                            currentObject.opacity *= 0.68f;
                            if (currentObject.opacity < 0.12f) {
                                currentObject.updated = true;
                            }
                        } else {
                            currentObject.opacity *= 0.68f;
                            if (currentObject.opacity < 0.12f) {
                                currentObject.updated = true;
                            }
                        }
                    }
                    if (!currentObject.updated) {
                        currentObject.renderable = true;
                        currentObject.rotation.z += currentObject.turnDirection;

                        tmpVec = GameState.difference(currentObject.position, eyePosition);
                        distance = GameState.length(tmpVec);
                        GameState.normalize(tmpVec);
                        dotProduct = GameState.dot(tmpVec, viewDir);

                        if (dotProduct < 0.7f && distance > currentObject.scale.x / 2) {
                            currentObject.updated = true;
                        } else {
                            if (cacheCount < 192 && distance < maxCandidateDist) {
                                candidates.setElementAt(currentObject, cacheCount);
                                cacheDist[cacheCount] = distance;
                                cacheIndex[cacheCount] = cacheCount;
                                ++cacheCount;
                                currentObject.renderable = false;
                            }
                        }
                    }
                    break;

                case 66:
                    if (currentObject.bounced) {
                        currentObject.timer = 0;
                        currentObject.hitCount = 0;
                    }
                    // A negative hitCount is a start delay counted up to 0. After that, a type 65
                    // is emitted at once and then every 6 frames (hitCount set to 5 and counted
                    // down) while the timer lasts. bounced zeroes both, so the decrement ends the
                    // object that same frame.
                    if (currentObject.hitCount < 0) {
                        currentObject.hitCount++;
                    } else {
                        --currentObject.timer;
                        if (currentObject.timer < 0) {
                            currentObject.updated = true;
                            if (currentObject.partner != null) {
                                currentObject.partner.partner = null;
                            }
                        } else {
                            if (currentObject.hitCount > 0) {
                                currentObject.hitCount--;
                            } else {
                                activeObjects.addElement(new DisplayObject(currentObject.position, (byte) 65));
                                currentObject.hitCount = 5;
                                ++objLen;
                            }
                        }
                    }
                    break;

                case 65:
                    if (currentObject.bounced) {
                        currentObject.timer = 0;
                    }
                    --currentObject.timer;
                    if (currentObject.timer < 0) {
                        currentObject.renderable = false;
                        currentObject.updated = true;
                    }
                    if (!currentObject.updated) {
                        currentObject.renderable = true;

                        // Moves by forward times radius each frame, like type 45.
                        currentObject.position.x += currentObject.forward.x * currentObject.radius;
                        currentObject.position.y += currentObject.forward.y * currentObject.radius;
                        currentObject.position.z += currentObject.forward.z * currentObject.radius;

                        currentObject.rotation.z += currentObject.turnDirection;

                        tmpVec = GameState.difference(currentObject.position, eyePosition);
                        distance = GameState.length(tmpVec);
                        GameState.normalize(tmpVec);
                        dotProduct = GameState.dot(tmpVec, viewDir);

                        if (dotProduct < 0.7f && distance > currentObject.scale.x / 2) {
                            currentObject.updated = true;
                        } else {
                            if (cacheCount < 192 && distance < maxCandidateDist) {
                                candidates.setElementAt(currentObject, cacheCount);
                                cacheDist[cacheCount] = distance;
                                cacheIndex[cacheCount] = cacheCount;
                                ++cacheCount;
                                currentObject.renderable = false;
                            }
                        }
                    }
                    break;

                case 69:
                    // Lives 11 frames counting from ownerIndex 0. On expiry ownerIndex is held at
                    // 11, the last value it had while alive.
                    ++currentObject.ownerIndex;
                    if (currentObject.ownerIndex < 12) {
                        currentObject.renderable = true;
                        tmpVec = GameState.difference(currentObject.position, eyePosition);
                        distance = GameState.length(tmpVec);
                        GameState.normalize(tmpVec);
                        dotProduct = GameState.dot(tmpVec, viewDir);

                        if (dotProduct < 0.7f && distance > currentObject.scale.x / 2) {
                            currentObject.updated = true;
                        } else {
                            if (cacheCount < 192 && distance < maxCandidateDist) {
                                candidates.setElementAt(currentObject, cacheCount);
                                cacheDist[cacheCount] = distance;
                                cacheIndex[cacheCount] = cacheCount;
                                ++cacheCount;
                                currentObject.renderable = false;
                            }
                        }
                    } else {
                        currentObject.ownerIndex = 11;
                        currentObject.renderable = false;
                        currentObject.updated = true;
                    }
                    break;

                case 70:
                    // Same as type 69, but with an 8-frame life.
                    ++currentObject.ownerIndex;
                    if (currentObject.ownerIndex < 9) {
                        currentObject.renderable = true;
                        tmpVec = GameState.difference(currentObject.position, eyePosition);
                        distance = GameState.length(tmpVec);
                        GameState.normalize(tmpVec);
                        dotProduct = GameState.dot(tmpVec, viewDir);

                        if (dotProduct < 0.7f && distance > currentObject.scale.x / 2) {
                            currentObject.updated = true;
                        } else {
                            if (cacheCount < 192 && distance < maxCandidateDist) {
                                candidates.setElementAt(currentObject, cacheCount);
                                cacheDist[cacheCount] = distance;
                                cacheIndex[cacheCount] = cacheCount;
                                ++cacheCount;
                                currentObject.renderable = false;
                            }
                        }
                    } else {
                        currentObject.ownerIndex = 8;
                        currentObject.renderable = false;
                        currentObject.updated = true;
                    }
                    break;

                case 72:
                    // Pulses. modelScale x and y grow by radialScale until scale.x reaches scaleTertiary.x.
                    // Then radialScale flips sign, and since the next check reads the new sign,
                    // shrinking starts in the same frame. The object is removed once scale.x is at
                    // or below scaleSecondary.x. With radialScale 0 neither branch runs and it is
                    // never flagged.
                    if (currentObject.radialScale > 0) {
                        if (currentObject.scale.x < currentObject.scaleTertiary.x) {
                            currentObject.modelScale.x += currentObject.radialScale;
                            currentObject.modelScale.y += currentObject.radialScale;
                            currentObject.scale.set(currentObject.modelScale);

                            // A random whole-degree rotation from 0 to 359, redrawn every frame.
                            currentObject.rotation.z = GameState.random.nextInt(360);
                            currentObject.renderable = true;

                            tmpVec = GameState.difference(currentObject.position, eyePosition);
                            distance = GameState.length(tmpVec);
                            GameState.normalize(tmpVec);
                            dotProduct = GameState.dot(tmpVec, viewDir);

                            if (dotProduct < 0.7f && distance > currentObject.scale.x / 2) {
                                currentObject.updated = true;
                            } else {
                                if (cacheCount < 192 && distance < maxCandidateDist) {
                                    candidates.setElementAt(currentObject, cacheCount);
                                    cacheDist[cacheCount] = distance;
                                    cacheIndex[cacheCount] = cacheCount;
                                    ++cacheCount;
                                    currentObject.renderable = false;
                                }
                            }
                        } else {
                            currentObject.radialScale *= -1;
                        }
                    }
                    if (currentObject.radialScale < 0) {
                        if (currentObject.scale.x > currentObject.scaleSecondary.x) {
                            currentObject.modelScale.x += currentObject.radialScale;
                            currentObject.modelScale.y += currentObject.radialScale;
                            currentObject.scale.set(currentObject.modelScale);
                            currentObject.rotation.z = GameState.random.nextInt(360);
                            currentObject.renderable = true;

                            tmpVec = GameState.difference(currentObject.position, eyePosition);
                            distance = GameState.length(tmpVec);
                            GameState.normalize(tmpVec);
                            dotProduct = GameState.dot(tmpVec, viewDir);

                            if (dotProduct < 0.7f && distance > currentObject.scale.x / 2) {
                                currentObject.updated = true;
                            } else {
                                if (cacheCount < 192 && distance < maxCandidateDist) {
                                    candidates.setElementAt(currentObject, cacheCount);
                                    cacheDist[cacheCount] = distance;
                                    cacheIndex[cacheCount] = cacheCount;
                                    ++cacheCount;
                                    currentObject.renderable = false;
                                }
                            }
                        } else {
                            currentObject.renderable = false;
                            currentObject.updated = true;
                        }
                    }
                    break;

                case 74:
                case 75:
                    currentObject.rotation.z = GameState.random.nextInt(360);
                    --currentObject.timer;
                    if (currentObject.timer < 0) {
                        currentObject.renderable = false;
                        currentObject.updated = true;
                    } else {
                        currentObject.renderable = true;
                        tmpVec = GameState.difference(currentObject.position, eyePosition);
                        distance = GameState.length(tmpVec);
                        GameState.normalize(tmpVec);
                        dotProduct = GameState.dot(tmpVec, viewDir);

                        if (dotProduct < 0.7f && distance > currentObject.scale.x / 2) {
                            currentObject.updated = true;
                        } else {
                            if (cacheCount < 192 && distance < maxCandidateDist) {
                                candidates.setElementAt(currentObject, cacheCount);
                                cacheDist[cacheCount] = distance;
                                cacheIndex[cacheCount] = cacheCount;
                                ++cacheCount;
                                currentObject.renderable = false;
                            }
                        }
                    }
                    break;

                case 80:
                    --currentObject.timer;
                    if (currentObject.timer < 0) {
                        currentObject.renderable = false;
                        currentObject.updated = true;
                    } else {
                        // A random tilt from -45 to 44 degrees each frame. Inside 20 units the
                        // size becomes scaleSecondary/1.5 in x and y, with z 1. distance is taken
                        // before normalize changes tmpVec.
                        currentObject.rotation.z = GameState.random.nextInt(90) - 45;
                        currentObject.renderable = true;
                        tmpVec = GameState.difference(currentObject.position, eyePosition);
                        distance = GameState.length(tmpVec);
                        if (distance < 20.f) {
                            currentObject.modelScale.set(currentObject.scaleSecondary.x / 1.5f, currentObject.scaleSecondary.y / 1.5f, 1.f);
                            currentObject.scale.set(currentObject.modelScale);
                        }
                        GameState.normalize(tmpVec);
                        dotProduct = GameState.dot(tmpVec, viewDir);

                        if (dotProduct < 0.7f && distance > currentObject.scale.x / 2) {
                            currentObject.updated = true;
                        } else {
                            if (cacheCount < 192 && distance < maxCandidateDist) {
                                candidates.setElementAt(currentObject, cacheCount);
                                cacheDist[cacheCount] = distance;
                                cacheIndex[cacheCount] = cacheCount;
                                ++cacheCount;
                                currentObject.renderable = false;
                            }
                        }
                    }
                    break;

                case 78:
                    // paused works as a first-frame latch. The cone check runs once, and a type 78
                    // outside the cone at that moment is removed without firing.
                    if (!currentObject.paused) {
                        currentObject.paused = true;

                        tmpVec = GameState.difference(currentObject.position, eyePosition);
                        distance = GameState.length(tmpVec);
                        GameState.normalize(tmpVec);
                        dotProduct = GameState.dot(tmpVec, viewDir);

                        if (dotProduct < 0.7f && distance > currentObject.scale.x / 2) {
                            currentObject.renderable = false;
                            currentObject.updated = true;
                        }
                    }
                    // A negative hitCount is a delay counted up to 0. At 0 the object fires (type
                    // 75, burst, sound) and sets hitCount to 3, so it fires once. Three frames
                    // later it is replaced by type 69 (choice 3 to 8, 6 in 9) or type 72 (choice 0
                    // to 2, 3 in 9).
                    if (currentObject.renderable) {
                        if (currentObject.hitCount > 0) {
                            currentObject.hitCount--;
                            if (currentObject.hitCount == 0) {
                                currentObject.renderable = false;
                                currentObject.updated = true;
                                choice = GameState.random.nextInt(9);
                                if (choice > 2) {
                                    activeObjects.addElement(new DisplayObject(currentObject.position, (byte) 69));
                                    ++objLen;
                                } else {
                                    activeObjects.addElement(new DisplayObject(currentObject.position, (byte) 72));
                                    ++objLen;
                                }
                            }
                        } else if (currentObject.hitCount < 0) {
                            currentObject.hitCount++;
                        } else {

                            cursorObject = new DisplayObject(currentObject.position, (byte) 75);
                            activeObjects.addElement(cursorObject);
                            ++objLen;
                            currentObject.hitCount = 3;

                            // The burst needs the spawner to be more than 5 units from the player.
                            // While averageSpareMs is above 0 it sends 8 type 45 objects, or 16 once
                            // averageSpareMs passes 15, each with its own type 56 trail. Otherwise it
                            // sends 3, and only the first gets a trail.
                            if (GameState.length(GameState.difference(currentObject.position, eyePosition)) > 5.f) {
                                if (averageSpareMs > 0) {
                                    if (averageSpareMs > 15) {
                                        burstCount = 16;
                                    } else {
                                        burstCount = 8;
                                    }
                                    for (int j = 0; j < burstCount; ++j) {
                                        cursorObject = new DisplayObject(currentObject.position, (byte) 45);
                                        activeObjects.addElement(cursorObject);
                                        ++objLen;
                                        activeObjects.addElement(new DisplayObject(cursorObject.position, (byte) 56, cursorObject, (byte) 0));
                                        ++objLen;
                                    }
                                } else {
                                    for (int j = 0; j < 3; ++j) {
                                        cursorObject = new DisplayObject(currentObject.position, (byte) 45);
                                        activeObjects.addElement(cursorObject);
                                        ++objLen;
                                        if (j == 0) {
                                            activeObjects.addElement(new DisplayObject(cursorObject.position, (byte) 56, cursorObject, (byte) 0));
                                            ++objLen;
                                        }
                                    }
                                }
                            }
                            // Picks one of three sounds but never repeats the last one: a repeat
                            // moves to the next index, wrapping 2 to 0. This skews the odds; after
                            // sound 1, sound 2 comes up 2 times in 3. lastSound starts at -1, so
                            // the first pick is unaltered.
                            choice = GameState.random.nextInt(3);
                            if (choice == lastSound) {
                                ++choice;
                                if (choice == 3) {
                                    choice = 0;
                                }
                            }
                            lastSound = choice;
                            if (choice == 0) {
                                sounds[14].start();
                            }
                            if (choice == 1) {
                                sounds[15].start();
                            }
                            if (choice == 2) {
                                sounds[16].start();
                            }
                        }
                    }
                    break;

            }
        }

        // Flagged objects leave activeObjects only here, after every case has run. Objects spawned
        // this frame stay, and the index steps back after each removal because later elements
        // shift down.
        int aLen2 = activeObjects.size();
        for (int i = 0; i < aLen2; ++i) {
            currentObject = (DisplayObject)activeObjects.elementAt(i);
            if (currentObject.updated || currentObject == null) {
                activeObjects.removeElementAt(i);
                --aLen2;
                --i;
            }
        }
    }

 // sets of sprites, all are active within the game
	private static DisplayObject groundTransform;
	private static DisplayObject otherSprite;
	private Vector3 vectorD;
	private int downIndex = -1;
	private boolean flightLoopsPlaying = false;
	private boolean fadeTime = false;
	private boolean removeFlag = false;
	private int pendingCount;

	/**
	 * Four passes in fixed order: player against ground actors, actor against actor, player shots
	 * against actors, then enemy shots against the player.
	 */
	private void handleCollisions(){
		int i,j,count2;
		// collisions between the player and the ground objects
		count2 = actors.size();
		for(i=0; i<count2; i++){
			otherSprite=(DisplayObject) actors.elementAt(i);
			// Overlap test: the centre distance is truncated to int, then both half-heights are
			// subtracted. Example: distance 2.7 becomes 2, and half-heights 1.0 and 1.2 give -0.2,
			// which counts as a hit.
			distance2=(int) GameState.distance(player.position, otherSprite.position);
			distance2-=player.halfHeight;
			distance2-=otherSprite.halfHeight;
			if(distance2<0){
				switch(otherSprite.type){
				case 7:
				case 108:
					player.damage=player. maxDamage;
					break;
				case 30:
					// count2 is reduced so the loop bound follows the shrunken vector.
					actors.removeElementAt(i);
					count2--;
					i--;
					damageWarned=false;
					repairPadPlaced=false;
					smokeAttached=false;
					sounds[18].start();
					player.damage=0;
					endPowerUpFour();
					// The bonus tile is written only when mapRow and mapColumn lie strictly between 0
					// and lastRow or lastColumn. Row 0 and column 0 never qualify.
					if (mapRow>0&& mapRow<lastRow&& mapColumn>0&& mapColumn<lastColumn){
						startMessage(GameState.checkpointMessage, 3000);
						showMessage(GameState.repairedMessage, 3000);
						bonusPoints+=25;
						cptValue++;
						LevelMap.tileMap[mapRow][ mapColumn] = 23;
					}else{
						startMessage(GameState.reserveRepairMessage, 3000);
						showMessage(GameState.repairedMessage, 3000);
						// Lives stop at zero and never go negative.
						if(GameState.spareRepairs >0)GameState. spareRepairs --;
					}
					recountTiles();
					break;
				case 1:
					// Shape 6 marks a destroyed actor. The guard keeps fighterCount from being
					// decremented twice for the same wreck.
					if(otherSprite.shape!=6){
					cursorObject=new DisplayObject(otherSprite.position, (byte) 78); activeObjects.addElement(cursorObject);
					otherSprite.shape=6;
					fighterCount--;
					activeObjects.addElement(new DisplayObject(otherSprite.position,(byte) 62,otherSprite));otherSprite.radius=0.2F;
					// Damage grows only while below maxDamage, so one step can overshoot: maxDamage 100 and
					// damage 95 give 105.
					if(player.damage<player. maxDamage)player.damage+=10f;
					if(player.damage<player. maxDamage)setStringData("Damage: " + Integer.toString((int) player.damage)+ "%", 3000);
					// The threshold is 80% of maxDamage, truncated: maxDamage 55 gives 44. The first
					// branch sets damageWarned, so the spareRepairs <= 0 branch cannot also fire in the same
					// call.
					if(player.damage>(int)(player. maxDamage*0.8F)&&!damageWarned&&!gameOver&&player.shape==2&& GameState.spareRepairs >0){showMessage(GameState.damageMessage, 3000);
					damageWarned=true;}
					if(player.damage>(int)(player. maxDamage*0.8F)&&!damageWarned&&!gameOver&&player.shape==2&& GameState.spareRepairs <=0){showAlertText(GameState.damageWarnings[0]);
					damageWarned=true;}
					if(player.partner==null){
					cursorObject=new DisplayObject(player.position, (byte) 58, player);
					activeObjects.addElement(cursorObject);}
					endPowerUpFour();
					recountTiles();
					}
					break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 8:
				case 9:
					// a ground target was hit; shape 6 marks it as destroyed
					if(otherSprite.shape!=6){
					activeObjects.addElement(new DisplayObject(otherSprite.position, (byte) 78));
					otherSprite.parent=new DisplayObject(otherSprite.position, (byte) 73);
					activeList.addElement(otherSprite.parent);
					otherSprite.shape=6;
					if(player.damage<player. maxDamage)player.damage+=10f;
					if(player.damage<player. maxDamage)setStringData("Damage: " + Integer.toString((int)player. damage)+ "%", 3000);
					if(player.damage>(int)(player. maxDamage*0.8F)&&!damageWarned&&!gameOver&&player.shape==2&& GameState.spareRepairs >0){showMessage(GameState.damageMessage, 3000);
					damageWarned=true;}
					if(player.damage>(int)(player. maxDamage*0.8F)&&!damageWarned&&!gameOver&&player.shape==2&& GameState.spareRepairs <=0){showAlertText(GameState.damageWarnings[0]);
					damageWarned=true;}
		// groundCount drops only for types 3 to 5 and is never taken below zero.
		if((otherSprite.type==3 || otherSprite.type==4|| otherSprite.type==5)&&groundCount >0) groundCount --;
		// An index of -1 means the actor has no map cell. The cell is set to 73 first, so a type
		// without its own case keeps 73.
		if(otherSprite.parentIndex!=-1&&otherSprite.linkedIndex!=-1){
			LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex]=73;
			switch(otherSprite.type){
			case 2:LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 103;break;
			case 3:LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 104;break;
			case 4:LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 105;break;
			case 5:LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 106;break;
			case 6:LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 107;break;
			case 8:LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 109;break;
			case 9:LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 110;break;
			case 25:LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 111;break;
			default:break;
			}
		}
		// Recounted after the map write so the totals include this kill.
		recountTiles();
		if(player.partner==null){
		cursorObject=new DisplayObject(player.position, (byte) 58, player);
		activeObjects.addElement(cursorObject);}
		endPowerUpFour();
					}break;
				default:break;
				}
			}
		}
		// enemies crashing into the ground or into each other
		int countC;
		count2 = actors.size();
		for(i=0; i<count2; i++){
			currentObject=(DisplayObject) actors.elementAt(i);
			if(currentObject.type==1){
				// Random self-destruct. It needs more than 3 active, shape 4, negative averageSpareMs
				// and a distance over 15 from the player, and then has a 1 in 50 chance per frame.
				if(fighterCount>3&&currentObject.shape==4&&averageSpareMs<0&&GameState.distance(eyePosition, currentObject.position)>15&& GameState.random.nextInt(50)==25){
					cursorObject=new DisplayObject(currentObject.position, (byte) 78); activeObjects.addElement(cursorObject);
					currentObject.shape=6;
					fighterCount--;
					if(GameState.random.nextInt(2)==0){
						activeObjects.addElement(new DisplayObject(currentObject.position,(byte) 62,currentObject));currentObject.radius=0.2F;
					}else{
						activeObjects.addElement(new DisplayObject(currentObject.position,(byte) 58,currentObject));currentObject.radius=0.2F;
					}
				}
				// Actor-to-actor checks run only within 15 of the player, which keeps this nested
				// pass small.
				if(GameState.distance(eyePosition, currentObject.position)<15&&currentObject.shape!=6){
					countC = actors.size();
					for(j=0; j<countC; j++){
						otherSprite=(DisplayObject) actors.elementAt(j);
						if(otherSprite.type==1&&otherSprite!=currentObject&&otherSprite.shape!=6){
							distance2=(int) GameState.distance(currentObject.position, otherSprite.position);
							distance2-=currentObject.halfHeight;
							distance2-=otherSprite.halfHeight;
							if(distance2<0){
								cursorObject=new DisplayObject(otherSprite.position, (byte) 78); activeObjects.addElement(cursorObject);
								otherSprite.shape=6;
								fighterCount--;
								if(GameState.random.nextInt(2)==0){
									activeObjects.addElement(new DisplayObject(otherSprite.position,(byte) 62,otherSprite));otherSprite.radius=0.2F;
								}else{
									activeObjects.addElement(new DisplayObject(otherSprite.position,(byte) 58,otherSprite));otherSprite.radius=0.2F;
								}
							}
						}
					}
				}
			}
		}
		// the player's shots against everything on the ground
		count2 = bullets.size();
		for(i=0; i<count2; i++){
			currentObject=(DisplayObject) bullets.elementAt(i);
			switch (currentObject.type){
			case 50:
			case 51:
				countC = actors.size();
				for(j=0; j<countC; j++){
					otherSprite=(DisplayObject) actors.elementAt(j);
					distance2=(int) GameState.distance(currentObject.position, otherSprite.position);
					distance2-=currentObject.halfHeight;
					distance2-=otherSprite.halfHeight;

					// removeFlag is set on any overlap, so the shot is removed after the inner
					// loop even when several actors are touched.
					if(distance2<0){
						switch (currentObject.type){
						case 50:
						case 51:
						removeFlag=true;

						switch (otherSprite.type){
						case 1:
							otherSprite.lifetime-=shotDamage;
	// The spark sits at a random offset along rightAxis, between -0.5 and just under 0.5.
	scratchVecA=GameState.add(otherSprite.position,GameState.scale(otherSprite.rightAxis,GameState.random.nextFloat()-0.5f));
	activeObjects.addElement(new DisplayObject(scratchVecA,(byte) 74));
	// For type 1, a lifetime of exactly 0 does not yet destroy the actor.
	if(otherSprite.lifetime<0&&otherSprite.shape!=6){
			cursorObject=new DisplayObject(otherSprite.position, (byte) 78);
			activeObjects.addElement(cursorObject);
			otherSprite.shape=6;
			fighterCount--;
			if(GameState.random.nextInt(2)==0){
				activeObjects.addElement(new DisplayObject(otherSprite.position,(byte) 62,otherSprite));otherSprite.radius=0.2F;
			}else{
				activeObjects.addElement(new DisplayObject(otherSprite.position,(byte) 58,otherSprite));otherSprite.radius=0.2F;
			}
			score +=10;
			setStringData("Score: "+Integer. toString(score), 3000);
			recountTiles();
	}
	break;
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
						case 25:
						case 103:
						case 104:
						case 105:
						case 106:
						case 107:
						case 108:
						case 109:
						case 110:
						case 111:
							otherSprite.lifetime-=shotDamage;
	scratchVecA=GameState.add(otherSprite.position,GameState.scale(otherSprite.rightAxis,GameState.random.nextFloat()-0.5f));
	activeObjects.addElement(new DisplayObject(scratchVecA,(byte) 74));
	if(otherSprite.type==7||otherSprite.type==108){
		if(otherSprite.lifetime>0){startMessage(GameState.baseHitMessage, 3000);
				// The percentage readout appears only within cullRange (gridWidth - tileWidth).
				// Showing it hides any running alert.
				if(GameState.distance(eyePosition,otherSprite.position)<cullRange){hqStrengthActive =true;alertActive =false;
		// The float cast avoids integer division: lifetime 150 against timerReset 600 shows "25%".
		hqStrengthRemaining=3000; hqStrengthId = GameState.baseStrengthCaption;hqStrengthText=Integer.toString((int)((float)otherSprite.lifetime/otherSprite.timerReset*100))+ "%";}
	activeObjects.addElement(new DisplayObject(currentObject.position, (byte) 45));
	// The group picks which counter mirrors the remaining lifetime.
	switch(otherSprite.group){
	case 0:baseOneStrength=otherSprite.lifetime; break;
	case 1:baseTwoStrength=otherSprite.lifetime; break;
	case 2:baseThreeStrength=otherSprite.lifetime; break;
	default:break;
	}
}
		// a lifetime of exactly zero still counts as destroyed
		if(otherSprite.lifetime<0)otherSprite.lifetime=0;if(otherSprite.lifetime==0)otherSprite.lifetime=-1;
	}
	// After the clamp above, lifetime is either positive or exactly -1.
	if(otherSprite.lifetime<0&&otherSprite.shape!=6){
			activeObjects.addElement(new DisplayObject(otherSprite.position, (byte) 78));

			if(otherSprite.type==7){
						// Two extra bursts sit at fixed offsets (0,+1,-1) and (+1,-1,0), with
						// hitCount -10 and -20.
						vectorD.set(otherSprite.position.x, otherSprite.position.y+1, otherSprite.position.z-1);
						cursorObject=new DisplayObject(vectorD, (byte) 78);
						cursorObject.hitCount=-10;
						activeObjects.addElement(cursorObject);

						vectorD.set(otherSprite.position.x+1, otherSprite.position.y-1, otherSprite.position.z);
						cursorObject=new DisplayObject(vectorD, (byte) 78);
						cursorObject.hitCount=-20;
						activeObjects.addElement(cursorObject);
			}
			otherSprite.parent=new DisplayObject(otherSprite.position, (byte) 73);
			activeList.addElement(otherSprite.parent);

			otherSprite.shape=6;
			if(otherSprite.type==7){
				switch(otherSprite. group){
				// Groups 0, 1 and 2 award 3000, 6000 and 9000. These kills keep the alert and
				// score text up for 8000 ms instead of 3000.
				case 0: bonusScore=3000; break;
				case 1: bonusScore=6000; break;
				case 2: bonusScore=9000; break;
				default:break;
				}
				basesDestroyed++;
				score+=bonusScore;
				showMessage(GameState. baseDestroyedMessage, 8000);
			alertVisible=false;
			setStringData("Score: "+Integer. toString(score), 8000);}
			else{
			score+=10;
			setStringData("Score: "+Integer. toString(score), 3000);
			}

	if((otherSprite.type==3 || otherSprite.type==4|| otherSprite.type==5)&&groundCount >0) groundCount --;
	if(otherSprite.parentIndex!=-1&&otherSprite.linkedIndex!=-1){
		LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex]=73;
		switch(otherSprite.type){
		case 2:LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 103;break;
		case 3:LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 104;break;
		case 4:LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 105;break;
		case 5:LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 106;break;
		case 6:LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 107;break;
		// Type 7 cells take 117, 118 or 119 by group. Other groups keep 73.
		case 7:switch(otherSprite. group){
		case 0: LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 117;break;
		case 1: LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 118;break;
		case 2: LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 119;break;
		default:break;
		}
		break;
		case 8:LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 109;break;
		case 9:LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 110;break;
		case 25:LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 111;break;
		default:break;
		}
	}
	recountTiles();}
							break;
						case 30:
							scratchVecA=GameState.add(otherSprite.position,GameState.scale(otherSprite.rightAxis,GameState.random.nextFloat()-0.5f));
							activeObjects.addElement(new DisplayObject(scratchVecA,(byte) 74)); break;
						default:break;
							}
						break;
						default:break;
						}
							// pick a hit sound, avoiding the one played last
							choice=GameState. random.nextInt(3);
							if(choice==lastSoundIndex){
							choice=choice+1; if(choice==3)choice=0;}
							lastSoundIndex=choice;
							if (choice==0) { sounds[2].start();}
							if (choice==1) { sounds[3].start();}
							if (choice==2) { sounds[4].start();}
					}
				}
				break;
			default:break;}

			if(removeFlag){
			// Bounds check before removal, in case the vector has already shrunk.
			if(i<bullets.size()){bullets.removeElementAt(i);count2--;i--;}
			removeFlag=false;
			}
		}
		// enemy shots against the player
		count2 = enemyShots.size();
		for(i=0; i<count2; i++){
			currentObject=(DisplayObject) enemyShots.elementAt(i);
			distance2=(int) GameState.distance(currentObject.position,player.position);
			distance2-=currentObject.halfHeight;
			distance2-=player.halfHeight;
				if(distance2<0){

				removeFlag=true;
				scratchVecA=GameState.add(player.position,GameState.scale(player.rightAxis,GameState.random.nextFloat()-0.5f));
				activeObject=new DisplayObject(scratchVecA, (byte) 61);
				activeObject.timer=1;
				activeObject.timerReset=1;
				activeObject.solid=false;
				activeObjects.addElement(activeObject);
				// bonusScore is reused here as a random scratch value. A roll of 10 (1 in 20) adds
				// a tiny dark object 45.
				bonusScore=GameState.random.nextInt(20);
				if(bonusScore==10){cursorObject=new DisplayObject(scratchVecA,(byte) 45);
				cursorObject.radius=0.1f;
				cursorObject.position.set(scratchVecA);
					cursorObject.modelScale.set(0.05F,0.05F,0.05F);
					cursorObject.scale.set(cursorObject.modelScale);
					cursorObject.scaleSecondary.set(cursorObject.scale);
				activeObjects.addElement(cursorObject);}
				if(currentObject.partner!=null)currentObject.partner.bounced=true;
				// Each hit adds 1 to damage only while below maxDamage. When armourOn is true the
				// net gain is 0.7.
				if(player.damage<player. maxDamage){player.damage+=1;
				if(armourOn)player.damage-=0.3F;
				}
				if(player.damage>(int)(player. maxDamage*0.8F)&&!damageWarned&&!gameOver&&player.shape==2&& GameState.spareRepairs >0){showMessage(GameState.damageMessage, 3000);
				damageWarned=true;}
				if(player.damage>(int)(player. maxDamage*0.8F)&&!damageWarned&&!gameOver&&player.shape==2&& GameState.spareRepairs <=0){showAlertText(GameState.damageWarnings[0]);
				damageWarned=true;}
				// At 90% of maxDamage an object 62 is attached once. smokeAttached latches until a
				// type 30 pickup clears it.
				if(player.damage>(int)(player. maxDamage*0.9F)&&!smokeAttached&&!gameOver&&player.shape==2&&player.partner==null){
					cursorObject=new DisplayObject(player.position, (byte) 62, player);
					cursorObject.solid=true;
					activeObjects.addElement(cursorObject);
					smokeAttached=true;}

				choice=GameState. random.nextInt(6);
				if(choice==lastSoundIndex){
				choice=choice+1; if(choice==6)choice=0;}
				lastSoundIndex=choice;
				if (choice==0) { sounds[5].start();}
				if (choice==1) { sounds[6].start();}
				if (choice==2) { sounds[7].start();}
				if (choice==3) { sounds[8].start();}
				if (choice==4) { sounds[9].start();}
				if (choice==5) { sounds[10].start();}

			} else if(distance2>0 && distance2<1) {
				// near miss: occasionally play a fly-by sound
				choice=GameState.random.nextInt(19);
				if (choice==1) sounds[11].start();
				if (choice==9) sounds[12].start();
				if (choice==18) sounds[13].start();
			}
			if(removeFlag){
			enemyShots.removeElementAt(i);count2--;i--;
			removeFlag=false;
			}
		}
	}

	/**
	 * Sets lift to 1000 on every level object.
	 */
	private static void parkMenuTiles(){int i, count=menuTiles.size();
		for(i=0; i<count; i++){
			currentObject=(DisplayObject) menuTiles.elementAt(i); currentObject.lift=1000;
		}
	}

	/**
	 * Scans only columns 0 to 4. Live targets fall through, so they count as both pending and
	 * total, while wrecked cells (103 to 119) count only toward the total.
	 */
	private void recountTiles(){int y,x;pendingCount=0;
	enemiesLeft=0;
	totalTiles=0;
	for(y=0;y<LevelMap.tileMap.length;y++){
		for(x=0;x<5;x++){
			switch(LevelMap.tileMap[y][x]){
			case 1: case 2: case 3: case 4: case 5: case 6: case 7: case 8: case 9:
			case 25: case 30: case 114: case 115: case 116:
			case 121: case 122: case 123: case 124: case 125: case 126:
				pendingCount++;enemiesLeft++;
				// remaining targets also count toward the total
			case 103:
			case 104:
			case 105:
			case 106:
			case 107:
			case 108:
			case 109:
			case 110:
			case 111:
			case 117:
			case 118:
			case 119:
			totalTiles++;
			break;
			default:break;
			}
		}
	}
	// Kept at 1 or more so totalTiles is never zero.
	if(totalTiles==0)totalTiles=1;
	// The level is cleared only when no pending tile, boss or active actor remains.
	if(pendingCount==0&&groundCount==0&&fighterCount==0){
		startMessage(GameState.clearMessage, 10000);
		showMessage(GameState.missionCompleteMessage, 10000);
		loadHighScores();
	}
	}
	private static void playFighterShot(){
	sounds[26].start();
	}
	private static void playGunShot(){
	sounds[27].start();
	}
	private static void playStartSound(){
	sounds[25].start();
	}
	/**
	 * Leaves sound 22 silent, paused and rewound to the start. Any exception from setVolume is
	 * ignored so the rewind still happens.
	 */
	private static void silenceSkidSound(){
	try {
	sounds[22].setVolume(0,0);}
	catch(Exception e){
	  }

	sounds[22].start();
	sounds[22].pause();
	sounds[22].seekTo(0);
	}
	private static void playMenuMusic(){
	sounds[24].start();
	}
	/**
	 * Exactly one music track plays; the other two are paused.
	 */
	private void playTrackOne(){
		musicTrack=0;flightLoopsPlaying=true;
		sounds[19].start();
		sounds[20].pause();
		sounds[21].pause();
		}
		private void playTrackTwo(){
		musicTrack=1;flightLoopsPlaying=true;
		sounds[20].start();
		sounds[19].pause();
		sounds[21].pause();
		}
		private void playTrackThree(){
		musicTrack=2;flightLoopsPlaying=true;
		sounds[21].start();
		sounds[19].pause();
		sounds[20].pause();
		}

		private void resumeMusic(){
	// -1 means no track has been chosen yet, so track one starts.
	if(musicTrack<0){
		playTrackOne();
	}else{
		switch(musicTrack){
		case 0:playTrackOne();break;
		case 1:playTrackTwo();break;
		case 2:playTrackThree();break;
		default:break;
		}
	}
		}

	/**
	 * The alert and the H.Q. strength readout are exclusive: setting one clears the other.
	 */
	protected final void showMessage(int message, long time) {
		alertActive=true;
		hqStrengthActive =false;
		alertRemaining = time;
		alertId= message;
	}

	/**
	 * Renderer callbacks run on the GL thread, so the toast is posted to the UI thread. debugText
	 * is read there later and may already be replaced.
	 */
	protected final void setHudText(CharSequence text) {
		debugText = text;
		(Game.instance). runOnUiThread(
				new ShortToastTask(this));
	}

	protected final void showAlertText(CharSequence text) {
		debugText = text;
		(Game.instance).runOnUiThread(
				new LongToastTask(this));
	}

public final void pauseFlightSounds(){
sounds[19].pause();
sounds[20].pause();
sounds[21].pause();
silenceSkidSound();
flightLoopsPlaying=false;
}

	private static DisplayObject skyTransform;
	public boolean lowDetail = false;
	private float cameraLift = 0.0f;
	private boolean touchdownArmed = true;

	private boolean followCamRequested = false;
	private Vector3 followEye;
	private Vector3 lookAheadEye;

	private float alpha = 0.0f;
	private boolean lookAheadRequested = false;
	private float fadeOut = 1.0f;
	private long frameStartMs;
	private long lastFrameTime;
	private float fpsSum;
	private float fpsCount;
	private float frameSleepSum;
	private float frameCount;

	/**
	 * Synchronized on this renderer, so other synchronized members of this instance cannot run in
	 * the middle of a frame.
	 */
	@Override
	public final synchronized void onDrawFrame(final GL10 gl) {
		// Without a surface or while paused nothing runs, frame timing included. frameStartMs
		// keeps the time of the last drawn frame, so the first frame after a resume measures the
		// whole gap as frameWorkMs.
		if (hasSurface && !paused) {
			glContext = gl;

			if ( GameState.screenMode == 6 ) {
				applyInput();
				// Slots from cacheCount up to 191 are later reset to blankObject with distance 0
				// and their own index, and the draw loops skip blankObject by identity.
				cacheCount = 0;

				// Crash when damage reaches maxDamage or the player leaves the level bounds
		 	  	if ( ( player.damage >= player.maxDamage || player.position.x < LevelMap.leftBound || player.position.x > LevelMap.rightBound || player.position.z < LevelMap.bottomBound || player.position.z > LevelMap.topBound ) && player.shape == 2 ) {
		 	  		player.damage = player.maxDamage;
		 	  		player.shape = 6;
		 	  		setStringData("Score: " + Integer.toString(score), 10000);
		 	  		showMessage(GameState.gameOverMessage, 10000);

				 	gameOver = true;

					loadHighScores();

					// Hands the camera to the look-ahead view through lookAheadRequested, which starts the
					// blendingToLookAhead blend further down.
					if ( cameraMode == 0 && blendingToFollowCam == false && blendingToLookAhead == false) {
	 	  				cameraMode = 1;
	 	  				lookAheadRequested = true;
	 	  			}

					// With forward pointing straight down, each shape 6 step drops the wreck by
					// radius. At 0.125 per frame, a wreck at y 4.0 lands in 32 frames.
					player.forward.set( 0.0f, -1.0f, 0.0f );
					player.offset.set(0,0,0);
					player.collidable = false;

		  			cursorObject = new DisplayObject( player.position, (byte) 78 );

		  			activeObjects.addElement( cursorObject );

					activeObjects.addElement( new DisplayObject( player.position, (byte) 62, player, (byte) 0 ) );

					player.radius = 0.125f;

		 	  	}

				// Wreck resting on the ground
				if ( player.shape == 5 ) {

					player.rotation.x = 0.0f;
					player.rotation.z = 12.0f;

					if (player.partner==null) {
						activeObjects.addElement( new DisplayObject( player.position, (byte) 66, player) );
	 	  			}

					// nextInt(160) yields 0 to 159, so this fires with a chance of 1 in 160 per
					// frame.
					if (GameState.random.nextInt(160)==100) {
						activeObjects.addElement( new DisplayObject( player.position, (byte) 78 ) );
	 	  			}

					if (flightLoopsPlaying) {
						pauseFlightSounds();
					}
				}

				// Falling after a crash: spin and drop along the forward direction
				if ( player.shape == 6 ) {

					player.previousPosition.set(player.position);
					player.rotation.x -= 1.0f;
					player.rotation.z += 10.0f;

					player.position.x += player.forward.x * player.radius;
					player.position.y += player.forward.y * player.radius;
					player.position.z += player.forward.z * player.radius;

					// The shape 5 block above has already run this frame, so resting behaviour
					// starts next frame. The second dust puff sits 0.35 behind along forwardAxis.
					if (player.position.y < 0) {
						player.position.y = 0;

						activeObjects.addElement( new DisplayObject( player.position, (byte) 78 ) );

						activeList.addElement( new DisplayObject( player.position, (byte) 73 ) );

						scratchVecA = GameState.add( player.position, GameState.scale( player.forwardAxis, -0.35f ) );

						activeList.addElement( new DisplayObject( scratchVecA, (byte) 73 ) );

						activeObjects.addElement( new DisplayObject( player.position, (byte) 66, player) );

						player.shape = 5;
					}
				}

				if ( player.shape == 2 ) {

					// Ease radius toward its target value
					if ( player.radius < player.mass ) { player.radius += 0.005f; }
					if ( player.radius > player.mass ) { player.radius -= 0.005f; }

					// Any nonzero heading retargets radius to bounce. The clamp below keeps radius
					// within bounce..halfWidth even when mass lies outside that range.
					if ( player.heading != 0 ) { player.mass = player.bounce;}

					// Clamp radius
					if (player.radius < player.bounce) {player.radius = player.bounce;}
					if (player.radius > player.halfWidth) {player.radius = player.halfWidth;}

					// Turn forward direction toward the front axis
					player.forward.x = ( player.forward.x * 2.0f ) + player.forwardAxis.x;
					player.forward.y = ( player.forward.y * 2.0f ) + player.forwardAxis.y;
					player.forward.z = ( player.forward.z * 2.0f ) + player.forwardAxis.z;

					// Normalize forward direction
					GameState.normalize( player.forward );

					// Move position along forward direction
					player.previousPosition.set(player.position);
					player.position.x += player.forward.x * player.radius;
					player.position.y += player.forward.y * player.radius;
					player.position.z += player.forward.z * player.radius;

					// touchdownArmed is re-armed only after leaving floor height, so landing effects fire
					// once per touchdown rather than every frame spent on the floor.
					if ( player.position.y > 0.98f ) { touchdownArmed = true; }

					// Floor limit
					if ( player.position.y <= 0.98f ) {
						// The flight band is y 0.98 to 4.41. The music switch and the groundPlane
						// level also use 4.41.
						player.position.y = 0.98f;

						// Damp roll
						if ( GameState.altMode == false ) {

							// Without the floor key, roll still damps, but climbLevel grows by
							// 0.03 per frame while |roll| exceeds 5. At the ceiling it shrinks
							// instead. cameraLift is 1.69 times climbLevel, so the sign raises
							// the camera at the floor and lowers it at the ceiling: a climbLevel
							// of 0.3 lifts it about 0.51.
							if ( GameState.keyFloorInput == true ) { player.rotation.x *= 0.89f; climbLevel *= 0.789f; } else { player.rotation.x *= 0.89f; if ( Math.abs( player.rotation.x ) > 5.0f ) {climbLevel += 0.03f;}}
						}

						if ( GameState.altMode == true && GameState.tiltFloorInput == true ) { player.rotation.x *= 0.89f; climbLevel *= 0.789f;}

						// Landing effects, once per touchdown
						if ( touchdownArmed == true ) {

							touchdownArmed = false;

							// Only when nothing is attached
							if ( player.partner == null ) {

								sounds[17].start();

								endPowerUpFour();

								// Converts player.offset from the player's local axes (side, up,
								// front) into a world point.
								scratchVecA = GameState.add( player.position, GameState.scale( player.rightAxis, player.offset.x ) );
								scratchVecA = GameState.add( scratchVecA, GameState.scale( player.upAxis, player.offset.y ) );
								scratchVecA = GameState.add( scratchVecA, GameState.scale( player.forwardAxis, player.offset.z ) );
								cursorObject = new DisplayObject( scratchVecA, (byte) 70, player, (byte) 0 );
								activeObjects.addElement( cursorObject );

								cursorObject = new DisplayObject( scratchVecA, (byte) 58, player );
								cursorObject.offset.set( player.offset.x, player.offset.y, player.offset.z );
								// 60 to 99.
								cursorObject.timer = GameState.random.nextInt( 40 ) + 60;
								activeObjects.addElement( cursorObject );

								// Debris burst
								scratchVecA.y = 0.5f;
								// nextInt(9) - 5 ranges from -5 to 3. Six draws in nine spawn no
								// debris, and the rest spawn 1 to 3 pieces.
								burstCount = GameState.random.nextInt( 9 ) - 5;

								// indexX is a field, reused by the depth-sorted draw loop.
								for ( indexX = 0; indexX < burstCount; indexX++ ) {
									cursorObject = new DisplayObject( scratchVecA, (byte) 45 );
									cursorObject.radius = 0.1f;
									cursorObject.position.set( scratchVecA );
									cursorObject.modelScale.set( 0.05f, 0.05f, 0.05f );
									cursorObject.scale.set( cursorObject.modelScale );
									cursorObject.scaleSecondary.set( cursorObject.scale );
									activeObjects.addElement( cursorObject );
								}
							}
						}
					}

					// Ceiling limit
					if ( player.position.y >= 4.41f ) {
						player.position.y = 4.41f;

						// Damp roll
						if ( GameState.altMode == false ) {

							if ( GameState.keyCeilingInput == true ) { player.rotation.x *= 0.89f; climbLevel *= 0.789f;} else { player.rotation.x *= 0.89f;  if (Math.abs(player.rotation.x)>5.0){climbLevel -= 0.03f;}}	}

						if ( GameState.altMode == true && GameState.tiltCeilingInput == true ) {player.rotation.x *= 0.789f; climbLevel *= 0.789f;}
					}

					player.applyModelMatrix(gl);

					// Drift correction
					if ( bankReleased == true && pitchReleased == true && GameState.altMode == false ) {player.rotation.x *= 0.98f;}

					if (fadeTime==true || armourOn==true) {player.rotation.z = player.rotation.z * 0.9f;}

					// Adjust planar velocity
					yawRamp *= 0.89f; // Damping
					// Starting at 1.0, damping by 0.89 per frame crosses 0.01 after 40 frames,
					// then snaps to zero.
					if ( yawRamp < 0.01f ) { yawRamp = 0; }

					// Adjust drift
					pitchRamp *= 0.89f; // Damping
					if ( pitchRamp < 0.01f ) { pitchRamp = 0; }

					// Decay climbLevel while no limiting input is held
					if ( ( GameState.altMode == false && ( GameState.keyCeilingInput == true || GameState.keyFloorInput == true ) ) == false && ( GameState.altMode == true && ( GameState.tiltCeilingInput == true || GameState.tiltFloorInput == true ) ) == false ) {

						if ( player.position.y <= 0.98f || player.position.y >= 4.41f ) {
							climbLevel *= 0.89f;
						} else {
							climbLevel *= 0.89f;
						}
					}

					// Snap small values to zero
					if ( Math.abs( climbLevel ) < 0.001f ) { climbLevel = 0; }

					// Count down ticks
					if ( player.ticks > 0 ) {player.ticks--;}

					// Drain damage while repairOn is set
					if ( repairOn == true && player.damage > 0.01f ) { 	player.damage -=0.01f;}
				}

				// Switch music track by altitude and pitch
				if (player.position.y < 4.41f ) {
					// Above 3.91, track two plays. Lower down, the sign of pitch picks the track.
					// At exactly 4.41, where the ceiling clamp puts the player, the outer test
					// fails and the current track keeps playing. musicTrack limits play calls to
					// actual changes.
					if (player.position.y > 3.9099998f) {

						if(musicTrack!=1){musicTrack = 1;playTrackTwo();}

					}else{

						if(player.rotation.x>=0 && musicTrack!=0){musicTrack = 0;playTrackOne();}
						if(player.rotation.x<0 && musicTrack!=1){musicTrack = 1;playTrackTwo();}

					}
				}

				// Share player orientation and state with GameState
				GameState.playerFront.set( player.forwardAxis );
				GameState.playerSide.set( player.rightAxis );
				// A smaller radius, which is also the step per frame, gets a nearer look-ahead
				// point: 2.5 units instead of 3.5.
				if ( player.radius < 0.25f ) {
					GameState.lookAheadPoint.set( GameState.add( player.position, GameState.scale( player.forwardAxis, 2.5f ) ) );
				} else {
					GameState.lookAheadPoint.set( GameState.add( player.position, GameState.scale( player.forwardAxis, 3.5f ) ) );}
				GameState.playerRadius = player.radius;
				GameState.boostLimit = shotDamage;
				GameState.playerGroup = player.group;

				// Camera update
				cameraLift = 1.69f * climbLevel;

				// Follow camera: 5 units behind, 0.59 plus cameraLift along upAxis, never below y
				// 2.3.
				scratchVecA = GameState.add( player.position, GameState.scale( player.forwardAxis, -5.0f));

				scratchVecA = GameState.add( scratchVecA, GameState.scale( player.upAxis, 0.59f + cameraLift ) );

				eyePosition.set( scratchVecA );
				if (eyePosition.y < 2.3f) {eyePosition.y = 2.3f;}

				followEye.set( eyePosition );

				// Look-ahead camera mode
				if (cameraMode==1) {

					// Pick a new look-ahead point when the old one is far behind
					if ( GameState.distance(player.position, lookAheadEye) > 14 && blendingToLookAhead == false && blendingToFollowCam == false ) {

						// Here lookAheadEye holds the look-ahead camera point. A new one is picked 12
						// or 13 units ahead once the player is over 14 units away and no blend is
						// running.
						scratchVecA = GameState.add( player.position, GameState.scale( player.forwardAxis, 12 + GameState.random.nextInt(2) ) );

						choice = GameState.random.nextInt(10);
						// nextInt(1) is always 0, so the offset is exactly +2 or -2 with even
						// odds.
						if ( choice < 5 ) { choice = 2 + GameState.random.nextInt(1); } else { choice = 2 + GameState.random.nextInt(1); choice = choice * -1;}

						scratchVecA = GameState.add(scratchVecA, GameState.scale( player.upAxis, choice ) );

						choice = GameState.random.nextInt(10);
						if ( choice < 5 ) { choice = 2 + GameState.random.nextInt(1); } else { choice = 2 + GameState.random.nextInt(1); choice = choice * -1;}

						scratchVecA = GameState.add(scratchVecA, GameState.scale( player.rightAxis, choice ) );

						if (scratchVecA.y<2.3f) {scratchVecA.y = 2.3f;}
						if (scratchVecA.y>5.0f) {scratchVecA.y = 5.0f;}

						lookAheadEye.set( scratchVecA );
					}

					eyePosition.set(lookAheadEye);

				}else{

					lookAheadEye.set(eyePosition);

				}

				// While either blend runs, the target rises 0.1 per frame, limited by the clamp at
				// y 5.0.
				if (blendingToLookAhead) {lookAheadEye.y += 0.1f;}
				if (blendingToFollowCam) {lookAheadEye.y += 0.1f;}

				if (lookAheadEye.y<2.3f) {lookAheadEye.y = 2.3f;}
				if (lookAheadEye.y>5.0f) {lookAheadEye.y = 5.0f;}

				// Start blend into the look-ahead camera
				if (lookAheadRequested) {
					// lookAheadRequested is a one-shot request. blendingToLookAhead then lasts until fadeOut drops
					// below zero: 21 frames from 1.0 in steps of 0.05.
					blendingToLookAhead = true;
					lookAheadRequested = false;
					fadeOut = 1.0f;
				}

				if (blendingToLookAhead) {
					fadeOut -= 0.05f;
					if (fadeOut < 0) {

						blendingToLookAhead = false;

						cameraMode = 1;

					}
					scratchVecA = GameState.lerp(lookAheadEye, followEye, fadeOut);
					eyePosition.set(scratchVecA);
				}

				// Start blend back to the follow camera
				if (followCamRequested) {
					// followCamRequested is a one-shot request. The blend back runs until alpha drops
					// below 0.1, which takes 12 frames from 1.0 in steps of 0.08, and then the
					// follow camera resumes.
					blendingToFollowCam = true;
					followCamRequested = false;
					alpha = 1.0f;
				}

				if (blendingToFollowCam) {
					alpha -= 0.08f;
					if (alpha < 0.1f) {
						blendingToFollowCam = false;
						cameraMode = 0;
					}
					scratchVecA = GameState.lerp(followEye, lookAheadEye, alpha);
					eyePosition.set(scratchVecA);
				}

				eyeX = eyePosition.x;
				eyeY = eyePosition.y;
				eyeZ = eyePosition.z;
				lookX = player.position.x;
				lookY = player.position.y;
				lookZ = player.position.z;

				// Perspective setup
				gl.glMatrixMode(GL10.GL_PROJECTION);
				// Projection and view are rebuilt every frame on GL_PROJECTION, with near plane
				// 0.1 and far plane 100.
				gl.glLoadIdentity();
				Matrix.setIdentityM(modelMatrix, 0);
				setFrustum(gl, aspect, 0.1f, 100.0f);
				lookAt(gl, eyeX, eyeY, eyeZ, lookX, lookY, lookZ);

				viewDir.set(lookX - eyeX, lookY - eyeY, lookZ - eyeZ);
				GameState.normalize(viewDir);

				updateCellVisibility();

				// Move grid row
				scrollCellGrid();

				updateBullets();
				updateEnemyShots();
				updateEnemies();
				cullInactive();
				updateEffects();
				handleCollisions();

				// Clear the unused depth-sort slots
				for (int i = cacheCount; i < 192; i++) {candidates.setElementAt(blankObject, i);cacheDist[i] = 0.0f;cacheIndex[i] = i;}

				gl.glClearColor( 0.31f, 0.14f, 0.1f, 1.0f);
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT| GL10.GL_DEPTH_BUFFER_BIT);

				// Position skyTransform just below the camera
				skyTransform.position.set(eyePosition);
				skyTransform.position.y -= 0.1f;

				skyTransform.modelScale.x = 2.0f;
				skyTransform.modelScale.y = 2.0f;
				skyTransform.modelScale.z = 2.0f;

				skyTransform.applyModelMatrix(gl);

				gl.glBindTexture( GL10.GL_TEXTURE_2D, textureIds[57] );

				// depthEnabled mirrors the GL depth-test state after each change.
				gl.glDisable(GL10.GL_DEPTH_TEST);depthEnabled=false;
				skyDome.draw(gl);

				gl.glEnable(GL10.GL_DEPTH_TEST);	depthEnabled = true;

				// With GL_DEPTH_TEST off, OpenGL neither tests nor writes depth. Everything up to
				// the player sprite therefore paints in list order, and anything drawn after depth
				// testing is re-enabled covers it.
				gl.glDisable(GL10.GL_DEPTH_TEST);depthEnabled=false;
				groundTransform.position.set(scrollX + 0, 0.0f, scrollZ + 0);
				groundTransform.applyModelMatrix(gl);

				// Overlay with a height-dependent offset
				if (smallScreen==false) {
					gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[116]);
					// The level falls as both heights rise. Player y 0.98 and camera y 2.3 give
					// 0.31 - 0.027 - 0.055, about 0.228.
					groundPlane.level = 0.31f - (0.12f * (player.position.y / 4.41f)) - (0.12f * (eyePosition.y / 5.0f));
					// Applies only with a low camera and negative pitch. Subtracting a negative
					// raises the level: pitch -10 at camera y 2.3 adds 0.06. The smallScreen branch
					// divides by 75 instead of 50.
					if (eyePosition.y < 2.6f && player.rotation.x < 0.0f) {groundPlane.level -= (player.rotation.x / 50f) * (2.6f - eyePosition.y);}

				} else {
					gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[117]);
					groundPlane.level = 0.31f - (0.12f * (player.position.y / 4.41f)) - (0.12f * (eyePosition.y / 5.0f));
					if (eyePosition.y < 2.6f && player.rotation.x < 0.0f) {groundPlane.level -= (player.rotation.x / 75f) * (2.6f - eyePosition.y);}
				}
				// A resting wreck overrides whichever texture was bound above.
				if(player.shape==5) {

					gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[115]);

				}

				groundPlane.draw(gl);

				// Scenery
				for (Object c : cellGrid) {
					DisplayObject e = (DisplayObject) c;

					if (e.renderable) {
						if (!e.removed) {

							drawItem( gl, e, false );}}

				}

				for (Object d : sceneObjects) {

					DisplayObject q = (DisplayObject) d;

					if (q.renderable) {
						if (!q.removed) {
							if (q.collidable) {
								drawShadow( gl, q);}}}}

				// Visible projectiles and effects
				for (Object f : candidates) {

					DisplayObject r = (DisplayObject) f;

					if (r!=blankObject) {
						if (r.collidable){
							drawShadow( gl, r );}
					}
				}

				for (Object f : activeObjects) {

					DisplayObject r = (DisplayObject) f;

					if (r.renderable) {
						if (r.collidable){
							drawShadow( gl, r );}
					}
				}

				for (Object f : actors) {

					DisplayObject r = (DisplayObject) f;

					if (r.renderable) {
						if (r.collidable){
							drawShadow( gl, r );}
					}
				}

				for (Object e : activeList) {

					DisplayObject s = (DisplayObject) e;

					if (s.renderable){
						drawShadow( gl, s );
					}
				}

				// Player model
				if (player.collidable) {
					// collidable is cleared at the crash, so the wreck is no longer drawn here.
					drawShadow( gl, player );}

				gl.glEnable(GL10.GL_DEPTH_TEST);	depthEnabled = true;

				for (Object c : sceneObjects) {
					DisplayObject e = (DisplayObject) c;

					if (e.renderable) {
						if (!e.removed) {

							drawItem( gl, e, false );}}}

				for (Object c : actors) {
					DisplayObject e = (DisplayObject) c;
					if (e.renderable) {
						drawItem( gl, e, false );}}

				// Player projectiles
				for (Object f : bullets) {

					DisplayObject r = (DisplayObject) f;

					if (r.renderable) {
						drawItem( gl, r, false );
					}
				}

				for (Object f : enemyShots) {

					DisplayObject r = (DisplayObject) f;

					if (r.renderable) {
						drawItem( gl, r, false );
					}
				}

				for (Object f : activeObjects) {

					DisplayObject r = (DisplayObject) f;

					if (r.renderable) {
						drawItem( gl, r, false );
					}
				}

				gl.glEnable(GL10.GL_DEPTH_TEST);depthEnabled=true;
				// aircraftModel is drawn with the player's model matrix, so it follows the player.
				player.applyModelMatrix(gl);

				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[100]);

				aircraftModel.draw(gl);

				// Engine flames behind the player
				if (player.shape == 2) {

					// The flame sits 0.69 behind the player centre. A random roll each frame makes
					// it flicker, and boosting moves its length range from 1..2 to 2..3.
					scratchVecA = GameState.add(player.position, GameState.scale(player.rightAxis, 0));
					scratchVecA = GameState.add( scratchVecA, GameState.scale( player.upAxis, 0));
					scratchVecA = GameState.add( scratchVecA, GameState.scale( player.forwardAxis, -0.69f));

					effectTransform.position.set( scratchVecA );
					effectTransform.rotation.set( player.rotation );
					effectTransform.rotation.z = GameState.random.nextFloat() * 360.f;
					if (boosting==false) {
						effectTransform.modelScale.set( 1.0f, 1.0f, 1.0f + GameState.random.nextFloat() );
					} else {
						effectTransform.modelScale.set( 1.0f, 1.0f, 2.0f + GameState.random.nextFloat() );
					}
					effectTransform.applyModelMatrix(gl);

					gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[100]);

					flameMesh.draw(gl);

					if (boosting) {
						// Two extra boost flames, each 0.16 to one side, 0.09 down and 0.59 back.
						scratchVecA = GameState.add(player.position, GameState.scale(player.rightAxis, 0.16f));
						scratchVecA = GameState.add( scratchVecA, GameState.scale( player.upAxis, -0.09f));
						scratchVecA = GameState.add( scratchVecA, GameState.scale( player.forwardAxis, -0.59f));

						effectTransform.position.set( scratchVecA );
						effectTransform.applyModelMatrix(gl);
						flameMesh.draw(gl);

						scratchVecA = GameState.add(player.position, GameState.scale(player.rightAxis, -0.16f));
						scratchVecA = GameState.add( scratchVecA, GameState.scale( player.upAxis, -0.09f));
						scratchVecA = GameState.add( scratchVecA, GameState.scale( player.forwardAxis, -0.59f));

						effectTransform.position.set( scratchVecA );
						effectTransform.applyModelMatrix(gl);
						flameMesh.draw(gl);
					}

				}

				gl.glEnable(GL10.GL_DEPTH_TEST);	depthEnabled = true;
				// Sorts all 192 slots, blanks included. The loop below walks the sorted index from
				// 191 down to 0.
				sortByDepth( cacheDist, cacheIndex, 0, 191 );

				// Draw cached objects far to near
				for (indexX = 191; indexX >= 0; indexX--) {

					currentObject = (DisplayObject) candidates.elementAt(cacheIndex[indexX]);
					if (currentObject!=blankObject) {

						drawItem( gl, currentObject, true );
					}
				}
				drawHud(gl);

				// Periodically activate a level object
				nextEventTime -= (frameWorkMs + frameSpareMs);
				// Both deltas come from the previous frame: frameWorkMs is work time and frameSpareMs the
				// sleep, clamped at 0. Their sum is max(50, frameWorkMs), so 30 ms of work gives 50 and
				// 70 ms gives 70.
				if (nextEventTime < 0) {
					nextEventTime = GameState.random.nextInt(1000) + 1000;

					// With neither gameOver nor noGameRunning set, any of the first six level objects
					// can be chosen. Otherwise only index 0, 4 or 5 can.
					if (gameOver==false && noGameRunning == false) {
						currentObject = (DisplayObject) menuTiles.elementAt(GameState.random.nextInt(6));

						currentObject.grounded = true;}

					if (gameOver || noGameRunning == true) {

						bonusScore = GameState.random.nextInt(3);

						switch(bonusScore) {

							case 0:
								currentObject = (DisplayObject) menuTiles.elementAt(0);
								currentObject.grounded = true;
								break;

							case 1:
								currentObject = (DisplayObject) menuTiles.elementAt(4);
								currentObject.grounded = true;
								break;

							case 2:
								currentObject = (DisplayObject) menuTiles.elementAt(5);
								currentObject.grounded = true;
								break;

						} }

					// A chosen object of type -46 is switched back off, and index 0 takes its
					// place unless saveExists is set.
					if (currentObject.type == -46) {
						if (saveExists==false) {
							currentObject.grounded = false;

							currentObject = (DisplayObject) menuTiles.elementAt(0);
							currentObject.grounded = true;
						}}}

				// Count down the pause cooldown
				if (powerUpFourOn == false) {

					// Counts down in milliseconds by the same frame time and stops at 0.
					if (pauseCooldownMs > 0) {

						pauseCooldownMs -= (frameWorkMs + frameSpareMs);

						if (pauseCooldownMs < 0) { pauseCooldownMs = 0; }
					}}}

			if ( GameState.screenMode == 2 ) {
				drawMenuFrame( gl ); }

			if ( GameState.screenMode == 4 ) {

				gl.glClearColor( 0.0f, 0.0f, 0.0f, 1.0f );
				gl.glClear( GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT );

				// Placed from the look-at point plus camX, pageOneScroll and pageTwoScroll, so it depends on where
				// the last gameplay frame left the camera.
				backdrop.position.set( this.lookX + 0.6f- (camX / 4f), this.lookY + (pageOneScroll+pageTwoScroll)/6f, this.lookZ-1 );
				backdrop.modelScale.set(11,11, 1);

				backdrop.applyModelMatrix(gl);
				gl.glBindTexture( GL10.GL_TEXTURE_2D, textureIds[ 200 ] );

				tileQuad.draw(gl);

				// Titles are centred at (screenWidth - text width) / 2. Rows run from 65% down to
				// 25% of the height in steps of 10%. GameState.highScores needs at least 5 rows of
				// 4 values.
				textRenderer.setText( "HIGH SCORES" );
				textX = ( screenWidth - textRenderer.measureWidth() ) / 2.0f;
				textRenderer.draw( gl, textX, (int) (screenHeight * 0.88f), screenWidth, screenHeight );

				textRenderer.setText( "      Score" );
				textX = (int) ( screenWidth * 0.08f );
				textRenderer.draw( gl, textX, (int) ( screenHeight * 0.75f ), screenWidth, screenHeight );
				textRenderer.setText( "1.  " + String.valueOf(GameState.highScores[0][0]) );
				textX = (int) ( screenWidth * 0.08f );
				textRenderer.draw( gl, textX, (int) ( screenHeight * 0.65f ), screenWidth, screenHeight );
				textRenderer.setText( "2.  " + String.valueOf(GameState.highScores[1][0]) );
				textX = (int) ( screenWidth * 0.08f );
				textRenderer.draw( gl, textX, (int) ( screenHeight * 0.55f ), screenWidth, screenHeight );
				textRenderer.setText( "3.  " + String.valueOf(GameState.highScores[2][0]) );
				textX = (int) ( screenWidth * 0.08f );
				textRenderer.draw( gl, textX, (int) ( screenHeight * 0.45f ), screenWidth, screenHeight );
				textRenderer.setText( "4.  " + String.valueOf(GameState.highScores[3][0]) );
				textX = (int) ( screenWidth * 0.08f );
				textRenderer.draw( gl, textX, (int) ( screenHeight * 0.35f ), screenWidth, screenHeight );
				textRenderer.setText( "5.  " + String.valueOf(GameState.highScores[4][0]) );
				textX = (int) ( screenWidth * 0.08f );
				textRenderer.draw( gl, textX, (int) ( screenHeight * 0.25f ), screenWidth, screenHeight );

				textRenderer.setText( "Checkpoints" );
				textX = (int) ( screenWidth * 0.32f );
				textRenderer.draw( gl, textX, (int) ( screenHeight * 0.75f ), screenWidth, screenHeight );
				textRenderer.setText( String.valueOf(GameState.highScores[0][1]) + "%" );
				textX = (int) ( screenWidth * 0.38f );
				textRenderer.draw( gl, textX, (int) ( screenHeight * 0.65f ), screenWidth, screenHeight );
				textRenderer.setText( String.valueOf(GameState.highScores[1][1]) + "%" );
				textX = (int) ( screenWidth * 0.38f );
				textRenderer.draw( gl, textX, (int) ( screenHeight * 0.55f ), screenWidth, screenHeight );
				textRenderer.setText( String.valueOf(GameState.highScores[2][1]) + "%" );
				textX = (int) ( screenWidth * 0.38f );
				textRenderer.draw( gl, textX, (int) ( screenHeight * 0.45f ), screenWidth, screenHeight );
				textRenderer.setText( String.valueOf(GameState.highScores[3][1]) + "%" );
				textX = (int) ( screenWidth * 0.38f );
				textRenderer.draw( gl, textX, (int) ( screenHeight * 0.35f ), screenWidth, screenHeight );
				textRenderer.setText( String.valueOf(GameState.highScores[4][1]) + "%" );
				textX = (int) ( screenWidth * 0.38f );
				textRenderer.draw( gl, textX, (int) ( screenHeight * 0.25f ), screenWidth, screenHeight );

				textRenderer.setText( "H.Q." );
				textX = (int) ( screenWidth * 0.61f );
				textRenderer.draw( gl, textX, (int) ( screenHeight * 0.75f ), screenWidth, screenHeight );
				textRenderer.setText( String.valueOf(GameState.highScores[0][2]) + "%" );
				textX = (int) ( screenWidth * 0.61f );
				textRenderer.draw( gl, textX, (int) ( screenHeight * 0.65f ), screenWidth, screenHeight );
				textRenderer.setText( String.valueOf(GameState.highScores[1][2]) + "%" );
				textX = (int) ( screenWidth * 0.61f );
				textRenderer.draw( gl, textX, (int) ( screenHeight * 0.55f ), screenWidth, screenHeight );
				textRenderer.setText( String.valueOf(GameState.highScores[2][2]) + "%" );
				textX = (int) ( screenWidth * 0.61f );
				textRenderer.draw( gl, textX, (int) ( screenHeight * 0.45f ), screenWidth, screenHeight );
				textRenderer.setText( String.valueOf(GameState.highScores[3][2]) + "%" );
				textX = (int) ( screenWidth * 0.61f );
				textRenderer.draw( gl, textX, (int) ( screenHeight * 0.35f ), screenWidth, screenHeight );
				textRenderer.setText( String.valueOf(GameState.highScores[4][2]) + "%" );
				textX = (int) ( screenWidth * 0.61f );
				textRenderer.draw( gl, textX, (int) ( screenHeight * 0.25f ), screenWidth, screenHeight );

				textRenderer.setText( "Enemies" );
				textX = (int) ( screenWidth * 0.78f );
				textRenderer.draw( gl, textX, (int) ( screenHeight * 0.75f ), screenWidth, screenHeight );
				textRenderer.setText( String.valueOf(GameState.highScores[0][3]) + "%" );
				textX = (int) ( screenWidth * 0.81f );
				textRenderer.draw( gl, textX, (int) ( screenHeight * 0.65f ), screenWidth, screenHeight );
				textRenderer.setText( String.valueOf(GameState.highScores[1][3]) + "%" );
				textX = (int) ( screenWidth * 0.81f );
				textRenderer.draw( gl, textX, (int) ( screenHeight * 0.55f ), screenWidth, screenHeight );
				textRenderer.setText( String.valueOf(GameState.highScores[2][3]) + "%" );
				textX = (int) ( screenWidth * 0.81f );
				textRenderer.draw( gl, textX, (int) ( screenHeight * 0.45f ), screenWidth, screenHeight );
				textRenderer.setText( String.valueOf(GameState.highScores[3][3]) + "%" );
				textX = (int) ( screenWidth * 0.81f );
				textRenderer.draw( gl, textX, (int) ( screenHeight * 0.35f ), screenWidth, screenHeight );
				textRenderer.setText( String.valueOf(GameState.highScores[4][3] ) + "%");
				textX = (int) ( screenWidth * 0.81f );
				textRenderer.draw( gl, textX, (int) ( screenHeight * 0.25f ), screenWidth, screenHeight );

				if ( GameState.adClickPoints > 1 ) {
					textRenderer.setText( "AdClick Points: " + Integer.toString(GameState.adClickPoints) + " Points" );
				} else {
					textRenderer.setText( "AdClick Points: " + Integer.toString(GameState.adClickPoints) );
				}
				textX = ( screenWidth - textRenderer.measureWidth() ) / 2.0f;
				textRenderer.draw( gl, textX, (int) (screenHeight * 0.12f), screenWidth, screenHeight );

				textRenderer.setText( "Tap or Back for Menu" );
				textX = ( screenWidth - textRenderer.measureWidth() ) / 2.0f;
				textRenderer.draw( gl, textX, (int) ( screenHeight * 0.03f ), screenWidth, screenHeight );

				// Switches to mode 2 only after this frame's table has been drawn.
				if ( touchAction == 2 ) { GameState.screenMode = 2; }
			}

			if (GameState.adsEnabled&&GameState.adHidden==false) {
				if (GameState.adShown) {
					// Milliseconds. Every 9000 the hint shows again: as HUD text in modes 2 and 4,
					// and as a message with duration 3000 in mode 6.
					GameState.adMessageTimer -= (frameWorkMs + frameSpareMs);
					if ( GameState.adMessageTimer < 0 ) {
						if ( GameState.screenMode == 2 || GameState.screenMode == 4 ) {
							instance.setHudText( "Click on Ad to Hide" ); }
						if ( GameState.screenMode == 6 ) {
							instance.showMessage( GameState.adMessage, 3000 ); }
						// Ad message change times
						GameState.adMessageTimer = 9000;
					}  }
			}

			if ( GameState.showFps ) {

				// Instantaneous rate from the gap since the previous measured frame, so a 50 ms
				// gap gives 20.
				currentFps = 1000.0f / ( System.currentTimeMillis() - lastFrameTime );
				lastFrameTime = System.currentTimeMillis();
				// The sums reset once 46 samples are in, so averageFps covers at most the last 46
				// frames.
				if ( fpsCount > 45.f ) {
					fpsSum = 0;
					fpsCount = 0;
				}
				fpsSum += currentFps;
				fpsCount += 1.0f;
				averageFps = fpsSum / fpsCount;

			}

			// Cap frame rate if needed
			frameWorkMs = (int) ( System.currentTimeMillis() - frameStartMs );
			// frameStartMs was set after the sleep at the end of the previous frame, so frameWorkMs is
			// this frame's work time. Sleeping up to 50 ms caps the loop near 20 frames per
			// second.
			if ( frameWorkMs < 50 ) {
				try {
					Thread.sleep( 50 - frameWorkMs );
				} catch (Exception e) {
					Log.w( "GameRenderer.onDrawFrame", "Thread.sleep.Exception" );
				}
			}
			// Computed before the clamp below, so averageSpareMs can average in negative values: 80
			// ms of work adds -30 to frameSleepSum.
			frameSpareMs = 50 - frameWorkMs;

			// Average the spare time over up to 45 frames
			if ( frameCount > 45.f ) {
				frameSleepSum = 0;
				frameCount = 0;
			}
			frameSleepSum += (float) frameSpareMs;
			frameCount += 1.0f;
			averageSpareMs = frameSleepSum / frameCount;

			if ( frameSpareMs < 0 ) { frameSpareMs = 0; }
			// Taken after the sleep, so the next frameWorkMs excludes it.
			frameStartMs = System.currentTimeMillis();

		}
	}

    private int gridHeight = gridCols * tileWidth;
    private int halfCellW = tileWidth / 2;
    private int halfCellH = tileDepth / 2;
    private int centerX = gridWidth / 2;
    private int centerY = gridHeight / 2;

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        screenWidth = width;
        screenHeight = height;
        aspect = (float) screenWidth / (float) screenHeight;
        // Screens under 400 px high set both the local smallScreen flag and the shared small-screen
        // flag, and enlarge the button row by 1.42.
        if (screenHeight < 400) {
            smallScreen = true;
            GameState.smallScreenLayout = true;
        } else {
            smallScreen = false;
            GameState.smallScreenLayout = false;
        }
        if (smallScreen) powerUpLight.scale.set(1.42f, 1.42f, 1);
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
        GameState.checkpointMessage = fontAtlas.add(GameState.checkpointMessageTexts[0], this.textPaint);
        GameState.repairedMessage = fontAtlas.add(GameState.repairedMessageTexts[0], this.textPaint);
        GameState.reserveRepairMessage = fontAtlas.add(GameState.reserveRepairMessageTexts[0], this.textPaint);
        GameState.damageMessage = fontAtlas.add(GameState.damageMessageTexts[0], this.textPaint);
        GameState.baseHitMessage = fontAtlas.add(GameState.baseHitMessageTexts[0], this.textPaint);
        GameState.baseStrengthCaption = fontAtlas.add(GameState.baseStrengthCaptionTexts[0], this.textPaint);
        GameState.baseDestroyedMessage = fontAtlas.add(GameState.baseDestroyedMessageTexts[0], this.textPaint);
        GameState.clearMessage = fontAtlas.add(GameState.clearMessageTexts[0], this.textPaint);
        GameState.missionCompleteMessage = fontAtlas.add(GameState.missionCompleteMessageTexts[0], this.textPaint);
        GameState.gameOverMessage = fontAtlas.add(GameState.gameOverMessageTexts[0], this.textPaint);
        GameState.adMessage = fontAtlas.add(GameState.adMessageTexts[0], this.textPaint);
        GameState.repairPadMessage = fontAtlas.add(GameState.repairPadMessageTexts[0], this.textPaint);
        GameState.powerUpFourOffMessage = fontAtlas.add(GameState.powerUpFourOffMessageTexts[0], this.textPaint);
        GameState.tiltCalibratedMessage = fontAtlas.add(GameState.tiltCalibratedMessageTexts[0], this.textPaint);
        GameState.tiltOnMessage = fontAtlas.add(GameState.tiltOnMessageTexts[0], this.textPaint);
        GameState.tiltOffMessage = fontAtlas.add(GameState.tiltOffMessageTexts[0], this.textPaint);
        GameState.repairTitle = fontAtlas.add(GameState.repairTitleTexts[0], this.textPaint);
        GameState.notAvailableText = fontAtlas.add(GameState.notAvailableTexts[0], this.textPaint);
        GameState.powerUpPanelText = fontAtlas.add(GameState.powerUpPanelTexts[0], this.textPaint);
        GameState.offText = fontAtlas.add(GameState.offTexts[0], this.textPaint);
        GameState.needsTenPointsText = fontAtlas.add(GameState.needsTenPointsTexts[0], this.textPaint);
        GameState.onText = fontAtlas.add(GameState.onTexts[0], this.textPaint);
        GameState.needsTwentyFivePointsText = fontAtlas.add(GameState.needsTwentyFivePointsTexts[0], this.textPaint);
        GameState.armourTitle = fontAtlas.add(GameState.armourTitleTexts[0], this.textPaint);
        GameState.tiltBoostTitle = fontAtlas.add(GameState.tiltBoostTitleTexts[0], this.textPaint);
        GameState.steeringBoostTitle = fontAtlas.add(GameState.steeringBoostTitleTexts[0], this.textPaint);
        GameState.powerUpFourTitle = fontAtlas.add(GameState.powerUpFourTitleTexts[0], this.textPaint);
        GameState.needsFiftyPointsText = fontAtlas.add(GameState.needsFiftyPointsTexts[0], this.textPaint);
        GameState.damageWarningId = fontAtlas.add(GameState.damageWarnings[0], this.textPaint);
        fontAtlas.endAdding(gl);
        if (hqStrengthLabel != null) {
            hqStrengthLabel.release(gl);
        } else {
            hqStrengthLabel = new TextRenderer();
        }
        hqStrengthLabel.init(gl, textPaint);

        if (textRenderer != null) {
            textRenderer.release(gl);
        } else {
            textRenderer = new TextRenderer();
        }
        textRenderer.init(gl, textPaint);
        if (screenHeight > 400) {
            lowDetail = true;
        } else {
            lowDetail = false;
        }
        lowDetail = true;

        // The tile grid is sized and filled only on the first surface change
        if (!gridBuilt) {
            gridBuilt = true;
            this.scrollX = 0;
            this.scrollXStep = 0;
            this.scrollZ = 0;
            this.scrollZStep = 0;
            // The grid is 9x9 only above 400 px. A height of exactly 400 is not a small screen
            // above, but it still gets the 7x7 grid.
            this.gridCols = screenHeight > 400 ? 9 : 7;
            this.gridRows = screenHeight > 400 ? 9 : 7;
            this.gridMinCol = gridCols / 2 * -1;
            this.gridMaxCol = gridCols / 2 + 1;
            this.gridMinRow = gridRows / 2 * -1;
            this.gridMaxRow = gridRows / 2 + 1;
            this.tileWidth = 6;
            this.tileDepth = 6;
            this.gridWidth = gridCols * tileWidth;
            this.gridHeight = gridCols * tileWidth;
            this.cullRange = gridWidth - tileWidth;
            this.halfCellW = tileWidth / 2;
            this.halfCellH = tileDepth / 2;
            this.centerX = gridWidth / 2;
            this.centerY = gridHeight / 2;
            // For 9 columns of width 6, gridWidth is 54, so maxCandidateDist is 27 and farDist is
            // 33. For 7 columns these are 42, 21 and 27.
            maxCandidateDist = (float) (gridWidth / 2);
            farDist = (float) (gridWidth / 2) + 5.0F + 1.0F;
            indexY = gridMinRow;
            // indexY and indexX are fields, not locals: nextTile reads them as the cell offset, and
            // indexX is reused as the texture loop index in onSurfaceCreated. Tiles are added row
            // by row, gridRows * gridCols in all.
            for ( ; indexY < gridMaxRow; ++indexY) {
                indexX = gridMinCol;
                for ( ; indexX < gridMaxCol; ++indexX) {
                    cellGrid.addElement(nextTile());
                }
            }
        }

        // Mode 6 points the camera at the player with a 0.1 to 100 depth range. It leaves the
        // depth test as it already stood.
        if (GameState.screenMode == 6) {
            resumeMusic();
            playStartSound();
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
        if (GameState.screenMode == 2 || GameState.screenMode == 4) {
            playMenuMusic();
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
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, (float) GL10.GL_MODULATE);
        // textureIds must hold at least as many entries as there are texture resources.
        gl.glGenTextures(GameState.textureResources.length, textureIds, 0);

        // Upload every raw bitmap resource into its own texture
        Bitmap bitmap;
        InputStream stream;
        for (indexX = 0; indexX < GameState.textureResources.length; ++indexX) {
            stream = null;
            try {
                stream = appContext.getResources().openRawResource(GameState.textureResources[indexX]);
                bitmap = BitmapFactory.decodeStream(stream);
            } finally {
                try {
                    if (stream != null) stream.close();
                } catch (IOException ex) {
                }
            }
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[indexX]);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, (float) GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, (float) GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, (float) GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, (float) GL10.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            // texImage2D has copied the pixels into GL by this point, so the bitmap's memory can
            // be freed.
            bitmap.recycle();
        }
        saveExists = isSaveAvailable();
        // This is set only after every texture has been uploaded.
        hasSurface = true;
    }

    public GameRenderer(Context context) {
        // DisplayObject reads instance; the sounds and textures read appContext.
        instance = this;
        appContext = context;
        textureIds = new int[GameState.textureResources.length];
        labelOffsets = new float[6];
        projectionMatrix = new float[16];
        viewMatrix = new float[16];
        modelMatrix = new float[16];
        Matrix.setIdentityM(modelMatrix, 0);
        viewport = new int[4];
        nearPoint = new float[3];
        farPoint = new float[3];
        cacheDist = new float[192];
        cacheIndex = new int[192];
        initialTileMap = new byte[LevelMap.tileMap.length][5];
        headingBaseTexCoords = new float[8];
        headingTexCoords = new float[8];
        damageBarBaseTexCoords = new float[8];
        damageBarTexCoords = new float[8];
        followEye = new Vector3();
        lookAheadEye = new Vector3();
        vectorD = new Vector3();
        forwardAxisVec = new Vector3();
        explosionPoint = new Vector3();
        scratchVecA = new Vector3();
        scratchVecB = new Vector3();
        effectTransform = new DisplayObject();
        groundTransform = new DisplayObject();
        skyTransform = new DisplayObject();
        markerActor = new DisplayObject();
        reticleTransform = new DisplayObject();
        backdrop = new DisplayObject();
        loadSounds();
        loadLevel();
    }

    // Hides the cells outside the view by the rules updateEffects uses for the same types: 26 and
    // 28 within a wide cone at any range, the others within a 0.7 cone and farDist.
    private void updateCellVisibility() {
        for (Object c : cellGrid) {
            DisplayObject cell = (DisplayObject) c;
            Vector3 toCell = GameState.difference(cell.position, eyePosition);
            float cellDistance = GameState.length(toCell);
            float cellDot = GameState.dot(GameState.normalize(toCell), viewDir);
            if (cell.type == 26 || cell.type == 28) {
                cell.renderable = cellDot >= 0.1F || cellDistance <= cell.scale.x / 2;
            } else {
                cell.renderable = (cellDot >= 0.7F || cellDistance <= cell.scale.x / 2) && cellDistance <= farDist;
            }
        }
    }

    /**
     * Keeps the player over the centre cell. Once the player is more than half a tile from the
     * grid centre, the grid moves one tile: the cells that leave it are dropped and the entering
     * ones are built by nextTile. cellGrid stays gridRows * gridCols, row by row.
     */
    private void scrollCellGrid() {
        // Map columns and rows count towards lower x and z.
        int stepX = player.position.x > scrollX + halfCellW ? -1 : player.position.x < scrollX - halfCellW ? 1 : 0;
        int stepZ = player.position.z > scrollZ + halfCellH ? -1 : player.position.z < scrollZ - halfCellH ? 1 : 0;
        if (stepX == 0 && stepZ == 0) {
            return;
        }
        scrollX -= stepX * tileWidth;
        scrollZ -= stepZ * tileDepth;
        mapColumn += stepX;
        mapRow += stepZ;
        Vector cells = new Vector();
        for (indexY = gridMinRow; indexY < gridMaxRow; ++indexY) {
            for (indexX = gridMinCol; indexX < gridMaxCol; ++indexX) {
                // The cell for this offset sat one step further along before the move.
                int oldX = indexX + stepX;
                int oldY = indexY + stepZ;
                if (oldX >= gridMinCol && oldX < gridMaxCol && oldY >= gridMinRow && oldY < gridMaxRow) {
                    cells.addElement(cellGrid.elementAt((oldY - gridMinRow) * gridCols + oldX - gridMinCol));
                } else {
                    cells.addElement(nextTile());
                }
            }
        }
        // A dropped holder's object goes too: the removal passes take updated objects out of
        // their lists, and sceneObjects, which has no such pass, loses it here.
        for (Object c : cellGrid) {
            DisplayObject cell = (DisplayObject) c;
            if (!cells.contains(cell) && cell.partner != null) {
                cell.partner.updated = true;
                sceneObjects.removeElement(cell.partner);
            }
        }
        cellGrid.clear();
        cellGrid.addAll(cells);
    }
}
