package opengl_es.exionfly;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;
import javax.microedition.khronos.opengles.GL10;

/**
 * Most per-game state lives in fields that resetGame sets back to start values. The object lists
 * are static, so every instance shares them, and resetGame clears them for all.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {
    private static GL10 gl;
    private static Vector backgroundObjects;
    private static Vector effectObjects;
    private static Vector shotObjects;
    private static Vector overlayObjects;
    private static Vector gameObjects;
    private static DisplayObject spawned;
    private static Vector removedObjects;
    private static Vector specialObjects;
    private static DisplayObject spareObject;
    public static GameRenderer instance;
    private static MediaPlayer[] sounds = new MediaPlayer[GameState.soundResources.length];
    private static Vector3 upAxis = new Vector3(0.0F, 1.0F, 0.0F);
    private DisplayObject player;
    private DisplayObject cursorObject;
    private DisplayObject markerObject;
    /**
     * These serve as the cell offset that nextTile reads and also as loop counters in resetGame,
     * saveGame and the high-score methods. Calling any of those between setting the offset and
     * calling nextTile changes which cell gets built.
     */
    private int indexX;
    private int indexY;
    private int duplicateFound;
    private Vector cellSlots;
    private DisplayObject emptyCell;
    private float timeScale;
    public Vector3 cameraPosition;
    public boolean running = false;
    private boolean loaded = false;
    private boolean gameSaved = false;
    private boolean surfaceReady = false;
    private byte spawnType = 1;
    private byte stageNumber = 1;
    private float speedFactor = 1.0F;
    private float fadeLevel = 0.0F;
    private boolean paused = false;
    private boolean introShown = false;
    private boolean tutorialShown = false;
    private boolean warningShown = false;
    private boolean bonusTimePending = false;
    private boolean firstSpawn = true;
    private boolean spawnLocked = false;
    private long spawnTimer = 0L;
    private boolean mapFresh = true;
    private int comboScore = 0;
    private int comboTimer = 0;
    private int comboLevel = 0;
    private boolean canFire = true;
    private int fireDelay = 15;
    private int reloadDelay = 60;
    private int enemyCount = 0;
    private int powerupCount = 0;
    private boolean baseOnePlaced = false;
    private boolean baseTwoPlaced = false;
    private boolean baseThreePlaced = false;
    private int baseOneTimer = 0;
    private int baseTwoTimer = 0;
    private int baseThreeTimer = 0;
    private boolean debugMode = false;
    private float shakeX = 0.0F;
    private float shakeY = 0.0F;
    private float shakeZ = 0.0F;
    public byte gameState = 0;
    private boolean touchDown = false;
    private boolean touchMoved = false;
    private float touchDistance = 0.0F;
    private boolean zoomIn = false;
    private boolean zoomOut = false;
    private float zoom = 1.0F;
    private int scrollX = 0;
    private byte scrollXStep = 0;
    private int scrollZ = 0;
    private byte scrollZStep = 0;
    private int tileWidth = 6;
    private int tileDepth = 6;
    private boolean bossActive;
    private int mapColumn;
    private int currentColumn;
    private int lastColumn;
    private int mapRow;
    private int currentRow;
    private int lastRow;
    private byte tileType;
    private boolean spawnable;
    private float[] cellDepths;
    private int[] cellOrder;
    private int basesDestroyed;
    private boolean bossSpawned;
    private boolean bossKilled;
    private int basePercent;
    private int objectivesDone;
    private int objectivePercent;
    private int enemiesLeft;
    private int enemiesTotal;
    private int clearPercent;
    private boolean finished;
    private int score;
    private int ammo;
    private int maxAmmo;
    private int kills;
    private int countdown;
    private int roll;
    private float[] modelMatrix;
    private float[] viewMatrix;
    private float cameraX;
    private float cameraY;
    private boolean messageShown;
    private long messageTime;
    private boolean alertShown;
    private long alertTime;
    private boolean noticeShown;
    private long noticeTime;
    private boolean hintShown;
    private long hintTime;
    private boolean flashShown;
    private long flashTime;
    private long bonusTime;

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
        tileType = LevelMap.tiles[currentRow][currentColumn];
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
            if (powerupCount <= 0 && enemyCount <= 0 && !bossActive) {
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
            // The cast truncates the threshold. With maxEnergy 100 the threshold is 80, so energy
            // must be at least 81 for the 1-in-30 boss chance. Above 30 the chance drops to 1 in
            // 390, and at 30 or below no boss tile is placed.
            if (player.energy > (int) (player.maxEnergy * 0.8F) && !bossSpawned && GameState.bossesLeft > 0) {
                roll = GameState.random.nextInt(30);
                if (roll == 15) {
                    tileType = 30;
                }
            } else if (player.energy > (int) (player.maxEnergy * 0.3F) && !bossSpawned && GameState.bossesLeft > 0) {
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
                powerupCount++;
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
        // enemyCount. A nonzero count stops the powerup/enemy filler above.
        if (tileType == 1) {
            enemyCount++;
        }
        // Once bossSpawned is set, the filler places no further boss tile until resetGame. The
        // warning shows only when energy is above 80% of max.
        if (tileType == 30) {
            bossSpawned = true;
            if (player.energy > (int) (player.maxEnergy * 0.8F)) {
                showMessage(GameState.bossWarningText, 3000L);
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
                    overlayObjects.addElement(spawned);
                } else if (tileType != 23 && tileType != 57 && tileType != 33 && tileType != 35 && tileType != 37 && tileType != 38 && tileType != 39 && tileType != 40) {
                    if (tileType != 7 && tileType != 108) {
                        gameObjects.addElement(spawned);
                    }
                    // Each base type is placed only once
                    if (tileType == 7 || tileType == 108) {
                        if (spawnType == 0 && !baseOnePlaced) {
                            baseOnePlaced = true;
                            spawned.weaponType = spawnType;
                            // A stored timer of 0 means none was saved, so the base starts at its
                            // full 3000. A nonzero stored value resumes instead. The other two
                            // bases follow the same rule with 6000 and 9000. A base whose type is
                            // already placed joins no list, and its cell gets no content.
                            spawned.timer = baseOneTimer == 0 ? 3000 : baseOneTimer;
                            spawned.timerMax = 3000;
                            gameObjects.addElement(spawned);
                        }
                        if (spawnType == 1 && !baseTwoPlaced) {
                            baseTwoPlaced = true;
                            spawned.weaponType = spawnType;
                            spawned.timer = baseTwoTimer == 0 ? 6000 : baseTwoTimer;
                            spawned.timerMax = 6000;
                            gameObjects.addElement(spawned);
                        }
                        if (spawnType == 2 && !baseThreePlaced) {
                            baseThreePlaced = true;
                            spawned.weaponType = spawnType;
                            spawned.timer = baseThreeTimer == 0 ? 9000 : baseThreeTimer;
                            spawned.timerMax = 9000;
                            gameObjects.addElement(spawned);
                        }
                    }
                } else {
                    if (tileType == 23) {
                        // nextFloat() lies in [0,1), so each offset falls in [-2,2).
                        spawned.position.x += GameState.random.nextFloat() * 4.0F - 2.0F;
                        spawned.position.z += GameState.random.nextFloat() * 4.0F - 2.0F;
                    }
                    backgroundObjects.addElement(spawned);
                }
            } else {
                specialObjects.addElement(spawned);
            }
            // One tile-73 cell in five also gets a type-66 background object at its position.
            if (tileType == 73 && GameState.random.nextInt(5) == 3) {
                backgroundObjects.addElement(new DisplayObject(spawned.position, (byte) 66));
            }
            if (tileType == 104 || tileType == 105 || tileType == 106 || tileType == 103 || tileType == 107 || tileType == 108 || tileType == 109 || tileType == 110
                    || tileType == 111) {
                spawned.attached = new DisplayObject(spawned.position, (byte) 73);
                overlayObjects.addElement(spawned.attached);
            }
            // An enemy cell also gets a ground tile of type 25. spawned then points at that ground
            // tile, so the map row/column and the cell content below refer to the ground, not to
            // the enemy added earlier.
            if (tileType == 1) {
                applyWeapon(spawnType, spawned);
                DisplayObject ground = new DisplayObject(scrollX + indexX * -1 * tileWidth, scrollZ + indexY * -1 * tileDepth, (byte) 25);
                ground.empty = false;
                spawned = ground;
                gameObjects.addElement(spawned);
            }
            // Only cells inside the map record their map row and column.
            currentRow = mapRow + indexY;
            if (currentRow >= 0 && currentRow <= lastRow) {
                spawned.mapRow = currentRow;
            }
            currentColumn = mapColumn + indexX;
            if (currentColumn >= 0 && currentColumn <= lastColumn) {
                spawned.mapColumn = currentColumn;
            }
            // A spawnable cell is an empty holder that points at its object. A non-spawnable cell
            // is itself the display object.
            cell = new DisplayObject();
            cell.empty = true;
            if (tileType != 7 && tileType != 108) {
                cell.content = spawned;
            }
        } else {
            cell = new DisplayObject(scrollX + indexX * -1 * tileWidth, scrollZ + indexY * -1 * tileDepth, tileType);
            spawned = cell;
        }
        return cell;
    }

    private void startBonusTime() {
        // This runs once per pending flag. Later calls do nothing until bonusTimePending is set
        // again.
        if (bonusTimePending) {
            bonusTimePending = false;
            showMessage(GameState.bonusTimeText, 3000L);
            bonusTime = 60000L;
        }
    }

    private void resetGame() {
        introShown = false;
        tutorialShown = false;
        warningShown = false;
        bonusTimePending = false;
        firstSpawn = true;
        spawnLocked = false;
        spawnTimer = 0L;
        loaded = false;
        mapFresh = true;
        comboScore = 0;
        comboTimer = 0;
        comboLevel = 0;
        canFire = true;
        fireDelay = 15;
        reloadDelay = 60;
        enemyCount = 0;
        powerupCount = 0;
        baseOnePlaced = false;
        baseTwoPlaced = false;
        baseThreePlaced = false;
        baseOneTimer = 0;
        baseTwoTimer = 0;
        baseThreeTimer = 0;
        shakeX = 0.0F;
        shakeY = 0.0F;
        shakeZ = 0.0F;
        gameState = 0;
        GameState.firstFrame = true;
        touchDown = false;
        touchMoved = false;
        touchDistance = 0.0F;
        zoomIn = false;
        zoomOut = false;
        zoom = 1.0F;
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
        basesDestroyed = 0;
        bossSpawned = false;
        bossKilled = false;
        objectivesDone = 0;
        enemiesLeft = 217;
        finished = false;
        score = 0;
        ammo = 30;
        maxAmmo = 30;
        kills = 0;
        countdown = 120;
        messageShown = false;
        messageTime = 0L;
        alertShown = false;
        alertTime = 0L;
        noticeShown = false;
        noticeTime = 0L;
        hintShown = false;
        hintTime = 0L;
        flashShown = false;
        flashTime = 0L;
        bonusTime = 0L;
        // The player must exist before applyWeapon, which writes into it.
        player = new DisplayObject(new Vector3(0.0F, 2.0F, 0.0F), (byte) 0);
        applyWeapon(player.weaponType, player);
        backgroundObjects.clear();
        effectObjects.clear();
        shotObjects.clear();
        overlayObjects.clear();
        gameObjects.clear();
        removedObjects.clear();
        specialObjects.clear();
        cellSlots.clear();
        // Fills 192 slots with the one shared emptyCell and resets each depth and order entry, so
        // cellDepths and cellOrder need at least 192 entries. indexX is left at 192.
        indexX = 0;
        while (indexX < 192) {
            cellSlots.addElement(emptyCell);
            cellDepths[indexX] = 0.0F;
            cellOrder[indexX] = indexX;
            indexX++;
        }
    }

    private void saveGame() {
        try {
            // Mode 0 replaces any earlier save. The order of the writes below is the file layout,
            // so a reader must read the same fields with the same types in the same order.
            FileOutputStream stream = Game.instance.openFileOutput("ExionFly_v1.00_map", 0);
            DataOutputStream stream1 = new DataOutputStream(stream);
            stream1.writeBoolean(introShown);
            stream1.writeBoolean(tutorialShown);
            stream1.writeBoolean(warningShown);
            stream1.writeBoolean(bonusTimePending);
            stream1.writeBoolean(firstSpawn);
            stream1.writeBoolean(mapFresh);
            stream1.writeByte(player.weaponType);
            stream1.writeFloat(player.position.y);
            stream1.writeFloat(player.targetPosition.y);
            stream1.writeFloat(player.direction.x);
            stream1.writeFloat(player.direction.y);
            stream1.writeFloat(player.direction.z);
            stream1.writeFloat(player.angles.x);
            stream1.writeFloat(player.angles.y);
            stream1.writeFloat(player.angles.z);
            stream1.writeInt(basesDestroyed);
            stream1.writeInt(objectivesDone);
            stream1.writeInt(enemiesLeft);
            stream1.writeLong(bonusTime);
            stream1.writeInt(score);
            stream1.writeInt(kills);
            // Energy is stored truncated to a whole number.
            stream1.writeInt((int) player.energy);
            stream1.writeInt(baseOneTimer);
            stream1.writeInt(baseTwoTimer);
            stream1.writeInt(baseThreeTimer);
            // Reserved slots
            stream1.writeInt(0);
            stream1.writeInt(0);
            stream1.writeInt(0);
            stream1.writeInt(0);
            stream1.writeLong(0L);
            stream1.writeLong(0L);
            stream1.writeLong(0L);
            stream1.writeLong(0L);
            stream1.writeFloat(0.0F);
            stream1.writeFloat(0.0F);
            stream1.writeFloat(0.0F);
            stream1.writeFloat(0.0F);
            stream1.writeBoolean(false);
            stream1.writeBoolean(false);
            stream1.writeBoolean(false);
            stream1.writeBoolean(false);
            // Each map row contributes its first five tiles at one byte each. write() keeps only
            // the low 8 bits.
            indexX = 0;
            while (indexX < LevelMap.tiles.length) {
                indexY = 0;
                while (indexY < 5) {
                    stream1.write(LevelMap.tiles[indexX][indexY]);
                    indexY++;
                }
                indexX++;
            }
            stream1.writeInt(mapColumn);
            stream1.writeInt(mapRow);
            stream.close();
            stream1.close();
            gameSaved = true;
            showStatus("Game Saved...");
        } catch (Exception e1) {
            Log.w("GameRenderer.SaveGame", "Exception");
        }
        // This runs whether or not the save succeeded, so every save merges the current result
        // into the high-score table.
        loadHighScores();
    }

    private static boolean isSaveAvailable() {
        boolean available = false;
        try {
            // Reports true when the file opens and one boolean can be read. A missing or empty
            // file throws, and the method returns false.
            FileInputStream stream = Game.instance.openFileInput("ExionFly_v1.00_map");
            DataInputStream stream1 = new DataInputStream(stream);
            if (stream1.available() > 0) {
                available = true;
            }
            stream1.readBoolean();
            available = true;
            stream.close();
            stream1.close();
            available = true;
        } catch (Exception e1) {
            Log.w("GameRenderer.LoadGameAvailable", "Exception");
        }
        return available;
    }

    private void saveHighScores() {
        try {
            FileOutputStream stream = Game.instance.openFileOutput("ExionFly_v1.00_HS", 0);
            DataOutputStream stream1 = new DataOutputStream(stream);
            indexX = 0;
            // Writes 5 rows of 4 ints (80 bytes) in the same order loadHighScores reads them.
            while (indexX < 5) {
                indexY = 0;
                while (indexY < 4) {
                    stream1.writeInt(GameState.highScores[indexX][indexY]);
                    indexY++;
                }
                indexX++;
            }
            stream.close();
            stream1.close();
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
        basePercent = (int) (basesDestroyed / 4.0F * 100.0F);
        objectivePercent = (int) (objectivesDone / 3.0F * 100.0F);
        clearPercent = (int) ((1.0F - (float) enemiesLeft / enemiesTotal) * 100.0F);
        if (clearPercent == 100 && enemiesLeft != enemiesTotal) {
            clearPercent = 99;
        }
        indexX = 0;
        while (indexX < 5) {
            // loadHighScores merges the result on every save. Without this check, the same run
            // would be inserted again each time.
            if (GameState.highScores[indexX][0] == score && GameState.highScores[indexX][1] == basePercent && GameState.highScores[indexX][2] == objectivePercent && GameState.highScores[indexX][3] == clearPercent) {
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
                if (GameState.highScores[indexX][0] < score || GameState.highScores[indexX][0] == score && GameState.highScores[indexX][1] < basePercent
                        || GameState.highScores[indexX][0] == score && GameState.highScores[indexX][1] == basePercent && GameState.highScores[indexX][2] < objectivePercent
                        || GameState.highScores[indexX][0] == score && GameState.highScores[indexX][1] == basePercent && GameState.highScores[indexX][2] == objectivePercent && GameState.highScores[indexX][3] < clearPercent) {
                    indexY = 4;
                    while (indexY > indexX) {
                        GameState.highScores[indexY][0] = GameState.highScores[indexY - 1][0];
                        GameState.highScores[indexY][1] = GameState.highScores[indexY - 1][1];
                        GameState.highScores[indexY][2] = GameState.highScores[indexY - 1][2];
                        GameState.highScores[indexY][3] = GameState.highScores[indexY - 1][3];
                        indexY--;
                    }
                    GameState.highScores[indexX][0] = score;
                    GameState.highScores[indexX][1] = basePercent;
                    GameState.highScores[indexX][2] = objectivePercent;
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
        try {
            // If the file is missing, the table keeps its in-memory values and the calls below
            // create the file. A read that fails part way leaves the rows read so far already
            // replaced.
            FileInputStream stream = Game.instance.openFileInput("ExionFly_v1.00_HS");
            DataInputStream stream1 = new DataInputStream(stream);
            indexX = 0;
            while (indexX < 5) {
                indexY = 0;
                while (indexY < 4) {
                    GameState.highScores[indexX][indexY] = stream1.readInt();
                    indexY++;
                }
                indexX++;
            }
            stream.close();
            stream1.close();
        } catch (Exception e1) {
            Log.w("GameRenderer.LoadHighScores", "Exception");
        }
        updateHighScores();
        saveHighScores();
    }

    // Maps a window point at the given depth back to world coordinates; returns 1 on success.
    private int unproject(float winX, float winY, float winZ, float[] projection, float[] view, int[] viewport, float[] result) {
        // The camera shift is applied to a copy, so the caller's view array is not moved.
        System.arraycopy(view, 0, viewMatrix, 0, 16);
        Matrix.translateM(viewMatrix, 0, -cameraX, -cameraY, 0.0F);
        float[] combined = new float[16];
        Matrix.multiplyMM(combined, 0, viewMatrix, 0, projection, 0);
        Matrix.multiplyMM(combined, 0, combined, 0, modelMatrix, 0);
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

    public static void pauseMusic() {
        sounds[24].pause();
    }

    private static void applyWeapon(byte type, DisplayObject target) {
        // Types 1–3 also pick models 120–122, while types 4 and 5 keep the current model. Any
        // other value leaves target unchanged.
        switch (type) {
            case 1:
                target.weaponType = 1;
                target.modelId = 120;
                target.weaponOffset.set(0.9F, -0.01F, -0.2F);
                target.weaponDirection.set(0.0F, 0.0F, -0.5F);
                break;
            case 2:
                target.weaponType = 2;
                target.modelId = 121;
                target.weaponOffset.set(0.9F, -0.01F, -0.2F);
                target.weaponDirection.set(0.0F, 0.0F, -1.0F);
                break;
            case 3:
                target.weaponType = 3;
                target.modelId = 122;
                target.weaponOffset.set(0.9F, -0.01F, -0.2F);
                target.weaponDirection.set(0.0F, 0.0F, -1.0F);
                break;
            case 4:
                target.weaponType = 4;
                target.weaponOffset.set(0.9F, -0.01F, -0.2F);
                target.weaponDirection.set(0.0F, 0.0F, -1.0F);
                break;
            case 5:
                target.weaponType = 5;
                target.weaponOffset.set(0.9F, -0.01F, -0.2F);
                target.weaponDirection.set(0.0F, 0.0F, -1.0F);
                break;
            default:
                break;
        }
    }
}
