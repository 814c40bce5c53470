package opengl_es.exionfly;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.Vector;
import javax.microedition.khronos.opengles.GL10;

/**
 * The raw Vector fields below need unchecked casts on every elementAt call, so the warning is
 * suppressed for the whole class.
 */
@SuppressWarnings("unchecked")
public final class GameRenderer implements GLSurfaceView.Renderer
{
	/**
	 * These vectors are static, so every renderer instance shares the same objects. The menu code
	 * indexes levelObjects by position (0, 4, 5, below 6, below 8, above 9), so it needs at least
	 * six entries in a fixed order.
	 */
	private static Vector levelObjects, actors, cellGrid;

	// Rendering fields
	private static GL10 glContext;
	private static DisplayObject currentObject;
	private DisplayObject player, backdrop;
	private ColorCycleQuad levelStats;
	private SmallQuad backdrop2;
	private ColoredQuad wallModel;
	private TexturedQuad2 minimap;
	private TexturedBlendQuad cheatDetector;
	private SpriteQuad2 debugOverlay;
	private Vector3 scratchVecB;

	// State management
	public byte gameState, difficulty;
	public int screenWidth, screenHeight, levelIndex, touchY, dragX, ammo;
	private int col, row, deltaA, deltaB, bonusScore;
	public boolean paused = false;
	private boolean loaded2 = false, hasGame = true, bossSpawned = false,
			glSupported = false, depthEnabled = false, upPressed = false,
			downPressed = false, bonusCollected = false, extraLife = false,
			showHud = true, firstRun = true, showDebug = false;

	// Grid state
	private int counterA = 0, counterB = 0, comboCount = 0, gridRowOffset = 0,
			gridRowSkip = 0, gridMinCol = gridCols / 2 * -1, gridMaxCol = gridCols / 2 + 1,
			gridMinRow = gridRows / 2 * -1, gridMaxRow = gridRows / 2 + 1, tileCols = 6, tileRows = 6;
	private byte mapVersion = 1, gridColOffset = 0, gridColSkip = 0;
	private byte[][] levelTiles;
	private boolean bossActive;
	private int colCount, baseX, baseY, lastRowIdx,
			cptValue, bigKills, enemiesKilled, score,
			bonusPoints;
	public float aspect, camX, bobX, bobY, bonusX;
	public boolean flag;
	public float cameraRoll;
	private byte pendingAction, actionTimer;
	private boolean selectionMade;
	private int[] textureIds;
	private int choice;
	private float[] modelMatrix;
	private float eyeX, eyeY, eyeZ, lookX, lookY, lookZ, defaultLookZ;
	private boolean hasActiveAnim;
	private long nextEventTime;
	private long pauseCooldownMs;

	/**
	 * One menu frame. It takes the touch flags, clears them so each event is seen once, eases the
	 * camera and objects, runs a pending action once its timer expires, then draws and schedules
	 * the idle animation.
	 */
	private void onDrawFrame2(GL10 g)
	{
		// Touch input
		if (gameState == 1 && actionTimer == 0) {
			int len0 = levelObjects.size();
			for (int l = 0; l < len0; l++) {
				currentObject = (DisplayObject) levelObjects.elementAt(l);
				if (currentObject.bouncing) {
					currentObject.bouncing = false;
				}
			}
		}

		// Input is only read while actionTimer is 0, so touches are ignored during an action's
		// countdown.
		if (gameState == 2 && actionTimer == 0) {
			cameraRoll = 0;
			GameState.pageOneTouched = false;
			GameState.pageTwoTouched = false;
			int len1 = levelObjects.size();
			for (int l = 0; l < len1; l++) {
				currentObject = (DisplayObject) levelObjects.elementAt(l);
				if (!currentObject.renderable) continue;
				boolean hit = hitTestSprite(levelIndex, touchY, currentObject);
				if (hit) {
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

		if (difficulty == 1 && actionTimer == 0) {
			selectionMade = false;
			cameraRoll = 0;
			int len2 = levelObjects.size();
			for (int l = 0; l < len2; l++) {
				currentObject = (DisplayObject) levelObjects.elementAt(l);
				// Every object except -51 and -52 starts out marked reversed. A hit clears the
				// mark, and if a selection is made, the objects still marked are sent away by
				// resetSprite.
				currentObject.reversed = (currentObject.type != -51 && currentObject.type != -52);
			}
			int len3 = levelObjects.size();
			for (int l = 0; l < len3; l++) {
				currentObject = (DisplayObject) levelObjects.elementAt(l);
				currentObject.bouncing = false;
				if (!currentObject.renderable) continue;
				boolean hit = hitTestSprite(dragX, ammo, currentObject)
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
					actionTimer = (byte) (flag ? 16 : 18);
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
					// Page switches set flag and cancel both the timer and the selection, so no
					// action is queued and no sprites are reset.
					case -52:
						actionTimer = 0;
						flag = true;
						selectionMade = false;
						break;
					case -51:
						actionTimer = 0;
						flag = false;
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
						flag = true;
						selectionMade = false;
						break;
					case -16:
						actionTimer = 0;
						flag = false;
						selectionMade = false;
						break;
					}
				} else {
					currentObject.falling = false;
				}
			}
			if (selectionMade) {
				int len4 = levelObjects.size();
				for (int l = 0; l < len4; l++) {
					currentObject = (DisplayObject) levelObjects.elementAt(l);
					if (!currentObject.reversed) continue;
					// Only indices 0 to 7 belong to the flag page and only indices from 10 up
					// belong to the other. Objects 8 and 9 are never reset here.
					if (flag && l < 8) {
						resetSprite(currentObject, 4, 0, l, 0);
					}
					if (!flag && l > 9) {
						resetSprite(currentObject, 3, 4.8f, l - 10, -75);
					}
				}
			}
		}

		// Reset state
		gameState = 0;
		levelIndex = 0;
		touchY = 0;
		difficulty = 0;
		dragX = 0;
		ammo = 0;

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
		int len5 = levelObjects.size();
		for (int l = 0; l < len5; l++) {
			currentObject = (DisplayObject) levelObjects.elementAt(l);
			if (currentObject.type != -52 && currentObject.type != -51) {
				// The velocity field serves as the object's home position. The first eight objects
				// scroll with bobX and the rest with bobY, while the -51 and -52 objects follow
				// only camX.
				currentObject.position.x = currentObject.velocity.x - camX;
				currentObject.position.y = currentObject.velocity.y
						+ (l < 8 ? bobX : bobY);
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
					scratchVecB.y += l < 8 ? bobX : bobY;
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
		// page's offset. Each offset then closes 40% of the gap to its rest value per frame: bobX
		// rests at 0, bobY at 0.72, and camX at 0 or 5.6 depending on flag. For example, camX at 2
		// becomes 1.2, then 0.72.
		if (GameState.touchReleased) {
			if (Math.abs(cameraRoll) > 0) {
				if (flag) {
					bobX -= cameraRoll;
					cameraRoll *= 0.9f;
				} else {
					bobY -= cameraRoll;
					cameraRoll *= 0.9f;
				}
				if (Math.abs(cameraRoll) < 0.001f) {
					cameraRoll = 0;
				}
			}
			if (camX < 0) {
				camX += Math.abs(camX) * 0.4f;
			}
			if (bobX < 0) {
				bobX += Math.abs(bobX) * 0.4f;
			}
			if (bobY < 0) {
				bobY += Math.abs(bobY) * 0.4f;
			}
			if (flag) {
				if (!GameState.altTextures) {
					if (bobX > 0) {
						bobX -= Math.abs(bobX - (0)) * 0.4f;
					}
				} else {
					if (bobX > 0) {
						bobX -= Math.abs(bobX - (0)) * 0.4f;
					}
				}
			} else {
				if (!GameState.altTextures) {
					if (bobY > 0.72f) {
						bobY -= Math.abs(bobY - (0.72f)) * 0.4f;
					}
				} else {
					if (bobY > 0.72f) {
						bobY -= Math.abs(bobY - (0.72f)) * 0.4f;
					}
				}
			}
			if (flag) {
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
				// hasGame is true when no game is running: starting or loading clears it, and
				// resume and save require it to be false.
				hasGame = false;
				bossSpawned = false;
				reset();
				playTrackOne();
				playExplosion();
				spawnTileRow();
				// Only five entries are copied per tileMap row, so each row of tileMap and
				// levelTiles needs at least five.
				for (col = 0; col < LevelMap.tileMap.length; col++) {
					for (row = 0; row < 5; row++) {
						LevelMap.tileMap[col][row] = levelTiles[col][row];
					}
				}
				LevelMap.rightBound = 107.5f;
				LevelMap.leftBound = -107.5f;
				LevelMap.topBound = LevelMap.mapHeight;
				LevelMap.bottomBound = -59.5f;
				baseY = LevelMap.tileMap.length - 1;
				lastRowIdx = LevelMap.tileMap.length - 1;
				baseX = (LevelMap.tileMap[0].length - 1) / 2;
				colCount = LevelMap.tileMap[0].length - 1;
				// bossActive is true only while spawnTile fills cellGrid, and is cleared right
				// after.
				bossActive = true;
				for (row = gridMinRow; row < gridMaxRow; row++) {
					for (col = gridMinCol; col < gridMaxCol; col++) {
						cellGrid.addElement(spawnTile());
					}
				}
				bossActive = false;
				GameState.nextScreen = 6;
				break;
			case 2:
				if (!hasGame) {
					reset();
					resumeMusic();
					playExplosion();
					GameState.nextScreen = 6;
				} else {
					setHudText("No Running Game to Resume...");
				}
				break;
			case 3:
				// Saving needs a running game that is not over. When the game is over, that
				// message is set after the first one and is the one shown.
				if (!hasGame && !bossSpawned) {
					saveGame();
				} else {
					if (hasGame) {
						setHudText("No Running Game to Save...");
					}
					if (bossSpawned) {
						setHudText("Game Over...There is Nothing to Save");
					}
				}
				break;
			case 4:
				// glSupported gates loading. When it is false, the player is told there is no
				// data.
				if (glSupported) {
					hasGame = false;
					bossSpawned = false;
					reset();
					playTrackOne();
					playExplosion();
					// The values must be read in exactly the order saveGame writes them. Adding,
					// removing or reordering any field shifts every later value, including the
					// tile bytes and the two trailing ints.
					try {
						FileInputStream fis4 = Game.instance
								.openFileInput("ExionFly_v1.00_map");
						DataInputStream dis22 = new DataInputStream(fis4);
						spawnTileRow();
						upPressed = dis22.readBoolean();
						downPressed = dis22.readBoolean();
						bonusCollected = dis22.readBoolean();
						extraLife = dis22.readBoolean();
						showHud = dis22.readBoolean();
						firstRun = dis22.readBoolean();
						mapVersion = dis22.readByte();

						// The power-up is applied before the position is reset. Only y and the
						// rotation and forward vectors come from the file.
						applyPowerup(mapVersion, player);

						player.position.set(0f, 0f, 0f);
						player.previousPosition.set(0f, 0f, 0f);
						player.position.y = dis22.readFloat();
						player.previousPosition.y = dis22.readFloat();
						player.rotation.x = dis22.readFloat();
						player.rotation.y = dis22.readFloat();
						player.rotation.z = dis22.readFloat();
						player.forward.x = dis22.readFloat();
						player.forward.y = dis22.readFloat();
						player.forward.z = dis22.readFloat();
						cptValue = dis22.readInt();
						bigKills = dis22.readInt();
						enemiesKilled = dis22.readInt();
						pauseCooldownMs = dis22.readLong();
						score = dis22.readInt();
						bonusPoints = dis22.readInt();
						player.age = dis22.readInt();
						counterA = dis22.readInt();
						counterB = dis22.readInt();
						comboCount = dis22.readInt();
						// Values stored by the save format but not restored
						dis22.readInt();
						dis22.readInt();
						dis22.readInt();
						dis22.readInt();
						dis22.readLong();
						dis22.readLong();
						dis22.readLong();
						dis22.readLong();
						dis22.readFloat();
						dis22.readFloat();
						dis22.readFloat();
						dis22.readFloat();
						dis22.readBoolean();
						dis22.readBoolean();
						dis22.readBoolean();
						dis22.readBoolean();

						for (col = 0; col < LevelMap.tileMap.length; col++) {
							for (row = 0; row < 5; row++) {
								LevelMap.tileMap[col][row] = dis22.readByte();
							}
						}
						LevelMap.rightBound = 107.5f;
						LevelMap.leftBound = -107.5f;
						LevelMap.topBound = LevelMap.mapHeight;
						LevelMap.bottomBound = -59.5f;

						gridRowOffset = 0;
						gridColOffset = 0;
						gridRowSkip = 0;
						gridColSkip = 0;
						baseY = LevelMap.tileMap.length - 1;
						lastRowIdx = LevelMap.tileMap.length - 1;
						baseX = (LevelMap.tileMap[0].length - 1) / 2;
						colCount = LevelMap.tileMap[0].length - 1;

						// The level bounds are shifted by how far the saved baseX and baseY differ
						// from the defaults, at tileCols or tileRows (6) units per cell. For
						// example, a default baseX of 10 with a saved 8 shifts both x bounds by
						// -12.
						choice = baseX;
						baseX = dis22.readInt();
						choice -= baseX;
						LevelMap.leftBound -= ((float) choice * tileCols);
						LevelMap.rightBound -= ((float) choice * tileCols);
						baseY = dis22.readInt();
						choice = lastRowIdx - baseY;
						LevelMap.bottomBound -= ((float) choice * tileRows);
						LevelMap.topBound -= ((float) choice * tileRows);
						bossActive = true;
						for (row = gridMinRow; row < gridMaxRow; row++) {
							for (col = gridMinCol; col < gridMaxCol; col++) {
								cellGrid.addElement(spawnTile());
							}
						}
						bossActive = false;
						fis4.close();
						dis22.close();
						GameState.nextScreen = 6;
						setHudText("Game Loaded...");
					} catch (Exception e) {
						Log.w("GameRenderer.LoadGame", "Exception");
					}
				} else {
					setHudText("There is No Data to Load");
				}
				break;
			case 5:
				loadHighScores();
				GameState.nextScreen = 4;
				break;
			case 6:
				Game.instance.startInfo();
				break;
			case 7:
				if (!hasGame && !bossSpawned) {
					pauseMusic3();
					saveGame();
					Game.instance.finishGame();
				} else {
					if (hasGame) {
						setHudText("No Running Game to Save...");
					}
					if (bossSpawned) {
						setHudText("Game Over...There is Nothing to Save");
					}
				}
				break;
			case 8:
				pauseMusic3();
				Game.instance.finishGame();
				break;
			case 11:
				Game.setStateOne();
				break;
			case 12:
				Game.setStateThree();
				break;
			case 13:
				Game.setStateFive();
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
				+ ((bobX + bobY) / 6), lookZ - 1f);
		backdrop.tint.set(11.0f, 11.0f, 1.0f);
		backdrop.applyModelMatrix(g);
		g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[200]);
		backdrop2.draw(g);
		int len6 = levelObjects.size();

		for (col = 0; col < len6; col++) {
			currentObject = (DisplayObject) levelObjects.elementAt(col);
			if (!currentObject.renderable) continue;
			// Each case sets the object's matrix before binding its texture and drawing its mesh.
			// The page objects (-51, -52, -15, -16) draw only on the page matching flag.
			switch (currentObject.type) {
			case -62:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[144]);
				cheatDetector.draw(g);
				break;
			case -61:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[143]);
				cheatDetector.draw(g);
				break;
			case -60:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[142]);
				cheatDetector.draw(g);
				break;
			case -59:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[141]);
				cheatDetector.draw(g);
				break;
			case -58:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[140]);
				cheatDetector.draw(g);
				break;
			case -57:
				currentObject.applyModelMatrix(g);
				wallModel.draw(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[139]);
				minimap.draw(g);
				break;
			case -56:
				currentObject.applyModelMatrix(g);
				wallModel.draw(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[138]);
				minimap.draw(g);
				break;
			case -55:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[137]);
				minimap.draw(g);
				break;
			case -54:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[136]);
				minimap.draw(g);
				break;
			case -53:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[135]);
				minimap.draw(g);
				break;
			case -52:
				currentObject.applyModelMatrix(g);
				if (!flag) {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[133]);
					minimap.draw(g);
				}
				break;
			case -51:
				currentObject.applyModelMatrix(g);
				if (flag) {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[134]);
					minimap.draw(g);
				}
				break;
			case -50:
				currentObject.applyModelMatrix(g);
				levelStats.draw(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[132]);
				backdrop2.draw(g);
				break;
			case -49:
				currentObject.applyModelMatrix(g);
				levelStats.draw(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[131]);
				backdrop2.draw(g);
				break;
			case -48:
				currentObject.applyModelMatrix(g);
				levelStats.draw(g);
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
				backdrop2.draw(g);
				break;
			case -47:
				currentObject.applyModelMatrix(g);
				levelStats.draw(g);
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
				backdrop2.draw(g);
				break;
			case -46:
				currentObject.applyModelMatrix(g);
				levelStats.draw(g);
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
				backdrop2.draw(g);
				break;
			case -45:
				currentObject.applyModelMatrix(g);
				levelStats.draw(g);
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
				backdrop2.draw(g);
				break;
			case -44:
				currentObject.applyModelMatrix(g);
				levelStats.draw(g);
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
				backdrop2.draw(g);
				break;
			case -43:
				currentObject.applyModelMatrix(g);
				levelStats.draw(g);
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
				backdrop2.draw(g);
				break;
			case -42:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[36]);
				cheatDetector.draw(g);
				break;
			case -41:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[35]);
				minimap.draw(g);
				break;
			case -40:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[35]);
				backdrop2.draw(g);
				break;
			case -39:
				currentObject.applyModelMatrix(g);
				wallModel.draw(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[34]);
				minimap.draw(g);
				break;
			case -38:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[33]);
				minimap.draw(g);
				break;
			case -37:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[32]);
				debugOverlay.draw(g);
				break;
			case -36:
				currentObject.applyModelMatrix(g);
				wallModel.draw(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[31]);
				minimap.draw(g);
				break;
			case -35:
				currentObject.applyModelMatrix(g);
				wallModel.draw(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[30]);
				minimap.draw(g);
				break;
			case -34:
				currentObject.applyModelMatrix(g);
				wallModel.draw(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[29]);
				minimap.draw(g);
				break;
			case -33:
				currentObject.applyModelMatrix(g);
				wallModel.draw(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[28]);
				minimap.draw(g);
				break;
			case -32:
				currentObject.applyModelMatrix(g);
				wallModel.draw(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[27]);
				minimap.draw(g);
				break;
			case -31:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[26]);
				minimap.draw(g);
				break;
			case -30:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[25]);
				minimap.draw(g);
				break;
			case -29:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[24]);
				minimap.draw(g);
				break;
			case -28:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[23]);
				cheatDetector.draw(g);
				break;
			case -27:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[22]);
				cheatDetector.draw(g);
				break;
			case -26:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[21]);
				cheatDetector.draw(g);
				break;
			case -25:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[20]);
				cheatDetector.draw(g);
				break;
			case -24:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[19]);
				cheatDetector.draw(g);
				break;
			case -23:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[18]);
				cheatDetector.draw(g);
				break;
			case -22:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[17]);
				cheatDetector.draw(g);
				break;
			case -21:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[16]);
				cheatDetector.draw(g);
				break;
			case -20:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[15]);
				cheatDetector.draw(g);
				break;
			case -19:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[14]);
				cheatDetector.draw(g);
				break;
			case -18:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[13]);
				cheatDetector.draw(g);
				break;
			case -17:
				currentObject.applyModelMatrix(g);
				wallModel.draw(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[12]);
				minimap.draw(g);
				break;
			case -16:
				currentObject.applyModelMatrix(g);
				if (flag) {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[4]);
					minimap.draw(g);
				}
				break;
			case -15:
				currentObject.applyModelMatrix(g);
				if (!flag) {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[3]);
					minimap.draw(g);
				}
				break;
			case -14:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[2]);
				cheatDetector.draw(g);
				break;
			case -13:
				currentObject.applyModelMatrix(g);
				wallModel.draw(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[1]);
				minimap.draw(g);
				break;
			case -12:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[2]);
				debugOverlay.draw(g);
				break;
			case -11:
				currentObject.applyModelMatrix(g);
				levelStats.draw(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[1]);
				backdrop2.draw(g);
				break;
			case -10:
				currentObject.applyModelMatrix(g);
				g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
				backdrop2.draw(g);
				break;
			case -8:
				currentObject.applyModelMatrix(g);
				levelStats.draw(g);
				if (!GameState.altTextures) {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[11]);
				} else {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[38]);
				}
				backdrop2.draw(g);
				break;
			case -7:
				currentObject.applyModelMatrix(g);
				levelStats.draw(g);
				if (!GameState.altTextures) {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[10]);
				} else {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[40]);
				}
				backdrop2.draw(g);
				break;
			case -6:
				currentObject.applyModelMatrix(g);
				levelStats.draw(g);
				if (!GameState.altTextures) {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[9]);
				} else {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[41]);
				}
				backdrop2.draw(g);
				break;
			case -5:
				currentObject.applyModelMatrix(g);
				levelStats.draw(g);
				if (!GameState.altTextures) {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[8]);
				} else {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[39]);
				}
				backdrop2.draw(g);
				break;
			case -4:
				currentObject.applyModelMatrix(g);
				levelStats.draw(g);
				if (!GameState.altTextures) {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[7]);
				} else {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[43]);
				}
				backdrop2.draw(g);
				break;
			case -3:
				currentObject.applyModelMatrix(g);
				levelStats.draw(g);
				if (!GameState.altTextures) {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[6]);
				} else {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[42]);
				}
				backdrop2.draw(g);
				break;
			case -2:
				currentObject.applyModelMatrix(g);
				levelStats.draw(g);
				if (!GameState.altTextures) {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[5]);
				} else {
					g.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[37]);
				}
				backdrop2.draw(g);
				break;
			// Types without a case get no matrix and no draw; they are only logged.
			default:
				Log.w("GameRenderer.onDrawFrame().Menu", "No defined dObject.eType");
			}
		}

		hasActiveAnim = false;
		int len7 = levelObjects.size();
		for (int l = 0; l < len7; l++) {
			currentObject = (DisplayObject) levelObjects.elementAt(l);
			// While any object animates, the idle timer is rearmed to 1000 to 1999, so the
			// countdown always restarts in full after an animation ends.
			if (currentObject.grounded) {
				hasActiveAnim = true;
				nextEventTime = GameState.random.nextInt(1000) + 1000;
			}
		}
		if (!hasActiveAnim) {
			nextEventTime -= deltaA + deltaB;
			if (nextEventTime < 0) {
				// Exactly one of these two branches runs, so currentObject is always a fresh pick.
				// During a game, one of the first six objects is chosen; otherwise only index 0, 4
				// or 5.
				if (!bossSpawned && !hasGame) {
					currentObject = (DisplayObject) levelObjects.elementAt(GameState.random.nextInt(6));
					currentObject.grounded = true;
				}
				if (bossSpawned || hasGame) {
					bonusScore = GameState.random.nextInt(3);
					switch (bonusScore) {
					case 0:
						currentObject = (DisplayObject) levelObjects.elementAt(0);
						currentObject.grounded = true;
						break;
					case 1:
						currentObject = (DisplayObject) levelObjects.elementAt(4);
						currentObject.grounded = true;
						break;
					case 2:
						currentObject = (DisplayObject) levelObjects.elementAt(5);
						currentObject.grounded = true;
						break;
					}
				}
				// A -46 object is not animated unless glSupported is set; object 0 animates
				// instead.
				if (currentObject.type == -46 && !glSupported) {
					currentObject.grounded = false;
					currentObject = (DisplayObject) levelObjects.elementAt(0);
					currentObject.grounded = true;
				}
			}
		}
	}
}
