package opengl_es.exionfly;

import android.graphics.Paint;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.Log;
import java.util.Iterator;
import java.util.Vector;
import javax.microedition.khronos.opengles.GL10;

public final class GameRenderer implements GLSurfaceView.Renderer
{
	public static GameRenderer instance;
	/**
	 * Sized to match GameState.soundResources, so any fixed index used below must stay under that
	 * length.
	 */
	private static MediaPlayer[] sounds = new MediaPlayer[GameState.soundResources.length];
	private TextLabel backdrop;
	private Paint textPaint;
	private TextRenderer textRenderer;
	private FontAtlas fontAtlas;
	private boolean downPressed = false;
	private boolean bonusCollected = false;
	private boolean effectToggleD = false;
	private static Vector gameObjects;
	private static Vector actors;
	private static DisplayObject crosshair;
	public int screenWidth;
	public int screenHeight;
	private DisplayObject player;
	private DisplayObject playerHud;
	private Vector3 scratchVecB;
	private int deltaA;
	private int deltaB;
	private FullScreenQuad enemyModel;
	private SpriteQuad buttonLeft;
	private TransformedSprite buttonRight;
	private float rotationRatio;
	private Billboard buttonRow;
	private OverlayQuad menuController;
	private AlphaSprite aiController;
	private float elapsed;
	private float averageFps;
	public boolean paused = false;
	public boolean muted = false;
	private boolean depthEnabled = false;
	private boolean collisionRadius = false;
	private boolean isLoading = false;
	private String statusText = "Nothing...";
	private long cooldownMs = 0L;
	private boolean boosting = false;
	private boolean crashed = false;
	private boolean endPhase = false;
	private int baseX;
	private int baseY;
	private int cptValue;
	private int bigKills;
	private int enemiesKilled;
	private int totalTiles;
	private int clearPct;
	private int score;
	private int bonusPoints;
	public boolean flag;
	private int[] textureIds;
	private float[] fogColors;
	private float[] fogDensities;
	private float[] barBaseVerts;
	private float[] barVerts;
	private float[] modelMatrix;
	private int[] viewport;
	private float[] nearPoint;
	private float[] farPoint;
	private float rayT;
	private float hitX;
	private float hitY;
	private boolean hitFound;
	private float textX;
	private float[] labelOffsets;
	private boolean alertVisible;
	private long frozenSince;
	private int messageOneId;
	private boolean flashOn;
	private long flashStart;
	private int intFirst;
	private int intSecond;
	private int intThird;
	private boolean stringMode;
	private long stringTime;
	private String stringValue;
	private boolean alertActive;
	private long alertRemaining;
	private int alertId;
	private boolean damageActive;
	private long damageRemaining;
	private int damageId;
	private String damageText;

	/**
	 * Marks the object as landed and records its current position in acceleration. Its force
	 * target becomes that position moved forwardOffset along the forward axis and sideOffset along
	 * the right axis.
	 */
	private void resetSprite(DisplayObject dObject, float forwardOffset, float sideOffset, float boundOffset, float turnAngle) {
		dObject.landed = true;
		dObject.acceleration.set(dObject.position);
		dObject.turnRate = 0.0F;
		scratchVecB = GameState.add(dObject.position, GameState.scale(dObject.forwardAxis, forwardOffset));
		scratchVecB = GameState.add(scratchVecB, GameState.scale(dObject.rightAxis, sideOffset));
		dObject.force.set(scratchVecB);
		dObject.boundRadius = 8.0F;
		dObject.boundOffset = boundOffset;
		dObject.reach = 12.0F;
		if(flag) {
			// nextInt(20) yields 0 to 19, so lift falls in 15 to 34 when flag is set, and in 18 to
			// 37 otherwise.
			dObject.lift = 15.0F + (float)GameState.random.nextInt(20);
		} else {
			dObject.lift = 18.0F + (float)GameState.random.nextInt(20);
		}

		dObject.turnAngle = turnAngle;
	}

	// Quicksort of key0 in ascending order between left and right, swapping index entries alongside.
	private static void sortByDepth(float[] key0, int[] index, int left, int right) {
		int i;

		// Only the left partition is sorted by recursion. The right partition is taken by the next
		// pass of this loop, with left moved to i. A range of zero or one element ends the loop at
		// once.
		for(; left < right; left = i) {
			float key1 = key0[(left + right) / 2];
			int j = right;
			i = left;

			while(i <= j) {
				// The i < right and j > left limits keep both scans inside the range when every
				// key equals the pivot.
				for(; i < right && key0[i] < key1; ++i) {
				}

				for(; j > left && key0[j] > key1; --j) {
				}

				if(i <= j) {
					float tmp = key0[i];
					key0[i] = key0[j];
					key0[j] = tmp;
					int id = index[i];
					index[i] = index[j];
					index[j] = id;
					++i;
					--j;
				}
			}

			sortByDepth(key0, index, left, j);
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
		unproject((float)screenX, (float)yInverted, 0.0F, dObject.translationMatrix, modelMatrix, viewport, nearPoint);
		unproject((float)screenX, (float)yInverted, 1.0F, dObject.translationMatrix, modelMatrix, viewport, farPoint);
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
	 * frozenSince holds the remaining display time that drawHud counts down. Clearing flashOn
	 * cancels any flash text that would compete for row 1.
	 */
	private void startMessage(int id, long time) {
		alertVisible = true;
		flashOn = false;
		frozenSince = time;
		messageOneId = id;
	}
	
	private void drawHud(GL10 gl) {
		// GL_DEPTH_TEST (2929) stays off for the whole HUD pass, so HUD quads draw over the scene
		// in submission order. It is switched back on only when the object list is exhausted.
		gl.glDisable(2929);
		depthEnabled = false;
		Iterator iterator = gameObjects.iterator();

		// Each object's fade is advanced, and then, if renderable, the object is drawn by type.
		// When the iterator runs out, the fixed HUD widgets and texts follow and the method
		// returns.
		while(true) {
			DisplayObject dObject;
			while(true) {
				if(!iterator.hasNext()) {
					buttonLeft.position.set(0.0F, 0.83F, -5.0F);
					// One full turn of yaw shifts the strip by one texture width. For example, 90
					// degrees adds 0.25 to each u coordinate; the v entries at odd indices are
					// untouched.
					rotationRatio = player.rotation.y / 360.0F;
					fogDensities[0] = fogColors[0] + rotationRatio;
					fogDensities[2] = fogColors[2] + rotationRatio;
					fogDensities[4] = fogColors[4] + rotationRatio;
					fogDensities[6] = fogColors[6] + rotationRatio;
					buttonLeft.setTexCoords(fogDensities);
					gl.glBindTexture(3553, textureIds[50]);
					buttonLeft.draw(gl);
					buttonRight.translation.set(0.0F, 0.93F, -5.0F);
					buttonRight.setTexCoords(barBaseVerts);
					gl.glBindTexture(3553, textureIds[104]);
					buttonRight.draw(gl);
					// The bar is drawn twice: first the full base bar, then a copy whose u
					// coordinates are shifted by half the damage ratio. For example, age 50 and
					// health 100 shifts it by 0.25.
					rotationRatio = player.age / player.health / 2.0F;
					barVerts[0] = barBaseVerts[0] - rotationRatio;
					barVerts[2] = barBaseVerts[2] - rotationRatio;
					barVerts[4] = barBaseVerts[4] - rotationRatio;
					barVerts[6] = barBaseVerts[6] - rotationRatio;
					buttonRight.setTexCoords(barVerts);
					buttonRight.draw(gl);
					// The muted state moves the whole four-button row to a lower, wider layout, so
					// all four positions must change together.
					if(muted) {
						buttonRow.position.set(-0.39F, 0.84F, -5.0F);
					} else {
						buttonRow.position.set(-0.36F, 0.88F, -5.0F);
					}

					if(collisionRadius) {
						gl.glBindTexture(3553, textureIds[108]);
					} else {
						gl.glBindTexture(3553, textureIds[109]);
					}

					buttonRow.draw(gl);
					if(muted) {
						buttonRow.position.set(-0.31F, 0.84F, -5.0F);
					} else {
						buttonRow.position.set(-0.3F, 0.88F, -5.0F);
					}

					if(downPressed) {
						gl.glBindTexture(3553, textureIds[106]);
					} else {
						gl.glBindTexture(3553, textureIds[109]);
					}

					buttonRow.draw(gl);
					if(muted) {
						buttonRow.position.set(0.31F, 0.84F, -5.0F);
					} else {
						buttonRow.position.set(0.3F, 0.88F, -5.0F);
					}

					if(bonusCollected) {
						gl.glBindTexture(3553, textureIds[105]);
					} else {
						gl.glBindTexture(3553, textureIds[109]);
					}

					buttonRow.draw(gl);
					if(muted) {
						buttonRow.position.set(0.39F, 0.84F, -5.0F);
					} else {
						buttonRow.position.set(0.36F, 0.88F, -5.0F);
					}

					if(effectToggleD) {
						gl.glBindTexture(3553, textureIds[107]);
					} else {
						gl.glBindTexture(3553, textureIds[109]);
					}

					buttonRow.draw(gl);
					// Shape 2 adds a model drawn 15 units ahead of the player along its forward
					// axis, with the player's rotation.
					if(player.shape == 2) {
						playerHud.position.set(GameState.add(player.position, GameState.scale(player.forwardAxis, 15.0F)));
						playerHud.rotation.set(player.rotation);
						playerHud.tint.x = 1.0F;
						playerHud.tint.y = 1.0F;
						playerHud.tint.z = 1.0F;
						playerHud.applyModelMatrix(gl);
						gl.glBindTexture(3553, textureIds[49]);
						enemyModel.draw(gl);
					}

					if(alertVisible) {
						fontAtlas.begin(gl, screenWidth, screenHeight);
						drawCentered(gl, 1, messageOneId);
						fontAtlas.end(gl);
						// Each timer here drops by deltaA + deltaB per frame and is hidden only
						// once it goes below zero, so a timer started at 0 still shows for one
						// frame.
						frozenSince -= (long)(deltaA + deltaB);
						if(frozenSince < 0L) {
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
						flashStart -= (long)(deltaA + deltaB);
						if(flashStart < 0L) {
							flashOn = false;
						}
					}

					if(stringMode) {
						textRenderer.setText(stringValue);
						textX = ((float)screenWidth - textRenderer.measureWidth()) / 2.0F;
						textRenderer.draw(gl, textX, labelOffsets[0], (float)screenWidth, (float)screenHeight);
						stringTime -= (long)(deltaA + deltaB);
						if(stringTime < 0L) {
							stringMode = false;
						}
					}

					if(alertActive) {
						fontAtlas.begin(gl, screenWidth, screenHeight);
						drawCentered(gl, 4, alertId);
						fontAtlas.end(gl);
						alertRemaining -= (long)(deltaA + deltaB);
						if(alertRemaining < 0L) {
							alertActive = false;
						}
					}

					if(damageActive) {
						fontAtlas.begin(gl, screenWidth, screenHeight);
						drawCentered(gl, 3, damageId);
						fontAtlas.end(gl);
						backdrop.setText(damageText);
						textX = ((float)screenWidth - backdrop.measureWidth()) / 2.0F;
						backdrop.draw(gl, textX, labelOffsets[4], (float)screenWidth, (float)screenHeight);
						damageRemaining -= (long)(deltaA + deltaB);
						if(damageRemaining < 0L) {
							damageActive = false;
						}
					}

					if(isLoading) {
						if(!flashOn && !stringMode) {
							statusText = "Score: " + Integer.toString(score);
							textRenderer.setText(statusText);
							textX = ((float)screenWidth - textRenderer.measureWidth()) / 2.0F;
							textRenderer.draw(gl, textX, labelOffsets[0], (float)screenWidth, (float)screenHeight);
						}

						if(!alertVisible && !flashOn) {
							// CPT is counted out of 4 and H.Q. out of 3. For example, cptValue 3
							// gives 75% and bigKills 2 gives 66%, because the int cast truncates.
							statusText = "CPT:" + Integer.toString((int)((float)cptValue / 4.0F * 100.0F)) + "%";
							statusText = statusText + "  H.Q.:" + Integer.toString((int)((float)bigKills / 3.0F * 100.0F)) + "%";
							// ENM shows the remaining share. For example, 25 killed of 100 gives
							// 75. A value of 100 is kept only when enemiesKilled equals
							// totalTiles; every other case that computes to 100 is shown as 99.
							clearPct = (int)((1.0F - (float)enemiesKilled / (float)totalTiles) * 100.0F);
							if(clearPct == 100 && enemiesKilled != totalTiles) {
								clearPct = 99;
							}

							statusText = statusText + "  ENM:" + Integer.toString(clearPct) + "%";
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

						if(!damageActive) {
							// Age over health gives the damage percentage. For example, age 30 and
							// health 120 shows 25%.
							statusText = "Damage: " + Integer.toString((int)(player.age / player.health * 100.0F)) + "%";
							textRenderer.setText(statusText);
							textX = ((float)screenWidth - textRenderer.measureWidth()) / 2.0F;
							textRenderer.draw(gl, textX, labelOffsets[3], (float)screenWidth, (float)screenHeight);
						}

						if(!alertActive && !damageActive) {
							// The sign of baseX picks W or E, and the sign of baseY picks N or S;
							// only the magnitude is printed.
							statusText = "Position: " + (baseX < 0 ? "W:" : "E:") + Integer.toString(Math.abs(baseX)) + " " + (baseY < 0 ? "N:" : "S:") + Integer.toString(Math.abs(baseY));
							textRenderer.setText(statusText);
							textX = ((float)screenWidth - textRenderer.measureWidth()) / 2.0F;
							textRenderer.draw(gl, textX, labelOffsets[4], (float)screenWidth, (float)screenHeight);
						}

						if(!damageActive) {
							statusText = "AdClick Points: " + Integer.toString(GameState.adClickPoints);
							textRenderer.setText(statusText);
							textX = ((float)screenWidth - textRenderer.measureWidth()) / 2.0F;
							textRenderer.draw(gl, textX, labelOffsets[5], (float)screenWidth, (float)screenHeight);
						}

						// isLoading ends when cooldownMs runs out. cooldownMs is clamped to 0 so
						// the next start does not inherit a negative remainder.
						cooldownMs -= (long)(deltaA + deltaB);
						if(cooldownMs < 0L) {
							cooldownMs = 0L;
							isLoading = false;
						}
					}

					if(GameState.showFps) {
						textRenderer.setText(Integer.toString((int)elapsed) + "FPS");
						textRenderer.draw(gl, 10.0F, (float)screenHeight - textPaint.getTextSize() - 10.0F, (float)screenWidth, (float)screenHeight);
						textRenderer.setText(Integer.toString((int)averageFps) + "AVG");
						textRenderer.draw(gl, 10.0F, (float)screenHeight - textPaint.getTextSize() * 2.0F - 10.0F, (float)screenWidth, (float)screenHeight);
					}

					gl.glEnable(2929);
					depthEnabled = true;
					return;
				}

				dObject = (DisplayObject)iterator.next();
				if(!GameState.paused && !GameState.overlayShown) {
					// Both fade checks run in the same frame. Once fade is within 0.09 of
					// targetFade, the step up is undone by the step down, so fade stops short of
					// the target instead of oscillating around it.
					if(dObject.targetFade > dObject.fade) {
						dObject.fade += 0.09F;
					}

					if(dObject.targetFade < dObject.fade) {
						dObject.fade -= 0.09F;
					}
				}
				break;
			}

			// Types 81 to 101 each select a texture slot. Several are shown only under
			// alternateHud, extendedHud or toggleActive; any other type logs a warning on every
			// frame it is drawn.
			if(dObject.renderable) {
				switch(dObject.type) {
				case 81:
				case 82:
				case 83:
				case 84:
					if(!GameState.alternateHud) {
						menuController.applyState(dObject);
						gl.glBindTexture(3553, textureIds[45]);
						menuController.draw(gl);
					}
					break;
				case 85:
					if(!GameState.alternateHud) {
						menuController.applyState(dObject);
						gl.glBindTexture(3553, textureIds[46]);
						menuController.draw(gl);
					}
					break;
				case 87:
					if(!GameState.toggleActive && !crashed && !endPhase) {
						menuController.applyState(dObject);
						gl.glBindTexture(3553, textureIds[58]);
						menuController.draw(gl);
					}
					break;
				case 88:
					menuController.applyState(dObject);
					gl.glBindTexture(3553, textureIds[48]);
					menuController.draw(gl);
					break;
				case 92:
					if(GameState.toggleActive && !crashed && !endPhase) {
						menuController.applyState(dObject);
						gl.glBindTexture(3553, textureIds[70]);
						menuController.draw(gl);
					}
					break;
				case 93:
					menuController.applyState(dObject);
					gl.glBindTexture(3553, textureIds[102]);
					menuController.draw(gl);
					break;
				case 94:
					if(GameState.alternateHud) {
						menuController.applyState(dObject);
						gl.glBindTexture(3553, textureIds[103]);
						menuController.draw(gl);
					}
					break;
				case 95:
					if(GameState.alternateHud) {
						menuController.applyState(dObject);
						gl.glBindTexture(3553, textureIds[46]);
						menuController.draw(gl);
					}
					break;
				case 96:
					if(!GameState.alternateHud) {
						menuController.applyState(dObject);
						gl.glBindTexture(3553, textureIds[111]);
						menuController.draw(gl);
					}
					break;
				case 97:
					if(GameState.alternateHud) {
						menuController.applyState(dObject);
						gl.glBindTexture(3553, textureIds[111]);
						menuController.draw(gl);
					}
					break;
				case 98:
					if(GameState.extendedHud) {
						menuController.applyState(dObject);
						gl.glBindTexture(3553, textureIds[113]);
						menuController.draw(gl);
					}
					break;
				case 99:
					if(GameState.extendedHud) {
						menuController.applyState(dObject);
						gl.glBindTexture(3553, textureIds[112]);
						menuController.draw(gl);
					}
					break;
				case 100:
					if(GameState.extendedHud) {
						menuController.applyState(dObject);
						gl.glBindTexture(3553, textureIds[110]);
						menuController.draw(gl);
					}
					break;
				case 101:
					if(GameState.extendedHud) {
						menuController.applyState(dObject);
						gl.glBindTexture(3553, textureIds[114]);
						menuController.draw(gl);
					}
					break;
				default:
					Log.w("GameRenderer.onDrawFrame().Game.HudButton", "No defined dObject.eType");
				}
			}
		}
	}
	
	// Draws a flat marker under the object at ground level; for the player it jitters and shrinks with height.
	private void drawSprite2(GL10 gl, DisplayObject dObject) {
		crosshair.position.x = dObject.position.x;
		crosshair.position.y = 0.0F;
		crosshair.position.z = dObject.position.z;
		crosshair.rotation.set(0.0F, 0.0F, 0.0F);
		// Only solid objects have markers that follow their yaw; all others stay unrotated.
		if(dObject.solid) {
			crosshair.rotation.y = dObject.rotation.y;
		}

		crosshair.tint.set(dObject.colorScale);
		if(dObject == player) {
			// For the player, the marker is jittered by an offset in [-0.0015, 0.0285). It sinks
			// with height and bank: at y 0 and no roll it sits at 0.6; at y 4.41 it sits at 0.1.
			crosshair.position.set(player.position.x + (GameState.random.nextFloat() * 0.03F - 0.0015F), 0.6F - player.position.y / 4.41F / 2.0F - 0.3F * (Math.abs(player.rotation.z) / player.fieldOfView), player.position.z + (GameState.random.nextFloat() * 0.03F - 0.0015F));
			// The red and blue tint fades with height, from 1.5 times the color scale at y 0 to
			// 0.5 times at y 4.41.
			crosshair.tint.x = player.colorScale.x * (1.5F - player.position.y / 4.41F);
			crosshair.tint.z = player.colorScale.z * (1.5F - player.position.y / 4.41F);
		}

		crosshair.applyModelMatrix(gl);
		gl.glBindTexture(3553, textureIds[dObject.sprite]);
		aiController.alpha = dObject.damping;
		aiController.blendFlag = dObject.hidden;
		aiController.draw(gl);
	}

	/**
	 * All four slots must hold a created player before this runs; the array starts out filled with
	 * null.
	 */
	public static void pauseMusic3() {
		sounds[19].pause();
		sounds[20].pause();
		sounds[21].pause();
		sounds[24].pause();
	}
}
