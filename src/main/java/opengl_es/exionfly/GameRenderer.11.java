package opengl_es.exionfly;

import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;
import java.util.Vector;
import javax.microedition.khronos.opengles.GL10;

/**
 * Per-frame renderer. GameState.mode 6 updates and draws gameplay, mode 2 is passed to
 * onDrawFrame2, and mode 4 draws the high score table. The ad timer, FPS average and frame cap run
 * in every mode.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {
	//-----------------------------------------------------------------------
	// Instance data
	//-----------------------------------------------------------------------

	// Static access
	public static GameRenderer instance;

	// Game state
	static Context appContext;
	/**
	 * Replaced at the top of every drawn frame, so it holds the GL10 from the latest onDrawFrame
	 * call.
	 */
	private static GL10 glContext;
	private boolean hasSurface = false;
	private boolean loaded = false;
	public boolean paused = false;
	public boolean muted = false;
	private boolean hasGame = true;
	private boolean bossSpawned = false;
	public byte gameState;
	public float elapsedTime;
	private boolean depthEnabled = false;
	/**
	 * Sized from GameState.soundResources. The landing sound reads index 17, so that array needs
	 * at least 18 entries.
	 */
	private static MediaPlayer[] sounds = new MediaPlayer[GameState.soundResources.length];
	private int lastSound = -1;
	private int lastSoundIndex = -1;
	private int lastHitIndex = -1;
	private int downIndex = -1;
	private int musicTrack = -1;

	// Objects
	private static Vector levelObjects;
	private static Vector activeObjects;
	private static Vector bullets;
	private static Vector bullets2;
	private static Vector activeList;
	private static Vector actors;
	private static Vector sceneObjects;
	private static Vector cellGrid;
	private static DisplayObject reserveObject;
	private static DisplayObject cachedSprite;
	private static DisplayObject currentObject;
	private static DisplayObject cameraRig;
	private static DisplayObject crosshair;
	private static DisplayObject cursorObject;

	//-------------------------------------------------------------------------
	// Flags
	private boolean pauseRequested = false;

	// Player
	private DisplayObject player;
	private float horizontalSpeed = 1.0f;
	private float brakeScale = 1.0f;
	private float damageLevel = 0.0f;
	private boolean fadeTime = false;
	private boolean maxDamage = false;
	private boolean collisionRadius = false;
	private DisplayObject acceleration;
	private float cameraDistance = 0.0f;
	private float cameraHeight = 0.0f;
	private boolean isGameOver = false;
	private boolean downPressed = false;
	private boolean drifting = false;
	private boolean effectToggleD = false;
	private long cooldownMs = 0L;
	private int state = 0;

	// Render loop
	private boolean animating = true;
	private int frameRate = 60;
	private boolean isDebugMode = false;
	private boolean bonusCollected = false;
	private int comboCount = 0;
	private boolean boosting = false;

	// Physics/combat
	private DisplayObject blankObject;
	private boolean hidden = false;
	private boolean dead = false;
	private float cameraLift = 0.0f;
	private boolean ready = true;
	private float bobTime = 0.0f;

	// Camera mode: 0 follows the player, 1 looks ahead
	public byte cameraMode = 0;

	private boolean advanceLeft = false;
	private boolean crashed = false;
	public Vector3 playerPosition;
	public Vector3 viewDir;

	// Camera/movement
	public float bobX;
	public float bobY;
	public boolean flag;
	public float cameraPitch;
	public float cameraRoll;
	private Vector3 cameraPos;
	private Vector3 cameraVel;

	private float alpha = 0.0f;
	private boolean downHeld = false;
	private boolean endPhase = false;
	private float fadeOut = 1.0f;
	private int gridRowOffset = 0;
	private int gridRowSkip = 0;

	//-------------------------------------------------------------------------
	// Rendering
	private int cacheCount;
	/**
	 * cacheDist, cacheIndex and candidates are used as 192 parallel slots (0 to 191), so each must
	 * hold at least 192 entries.
	 */
	private float[] cacheDist;
	private int[] cacheIndex;
	private int score;
	private int col;
	private int burstCount;
	private Vector candidates;
	private Vector3 scratchVecA;
	private int boostedLimit;
	private long frameStartMs;
	private int deltaA;
	private int deltaB;
	private SkyRenderer frameClock;
	private SpikeMesh handModel;
	private HealthBar healthBar;
	private TextRenderer textRenderer;
	private SphereMesh4 groundModel;
	public float camX2;
	public float aspect;
	private SmallQuad backdrop2;
	private float elapsed;
	private long lastFrameTime;
	private float averageFps;
	private float fpsSum;
	private float fpsCount;
	/**
	 * Read at indices up to 200, so at least 201 texture ids must be loaded.
	 */
	private int[] textureIds;
	private int choice;
	private float frameSleepSum;
	private float frameCount;
	private float[] modelMatrix;
	/**
	 * The eye and look-at fields keep their last gameplay values, and mode 4 places its backdrop
	 * from lookX, lookY and lookZ.
	 */
	private float eyeX;
	private float eyeY;
	private float eyeZ;
	private float lookX;
	private float lookY;
	private float lookZ;

	private float textX;

	/**
	 * Milliseconds, lowered each gameplay frame by the previous frame's duration.
	 */
	private long nextEventTime;

	private long pauseCooldownMs;

	public int screenWidth;

	public int screenHeight;

	private int bonusScore;

	/**
	 * Synchronized on this renderer, so other synchronized members of this instance cannot run in
	 * the middle of a frame.
	 */
	@Override
	public final synchronized void onDrawFrame(final GL10 gl) {
		// Without a surface or while paused nothing runs, frame timing included. frameStartMs
		// keeps the time of the last drawn frame, so the first frame after a resume measures the
		// whole gap as deltaA.
		if (hasSurface && !paused) {
			glContext = gl;

			if ( GameState.mode == 6 ) {
				applyInput();
				// Slots from cacheCount up to 191 are later reset to blankObject with distance 0
				// and their own index, and the draw loops skip blankObject by identity.
				cacheCount = 0;

				// Crash when age reaches health or the player leaves the level bounds
		 	  	if ( ( player.age >= player.health || player.position.x < LevelMap.leftBound || player.position.x > LevelMap.rightBound || player.position.z < LevelMap.bottomBound || player.position.z > LevelMap.topBound ) && player.shape == 2 ) {
		 	  		player.age = player.health;
		 	  		player.shape = 6;
		 	  		showMessage("Score: " + Integer.toString(score), 10000);
		 	  		showMessage(GameState.gameOverMessage, 10000);

				 	bossSpawned = true;

					loadHighScores();

					// Hands the camera to the look-ahead view through downHeld, which starts the
					// endPhase blend further down.
					if ( cameraMode == 0 && crashed == false && endPhase == false) {
	 	  				cameraMode = 1;
	 	  				downHeld = true;
	 	  			}

					// With forward pointing straight down, each shape 6 step drops the wreck by
					// radius. At 0.125 per frame, a wreck at y 4.0 lands in 32 frames.
					player.forward.set( 0.0f, -1.0f, 0.0f );
					player.offset.set(0,0,0);
					player.collidable = false;

		  			cursorObject = new DisplayObject( player.position, (byte) 78 );

		  			activeObjects.addElement( cursorObject );

		  			DisplayObject crashObj;

		  			crashObj = new DisplayObject( player.position, (byte) 62, player, (byte) 0 );

					activeObjects.addElement( crashObj );

					player.radius = 0.125f;

		 	  	}

				// Wreck resting on the ground
				if ( player.shape == 5 ) {

					player.rotation.x = 0.0f;
					player.rotation.z = 12.0f;

					if (player.partner==null) {
						DisplayObject carryObj = new DisplayObject( player.position, (byte) 66, player);

						activeObjects.addElement( carryObj );
	 	  			}

					// nextInt(160) yields 0 to 159, so this fires with a chance of 1 in 160 per
					// frame.
					if (GameState.random.nextInt(160)==100) {
						DisplayObject replaceObj = new DisplayObject( player.position, (byte) 78 );

						activeObjects.addElement( replaceObj );
	 	  			}

					if (pauseRequested) {
						pauseMusic2();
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
					// starts next frame. The second dust puff sits 0.35 behind along frontAxis.
					if (player.position.y < 0) {
						player.position.y = 0;

						activeObjects.addElement( new DisplayObject( player.position, (byte) 78 ) );

						DisplayObject dustObj;

						dustObj = new DisplayObject( player.position, (byte) 73 );

						activeList.addElement( dustObj );

						scratchVecA = GameState.add( player.position, GameState.scale( player.frontAxis, -0.35f ) );

						dustObj = new DisplayObject( scratchVecA, (byte) 73 );

						activeList.addElement( dustObj );

						DisplayObject carryObj = new DisplayObject( player.position, (byte) 66, player);

						activeObjects.addElement( carryObj );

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
					player.forward.x = ( player.forward.x * 2.0f ) + player.frontAxis.x;
					player.forward.y = ( player.forward.y * 2.0f ) + player.frontAxis.y;
					player.forward.z = ( player.forward.z * 2.0f ) + player.frontAxis.z;

					// Normalize forward direction
					GameState.normalize( player.forward );

					// Move position along forward direction
					player.previousPosition.set(player.position);
					player.position.x += player.forward.x * player.radius;
					player.position.y += player.forward.y * player.radius;
					player.position.z += player.forward.z * player.radius;

					// ready is re-armed only after leaving floor height, so landing effects fire
					// once per touchdown rather than every frame spent on the floor.
					if ( player.position.y > 0.98f ) { ready = true; }

					// Floor limit
					if ( player.position.y <= 0.98f ) {
						// The flight band is y 0.98 to 4.41. The music switch and the healthBar
						// level also use 4.41.
						player.position.y = 0.98f;

						// Damp roll
						if ( GameState.touchMode == false ) {

							// Without the floor key, roll still damps, but damageLevel grows by
							// 0.03 per frame while |roll| exceeds 5. At the ceiling it shrinks
							// instead. cameraLift is 1.69 times damageLevel, so the sign raises
							// the camera at the floor and lowers it at the ceiling: a damageLevel
							// of 0.3 lifts it about 0.51.
							if ( GameState.keyFloorInput == true ) { player.rotation.x *= 0.89f; damageLevel *= 0.789f; } else { player.rotation.x *= 0.89f; if ( Math.abs( player.rotation.x ) > 5.0f ) {damageLevel += 0.03f;}}
						}

						if ( GameState.touchMode == true && GameState.touchFloorInput == true ) { player.rotation.x *= 0.89f; damageLevel *= 0.789f;}

						// Landing effects, once per touchdown
						if ( ready == true ) {

							ready = false;

							// Only when nothing is attached
							if ( player.partner == null ) {

								sounds[17].start();

								onGroundHit();

								// Converts player.offset from the player's local axes (side, up,
								// front) into a world point.
								scratchVecA = GameState.add( player.position, GameState.scale( player.sideAxis, player.offset.x ) );
								scratchVecA = GameState.add( scratchVecA, GameState.scale( player.upAxis, player.offset.y ) );
								scratchVecA = GameState.add( scratchVecA, GameState.scale( player.frontAxis, player.offset.z ) );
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

								// col is a field, reused by the depth-sorted draw loop.
								for ( col = 0; col < burstCount; col++ ) {
									cursorObject = new DisplayObject( scratchVecA, (byte) 45 );
									cursorObject.radius = 0.1f;
									cursorObject.position.set( scratchVecA );
									cursorObject.tint.set( 0.05f, 0.05f, 0.05f );
									cursorObject.scale.set( cursorObject.tint );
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
						if ( GameState.touchMode == false ) {

							if ( GameState.keyCeilingInput == true ) { player.rotation.x *= 0.89f; damageLevel *= 0.789f;} else { player.rotation.x *= 0.89f;  if (Math.abs(player.rotation.x)>5.0){damageLevel -= 0.03f;}}	}

						if ( GameState.touchMode == true && GameState.touchCeilingInput == true ) {player.rotation.x *= 0.789f; damageLevel *= 0.789f;}
					}

					player.applyModelMatrix(gl);

					// Drift correction
					if ( maxDamage == true && drifting == true && GameState.touchMode == false ) {player.rotation.x *= 0.98f;}

					if (fadeTime==true || collisionRadius==true) {player.rotation.z = player.rotation.z * 0.9f;}

					// Adjust planar velocity
					horizontalSpeed *= 0.89f; // Damping
					// Starting at 1.0, damping by 0.89 per frame crosses 0.01 after 40 frames,
					// then snaps to zero.
					if ( horizontalSpeed < 0.01f ) { horizontalSpeed = 0; }

					// Adjust drift
					brakeScale *= 0.89f; // Damping
					if ( brakeScale < 0.01f ) { brakeScale = 0; }

					// Decay damage level while no limiting input is held
					if ( ( GameState.touchMode == false && ( GameState.keyCeilingInput == true || GameState.keyFloorInput == true ) ) == false && ( GameState.touchMode == true && ( GameState.touchCeilingInput == true || GameState.touchFloorInput == true ) ) == false ) {

						if ( player.position.y <= 0.98f || player.position.y >= 4.41f ) {
							damageLevel *= 0.89f;
						} else {
							damageLevel *= 0.89f;
						}
					}

					// Snap small values to zero
					if ( Math.abs( damageLevel ) < 0.001f ) { damageLevel = 0; }

					// Count down ticks
					if ( player.ticks > 0 ) {player.ticks--;}

					// Drain age while down is pressed
					if ( downPressed == true && player.age > 0.01f ) { 	player.age -=0.01f;}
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
				GameState.playerFront.set( player.frontAxis );
				GameState.playerSide.set( player.sideAxis );
				// A smaller radius, which is also the step per frame, gets a nearer look-ahead
				// point: 2.5 units instead of 3.5.
				if ( player.radius < 0.25f ) {
					GameState.lookAheadPoint.set( GameState.add( player.position, GameState.scale( player.frontAxis, 2.5f ) ) );
				} else {
					GameState.lookAheadPoint.set( GameState.add( player.position, GameState.scale( player.frontAxis, 3.5f ) ) );}
				GameState.playerRadius = player.radius;
				GameState.boostLimit = boostedLimit;
				GameState.playerGroup = player.group;

				// Camera update
				cameraLift = 1.69f * damageLevel;

				// Follow camera: 5 units behind, 0.59 plus cameraLift along upAxis, never below y
				// 2.3.
				scratchVecA = GameState.add( player.position, GameState.scale( player.frontAxis, -5.0f));

				scratchVecA = GameState.add( scratchVecA, GameState.scale( player.upAxis, 0.59f + cameraLift ) );

				playerPosition.set( scratchVecA );
				if (playerPosition.y < 2.3f) {playerPosition.y = 2.3f;}

				cameraPos.set( playerPosition );

				// Look-ahead camera mode
				if (cameraMode==1) {

					// Pick a new look-ahead point when the old one is far behind
					if ( GameState.distance(player.position, cameraVel) > 14 && endPhase == false && crashed == false ) {

						// Here cameraVel holds the look-ahead camera point. A new one is picked 12
						// or 13 units ahead once the player is over 14 units away and no blend is
						// running.
						scratchVecA = GameState.add( player.position, GameState.scale( player.frontAxis, 12 + GameState.random.nextInt(2) ) );

						choice = GameState.random.nextInt(10);
						// nextInt(1) is always 0, so the offset is exactly +2 or -2 with even
						// odds.
						if ( choice < 5 ) { choice = 2 + GameState.random.nextInt(1); } else { choice = 2 + GameState.random.nextInt(1); choice = choice * -1;}

						scratchVecA = GameState.add(scratchVecA, GameState.scale( player.upAxis, choice ) );

						choice = GameState.random.nextInt(10);
						if ( choice < 5 ) { choice = 2 + GameState.random.nextInt(1); } else { choice = 2 + GameState.random.nextInt(1); choice = choice * -1;}

						scratchVecA = GameState.add(scratchVecA, GameState.scale( player.sideAxis, choice ) );

						if (scratchVecA.y<2.3f) {scratchVecA.y = 2.3f;}
						if (scratchVecA.y>5.0f) {scratchVecA.y = 5.0f;}

						cameraVel.set( scratchVecA );
					}

					playerPosition.set(cameraVel);

				}else{

					cameraVel.set(playerPosition);

				}

				// While either blend runs, the target rises 0.1 per frame, limited by the clamp at
				// y 5.0.
				if (endPhase) {cameraVel.y += 0.1f;}
				if (crashed) {cameraVel.y += 0.1f;}

				if (cameraVel.y<2.3f) {cameraVel.y = 2.3f;}
				if (cameraVel.y>5.0f) {cameraVel.y = 5.0f;}

				// Start blend into the look-ahead camera
				if (downHeld) {
					// downHeld is a one-shot request. endPhase then lasts until fadeOut drops
					// below zero: 21 frames from 1.0 in steps of 0.05.
					endPhase = true;
					downHeld = false;
					fadeOut = 1.0f;
				}

				if (endPhase) {
					fadeOut -= 0.05f;
					if (fadeOut < 0) {

						endPhase = false;

						cameraMode = 1;

					}
					scratchVecA = GameState.lerp(cameraVel, cameraPos, alpha);
					playerPosition.set(scratchVecA);
				}

				// Start blend back to the follow camera
				if (advanceLeft) {
					// advanceLeft is a one-shot request. The blend back runs until alpha drops
					// below 0.1, which takes 12 frames from 1.0 in steps of 0.08, and then the
					// follow camera resumes.
					crashed = true;
					advanceLeft = false;
					alpha = 1.0f;
				}

				if (crashed) {
					alpha -= 0.08f;
					if (alpha < 0.1f) {
						crashed = false;
						cameraMode = 0;
					}
					scratchVecA = GameState.lerp(cameraPos, cameraVel, alpha);
					playerPosition.set(scratchVecA);
				}

				eyeX = playerPosition.x;
				eyeY = playerPosition.y;
				eyeZ = playerPosition.z;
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
				updateParticles();
				updateObjects();
				cullInactive();
				updateObjects2();
				updateSprites();

				// Clear the unused depth-sort slots
				for (int i = cacheCount; i < 192; i++) {candidates.setElementAt(blankObject, i);cacheDist[i] = 0.0f;cacheIndex[i] = i;}

				gl.glClearColor( 0.31f, 0.14f, 0.1f, 1.0f);
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT| GL10.GL_DEPTH_BUFFER_BIT);

				// Position cameraRig just below the camera
				cameraRig.position.set(playerPosition);
				cameraRig.position.y -= 0.1f;

				cameraRig.tint.x = 2.0f;
				cameraRig.tint.y = 2.0f;
				cameraRig.tint.z = 2.0f;

				cameraRig.applyModelMatrix(gl);

				gl.glBindTexture( GL10.GL_TEXTURE_2D, textureIds[57] );

				// depthEnabled mirrors the GL depth-test state after each change.
				gl.glDisable(GL10.GL_DEPTH_TEST);depthEnabled=false;
				groundModel.draw(gl);

				gl.glEnable(GL10.GL_DEPTH_TEST);	depthEnabled = true;

				// With GL_DEPTH_TEST off, OpenGL neither tests nor writes depth. Everything up to
				// the player sprite therefore paints in list order, and anything drawn after depth
				// testing is re-enabled covers it.
				gl.glDisable(GL10.GL_DEPTH_TEST);depthEnabled=false;
				cachedSprite.position.set(gridRowOffset + 0, 0.0f, gridRowSkip + 0);
				cachedSprite.applyModelMatrix(gl);

				// Overlay with a height-dependent offset
				if (muted==false) {
					gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[116]);
					// The level falls as both heights rise. Player y 0.98 and camera y 2.3 give
					// 0.31 - 0.027 - 0.055, about 0.228.
					healthBar.level = 0.31f - (0.12f * (player.position.y / 4.41f)) - (0.12f * (playerPosition.y / 5.0f));
					// Applies only with a low camera and negative pitch. Subtracting a negative
					// raises the level: pitch -10 at camera y 2.3 adds 0.06. The muted branch
					// divides by 75 instead of 50.
					if (playerPosition.y < 2.6f && player.rotation.x < 0.0f) {healthBar.level -= (player.rotation.x / 50f) * (2.6f - playerPosition.y);}

				} else {
					gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[117]);
					healthBar.level = 0.31f - (0.12f * (player.position.y / 4.41f)) - (0.12f * (playerPosition.y / 5.0f));
					if (playerPosition.y < 2.6f && player.rotation.x < 0.0f) {healthBar.level -= (player.rotation.x / 75f) * (2.6f - playerPosition.y);}
				}
				// A resting wreck overrides whichever texture was bound above.
				if(player.shape==5) {

					gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[115]);

				}

				healthBar.draw(gl);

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
								drawSprite2( gl, q);}}}}

				// Visible projectiles and effects
				for (Object f : candidates) {

					DisplayObject r = (DisplayObject) f;

					if (r!=blankObject) {
						if (r.collidable){
							drawSprite2( gl, r );}
					}
				}

				for (Object f : activeObjects) {

					DisplayObject r = (DisplayObject) f;

					if (r.renderable) {
						if (r.collidable){
							drawSprite2( gl, r );}
					}
				}

				for (Object f : actors) {

					DisplayObject r = (DisplayObject) f;

					if (r.renderable) {
						if (r.collidable){
							drawSprite2( gl, r );}
					}
				}

				for (Object e : activeList) {

					DisplayObject s = (DisplayObject) e;

					if (s.renderable){
						drawSprite2( gl, s );
					}
				}

				// Player model
				if (player.collidable) {
					// collidable is cleared at the crash, so the wreck is no longer drawn here.
					drawSprite2( gl, player );}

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

				for (Object f : bullets2) {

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
				// frameClock is drawn with the player's model matrix, so it follows the player.
				player.applyModelMatrix(gl);

				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[100]);

				frameClock.draw(gl);

				// Engine flames behind the player
				if (player.shape == 2) {

					// The flame sits 0.69 behind the player centre. A random roll each frame makes
					// it flicker, and boosting moves the blue tint range from 1..2 to 2..3.
					scratchVecA = GameState.add(player.position, GameState.scale(player.sideAxis, 0));
					scratchVecA = GameState.add( scratchVecA, GameState.scale( player.upAxis, 0));
					scratchVecA = GameState.add( scratchVecA, GameState.scale( player.frontAxis, -0.69f));

					crosshair.position.set( scratchVecA );
					crosshair.rotation.set( player.rotation );
					crosshair.rotation.z = GameState.random.nextFloat() * 360.f;
					if (boosting==false) {
						crosshair.tint.set( 1.0f, 1.0f, 1.0f + GameState.random.nextFloat() );
					} else {
						crosshair.tint.set( 1.0f, 1.0f, 2.0f + GameState.random.nextFloat() );
					}
					crosshair.applyModelMatrix(gl);

					gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[100]);

					handModel.draw(gl);

					if (boosting) {
						// Two extra boost flames, each 0.16 to one side, 0.09 down and 0.59 back.
						scratchVecA = GameState.add(player.position, GameState.scale(player.sideAxis, 0.16f));
						scratchVecA = GameState.add( scratchVecA, GameState.scale( player.upAxis, -0.09f));
						scratchVecA = GameState.add( scratchVecA, GameState.scale( player.frontAxis, -0.59f));

						crosshair.position.set( scratchVecA );
						crosshair.applyModelMatrix(gl);
						handModel.draw(gl);

						scratchVecA = GameState.add(player.position, GameState.scale(player.sideAxis, -0.16f));
						scratchVecA = GameState.add( scratchVecA, GameState.scale( player.upAxis, -0.09f));
						scratchVecA = GameState.add( scratchVecA, GameState.scale( player.frontAxis, -0.59f));

						crosshair.position.set( scratchVecA );
						crosshair.applyModelMatrix(gl);
						handModel.draw(gl);
					}

				}

				gl.glEnable(GL10.GL_DEPTH_TEST);	depthEnabled = true;
				// Sorts all 192 slots, blanks included. The loop below walks the sorted index from
				// 191 down to 0.
				sortByDepth( cacheDist, cacheIndex, 0, 191 );

				// Draw cached objects far to near
				for (col = 191; col >= 0; col--) {

					currentObject = (DisplayObject) candidates.elementAt(cacheIndex[col]);
					if (currentObject!=blankObject) {

						drawItem( gl, currentObject, true );
					}
				}
				drawHud(gl);

				// Periodically activate a level object
				nextEventTime -= (deltaA + deltaB);
				// Both deltas come from the previous frame: deltaA is work time and deltaB the
				// sleep, clamped at 0. Their sum is max(50, deltaA), so 30 ms of work gives 50 and
				// 70 ms gives 70.
				if (nextEventTime < 0) {

					// With neither bossSpawned nor hasGame set, any of the first six level objects
					// can be chosen. Otherwise only index 0, 4 or 5 can.
					if (bossSpawned==false && hasGame == false) {
						currentObject = (DisplayObject) levelObjects.elementAt(GameState.random.nextInt(6));

						currentObject.grounded = true;}

					if (bossSpawned || hasGame == true) {

						bonusScore = GameState.random.nextInt(3);

						switch(bonusScore) {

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

						} }

					// A chosen object of type -46 is switched back off, and index 0 takes its
					// place unless dead is set.
					if (currentObject.type == -46) {
						if (dead==false) {
							currentObject.grounded = false;

							currentObject = (DisplayObject) levelObjects.elementAt(0);
							currentObject.grounded = true;
						}}}

				// Count down the pause cooldown
				if (effectToggleD == false) {

					// Counts down in milliseconds by the same frame time and stops at 0.
					if (pauseCooldownMs > 0) {

						pauseCooldownMs -= (deltaA + deltaB);

						if (pauseCooldownMs < 0) { pauseCooldownMs = 0; }
					}}}

			if ( GameState.mode == 2 ) {
				onDrawFrame2( gl ); }

			if ( GameState.mode == 4 ) {

				gl.glClearColor( 0.0f, 0.0f, 0.0f, 1.0f );
				gl.glClear( GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT );

				// Placed from the look-at point plus camX2, bobX and bobY, so it depends on where
				// the last gameplay frame left the camera.
				acceleration.position.set( this.lookX + 0.6f- (camX2 / 4f), this.lookY + (bobX+bobY)/6f, this.lookZ-1 );
				acceleration.tint.set(11,11, 1);

				acceleration.applyModelMatrix(gl);
				gl.glBindTexture( GL10.GL_TEXTURE_2D, textureIds[ 200 ] );

				backdrop2.draw(gl);

				// Titles are centred at (screenWidth - text width) / 2. Rows run from 65% down to
				// 25% of the height in steps of 10%. GameState.highScores needs at least 5 rows of
				// 4 values.
				textRenderer.setText( "HIGH SCORES" );
				textX = ( screenWidth - textRenderer.getWidth() ) / 2.0f;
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
				textX = ( screenWidth - textRenderer.getWidth() ) / 2.0f;
				textRenderer.draw( gl, textX, (int) (screenHeight * 0.12f), screenWidth, screenHeight );

				textRenderer.setText( "Tap or Back for Menu" );
				textX = ( screenWidth - textRenderer.getWidth() ) / 2.0f;
				textRenderer.draw( gl, textX, (int) ( screenHeight * 0.03f ), screenWidth, screenHeight );

				// Switches to mode 2 only after this frame's table has been drawn.
				if ( gameState == 2 ) { GameState.mode = 2; }
			}

			if (GameState.adsEnabled&&GameState.adHidden==false) {
				if (GameState.adShown) {
					// Milliseconds. Every 9000 the hint shows again: as HUD text in modes 2 and 4,
					// and as a message with duration 3000 in mode 6.
					GameState.adMessageTimer -= (deltaA + deltaB);
					if ( GameState.adMessageTimer < 0 ) {
						if ( GameState.mode == 2 || GameState.mode == 4 ) {
							instance.setHudText( "Click on Ad to Hide" ); }
						if ( GameState.mode == 6 ) {
							instance.showMessage( GameState.adMessage, 3000 ); }
						// Ad message change times
						GameState.adMessageTimer = 9000;
					}  }
			}

			if ( GameState.showFps ) {

				// Instantaneous rate from the gap since the previous measured frame, so a 50 ms
				// gap gives 20.
				elapsed = 1000.0f / ( System.currentTimeMillis() - lastFrameTime );
				lastFrameTime = System.currentTimeMillis();
				// The sums reset once 46 samples are in, so averageFps covers at most the last 46
				// frames.
				if ( fpsCount > 45.f ) {
					fpsSum = 0;
					fpsCount = 0;
				}
				fpsSum += elapsed;
				fpsCount += 1.0f;
				averageFps = fpsSum / fpsCount;

			}

			// Cap frame rate if needed
			deltaA = (int) ( System.currentTimeMillis() - frameStartMs );
			// frameStartMs was set after the sleep at the end of the previous frame, so deltaA is
			// this frame's work time. Sleeping up to 50 ms caps the loop near 20 frames per
			// second.
			if ( deltaA < 50 ) {
				try {
					Thread.sleep( 50 - deltaA );
				} catch (Exception e) {
					Log.w( "GameRenderer.onDrawFrame", "Thread.sleep.Exception" );
				}
			}
			// Computed before the clamp below, so elapsedTime can average in negative values: 80
			// ms of work adds -30 to frameSleepSum.
			deltaB = 50 - deltaA;

			// Average frames for elapsed time
			if ( frameCount > 45.f ) {
				frameSleepSum = 0;
				frameCount = 0;
			}
			frameSleepSum += (float) deltaB;
			frameCount += 1.0f;
			elapsedTime = frameSleepSum / frameCount;

			if ( deltaB < 0 ) { deltaB = 0; }
			// Taken after the sleep, so the next deltaA excludes it.
			frameStartMs = System.currentTimeMillis();

		}
	}

}
