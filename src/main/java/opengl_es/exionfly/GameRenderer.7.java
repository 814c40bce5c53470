package opengl_es.exionfly;

import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import java.util.Iterator;
import java.util.Vector;

public final class GameRenderer implements GLSurfaceView.Renderer
{
    private static Vector3 tmpVec;
    private static DisplayObject activeObject;
    private static DisplayObject newSpawnA;
    private static DisplayObject cursorObject;
    private static Vector gameObjects;
    private static Vector activeObjects;
    private static Vector bullets;
    private static Vector bullets2;
    private static Vector extraObjects;
    private static DisplayObject currentObject;
    static Context appContext;
    /**
     * Indexes 0, 1, 22 and 23 are used below, so soundResources needs at least 24 entries.
     */
    private static MediaPlayer[] sounds = new MediaPlayer[GameState.soundResources.length];
    private static float dotProduct = 0.0f;
    private static float distance = 0.0f;
    private DisplayObject player;
    private int col;
    private int speedBucket;
    private int steerBucket;
    public int width;
    private Vector3 scratchVecA;
    private float normY;
    private float normX;
    public int height;
    public Vector3 playerPosition;
    public Vector3 viewDir;
    public byte gameState;
    public int levelIndex;
    public int touchY;
    public byte dragX;
    public int ammo;
    public int difficulty;
    private boolean boosting = false;
    public boolean accessorsActive = false;
    public boolean remotePlay = false;
    private boolean pendingReset = false;
    private int soundIndex = -1;
    private int musicTrack = -1;
    private boolean skidModule = false;
    private float horizontalSpeed = 1.0f;
    private float decStages = 1.0f;
    private float damageLevel = 0.0f;
    private boolean maxDamage = false;
    private boolean drifting = false;
    private float cameraDistance = 0.0f;
    private float cameraHeight = 0.0f;
    private boolean isLoading = false;
    private boolean collisionRadius = false;
    private boolean bonusCollected = false;
    private boolean effectToggleD = false;
    private boolean lightTimerActive = false;
    private long routineCounter = 0L;
    private boolean firstRun = true;
    private int state2 = 0;
    private int kills = 0;
    private int alertCount = 0;
    private boolean animating = true;
    private boolean overlayShown = false;
    private boolean dead = false;
    public byte difficultyLevel = 0;
    private boolean crashed = false;
    private boolean endPhase = false;
    /**
     * Compared against GameState.distanceSquared, so this is a squared distance; a range of 10
     * units would need a value of 100 here.
     */
    private int cullRange = viewRangeEnd - viewRangeStart;
    private int boostedLimit;
    private int baseLimit;
    private int bonusPoints;
    public float scaleFactor;
    private long pauseCooldownMs;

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

            if(effectToggleD)
                onTimerExpired();
        }

        // dead stays true for the rest of this applyInput call, which keeps the music from
        // switching back at its end.
        dead=true;
        // skidModule makes the skid sound and track change fire once per skid, not every frame. It
        // is cleared at the end of applyInput on the first call without a skid.
        if(skidModule==false)
        {
            // A volume failure is ignored and the sound still starts.
            try {
                sounds[22].setVolume(0.5f, 0.5f);
            }
            catch(Exception e) {};

            sounds[22].start();
            playTrackThree();
            musicTrack=2;
            skidModule=true;
        }
    }

    private void updateBullets()
    {
        int bulletCount=bullets.size();
        // col is an instance field shared with updateParticles, and currentObject, tmpVec,
        // distance and dotProduct are shared statics. These loops must not run nested or on two
        // threads.
        for(col=0; col<bulletCount; col++)
        {
            currentObject=(DisplayObject)bullets.elementAt(col);

            switch(currentObject.type)
            {
                case 50:
                case 51:

                    // radius serves as the per-call step length along forwardAxis; a radius of 0.5
                    // moves the shot half a unit each frame.
                    currentObject.position.x+=currentObject.forwardAxis.x*currentObject.radius;
                    currentObject.position.y+=currentObject.forwardAxis.y*currentObject.radius;
                    currentObject.position.z+=currentObject.forwardAxis.z*currentObject.radius;

                    if(currentObject.position.y<0.0f || GameState.distanceSquared(currentObject.position, playerPosition)>cullRange)
                    {
                        bullets.removeElementAt(col);
                        // The bound shrinks with the vector so the loop never reads past the new
                        // end.
                        bulletCount--;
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
                        tmpVec=GameState.subtract(currentObject.position, playerPosition);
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
     * Same movement, removal and view culling as updateBullets, applied to bullets2 and types 52,
     * 53 and 127.
     */
    private void updateParticles() {
        int bulletCount = bullets2.size();
        for (col = 0; col < bulletCount; col++) {
            currentObject = (DisplayObject) bullets2.elementAt(col);

            switch (currentObject.type) {
                case 52:
                case 53:
                case 127:

                    currentObject.position.x += currentObject.forwardAxis.x * currentObject.radius;
                    currentObject.position.y += currentObject.forwardAxis.y * currentObject.radius;
                    currentObject.position.z += currentObject.forwardAxis.z * currentObject.radius;

                    if (currentObject.position.y < 0.0f || GameState.distanceSquared(currentObject.position, playerPosition) > cullRange) {
                        bullets2.removeElementAt(col);
                        bulletCount--;
                        if (currentObject.partner != null)
                            currentObject.partner.bounced = true;
                        if (currentObject.position.y < 0)
                            currentObject.position.y = 0.0f;
                        if (currentObject.position.y == 0.0f)
                            activeObjects.addElement(new DisplayObject(currentObject.position, (byte) 80));
                    } else {
                        tmpVec = GameState.subtract(currentObject.position, playerPosition);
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
        dead = false;

        // Tilt steering
        if (player.shape == 2 && GameState.altMode) {

            if (Game.pitch > 0.0f || player.rotation.z < 0.0f) {

                // Target bank grows faster than pitch. For pitch 22.5 it is -22.5*(2*0.5+1) = -45,
                // and for pitch 45 it is -135. With bonusCollected the factor is a flat 3.
                if (bonusCollected)
                    cameraDistance = -Game.pitch * 3.0f;
                else
                    cameraDistance = -Game.pitch * (2.0f * (Math.abs(Game.pitch) / 45.0f) + 1.0f);

                // Yaw turns in proportion to bank. At |rotation.z| equal to fieldOfView it changes
                // 3 degrees per call, and at zero bank it does not change.
                player.rotation.y += 3.0f * (Math.abs(player.rotation.z) / player.fieldOfView);
                if (player.rotation.y > 360.0f)
                    player.rotation.y -= 360.0f;
                // Bank eases toward its target by a tenth of the gap while leaning further, and by
                // a fifth when easing back.
                if (player.rotation.z > cameraDistance) {
                    if (player.rotation.z > -player.fieldOfView)
                        player.rotation.z -= (player.rotation.z - cameraDistance) / 10.0f;
                } else
                    player.rotation.z += (cameraDistance - player.rotation.z) / 5.0f;
                maxDamage = false;
            }
            if (Game.pitch < 0.0f || player.rotation.z > 0.0f) {

                if (bonusCollected)
                    cameraDistance = -Game.pitch * 3.0f;
                else
                    cameraDistance = -Game.pitch * (2.0f * (Math.abs(Game.pitch) / 45.0f) + 1.0f);

                player.rotation.y -= 3.0f * (Math.abs(player.rotation.z) / player.fieldOfView);
                if (player.rotation.y < -360.0f)
                    player.rotation.y += 360.0f;
                if (player.rotation.z < cameraDistance) {
                    if (player.rotation.z < player.fieldOfView)
                        player.rotation.z += (cameraDistance - player.rotation.z) / 10.0f;
                } else
                    player.rotation.z -= (player.rotation.z - cameraDistance) / 5.0f;
                maxDamage = false;
            }

            if(Game.roll!=0.0f) {
                if(bonusCollected)
                    cameraHeight = Game.roll*3.0f;
                else
                    cameraHeight = Game.roll*(2.0f*(Math.abs(Game.roll)/20.0f)+1.0f);

                if (cameraHeight < player.rotation.x) {

                    GameState.leftHeld=true;
                    GameState.rightHeld=false;
                    player.extentX=-player.extentY;
                    if(cameraHeight<player.extentX)
                        cameraHeight=player.extentX;
                    player.rotation.x-=(player.rotation.x-cameraHeight)/15.0f;
                    if(player.rotation.x < player.extentX)
                        player.rotation.x = player.extentX;
                    if (player.rotation.x > player.extentX) {
                        damageLevel += 0.01f;
                        if (damageLevel > 0.1f)
                            damageLevel = 0.10f;
                    } else
                        damageLevel *= 0.98f;
                    drifting = false;

                    if(player.position.y>=4.41f)
                        triggerSkid();
                    if(player.partner!=null && player.position.y>=4.41f && player.radius<player.halfWidth)
                        player.mass=player.halfWidth;
                }
                if (cameraHeight > player.rotation.x) {

                    GameState.rightHeld=true;
                    GameState.leftHeld=false;
                    player.extentX=player.extentZ;
                    if(cameraHeight>player.extentX)
                        cameraHeight=player.extentX;
                    player.rotation.x+=(cameraHeight-player.rotation.x)/15.0f;
                    if(player.rotation.x > player.extentX)
                        player.rotation.x = player.extentX;
                    if (player.rotation.x < player.extentX) {
                        if (damageLevel > 0.0f) {
                            damageLevel -= 0.01f;
                            if (damageLevel < -0.1f)
                                damageLevel = -0.10f;
                        } else {
                            damageLevel -= 0.01f;
                            if (damageLevel < -0.1f)
                                damageLevel = -0.10f;
                        }
                    } else
                        damageLevel *= 0.98f;
                    drifting = false;
                }
            }
        }

        // Map the touch point to a 5x4 grid of on-screen buttons.
        if (gameState == 2 || gameState == 3) {
            // levelIndex and touchY are divided by the screen size to give fractions. With width
            // or height still 0 the result is Infinity or NaN, and both fall through to the last
            // column or row.
            normX = (float) levelIndex / width;
            normY = (float) touchY / height;

            // Columns 1 to 5 split at 0.21, 0.41, 0.61 and 0.81. On a 1080-wide screen, x 540
            // gives 0.5 and column 3.
            if (normX < 0.21f)
                steerBucket = 1;
            else if (normX < 0.41f)
                steerBucket = 2;
            else if (normX < 0.61f)
                steerBucket = 3;
            else if (normX < 0.81f)
                steerBucket = 4;
            else
                steerBucket = 5;

            // Rows 1 to 4 split at 0.26, 0.51 and 0.75, with row 4 at the bottom.
            if (normY < 0.26f)
                speedBucket = 1;
            else if (normY < 0.51f)
                speedBucket = 2;
            else if (normY < 0.75f)
                speedBucket = 3;
            else
                speedBucket = 4;

            // Each cell is tested on its own, and resetFlags runs before every handleKey so held
            // movement flags do not carry over into the button action.
            if (!GameState.altMode) {
                if (steerBucket == 1 && speedBucket == 4) {
                    resetFlags();
                    handleKey(-3);
                }
                if (steerBucket == 5 && speedBucket == 4) {
                    resetFlags();
                    handleKey(-4);
                }
                if (steerBucket == 5 && speedBucket == 3) {
                    resetFlags();
                    handleKey(-1);
                }
                if (steerBucket == 1 && speedBucket == 3) {
                    resetFlags();
                    handleKey(-2);
                }
                if (steerBucket == 4 && speedBucket == 4) {
                    resetFlags();
                    handleKey(-5);
                }
                if (steerBucket == 3 && speedBucket == 4) {
                    resetFlags();
                    handleKey(93);
                }
            } else {
                if (steerBucket == 5 && speedBucket == 3 || steerBucket == 5 && speedBucket == 4) {
                    resetFlags();
                    handleKey(-5);
                }
                if (steerBucket == 1 && speedBucket == 4) {
                    resetFlags();
                    handleKey(92);
                    Game.offset = -2000.0f;
                    startMessage(GameState.messageA, 3000L);
                }
                if (steerBucket == 4 && speedBucket == 4) {
                    resetFlags();
                    handleKey(93);
                }
            }

            if (GameState.extrasEnabled) {
                if (steerBucket == 2 && speedBucket == 2) {
                    resetFlags();
                    handleKey(94);
                    if (isLoading) {
                        isLoading = false;
                        setIntData(GameState.hitCountA, GameState.hitCountD, GameState.hitCountC, 3000L);
                    } else if (GameState.hitStreak < 10) {
                        isLoading = false;
                        setIntData(GameState.hitCountA, GameState.hitCountB, GameState.hitCountE, 3000L);
                    } else {
                        isLoading = true;
                        setIntData(GameState.hitCountA, GameState.hitCountF, GameState.hitCountC, 3000L);
                    }
                }

                if (steerBucket == 2 && speedBucket == 3) {
                    resetFlags();
                    handleKey(95);
                    if (collisionRadius) {
                        collisionRadius = false;
                        setIntData(GameState.hitCountJ, GameState.hitCountD, GameState.hitCountC, 3000L);
                    } else if (GameState.hitStreak < 25) {
                        collisionRadius = false;
                        setIntData(GameState.hitCountJ, GameState.hitCountB, GameState.hitCountG, 3000L);
                    } else {
                        collisionRadius = true;
                        setIntData(GameState.hitCountJ, GameState.hitCountF, GameState.hitCountC, 3000L);
                    }
                }

                if (steerBucket == 4 && speedBucket == 2) {
                    resetFlags();
                    handleKey(96);
                    // This toggle has no streak requirement.
                    if (bonusCollected) {
                        bonusCollected = false;
                        setIntData(
                                GameState.altMode ? GameState.hitCountK : GameState.hitCountL,
                                GameState.hitCountD,
                                GameState.hitCountC,
                                3000L
                        );
                    } else {
                        bonusCollected = true;
                        setIntData(
                                GameState.altMode ? GameState.hitCountK : GameState.hitCountL,
                                GameState.hitCountF,
                                GameState.hitCountC,
                                3000L
                        );
                    }
                }

                if (steerBucket == 4 && speedBucket == 3) {
                    resetFlags();
                    handleKey(97);
                    if (effectToggleD) {
                        effectToggleD = false;
                        setIntData(GameState.hitCountM, GameState.hitCountD, GameState.hitCountC, 3000L);
                        // Turning this off starts a 60000 ms cooldown. While pauseCooldownMs is
                        // above 0 it cannot be turned back on.
                        pauseCooldownMs = 60000L;
                    } else if (pauseCooldownMs > 0L) {
                        effectToggleD = false;
                        setIntData(GameState.hitCountM, GameState.hitCountB, GameState.hitCountC, 3000L);
                    } else if (GameState.hitStreak < 50) {
                        effectToggleD = false;
                        setIntData(GameState.hitCountM, GameState.hitCountB, GameState.hitCountN, 3000L);
                    } else if (player.partner != null) {
                        // It is also refused while the player's partner is a type 56 marker like
                        // the ones triggerSkid spawns.
                        if (player.partner.type == 56) {
                            setIntData(GameState.hitCountM, GameState.hitCountB, GameState.hitCountC, 3000L);
                        } else {
                            effectToggleD = true;
                            setIntData(GameState.hitCountM, GameState.hitCountF, GameState.hitCountC, 3000L);
                        }
                    } else {
                        effectToggleD = true;
                        setIntData(GameState.hitCountM, GameState.hitCountF, GameState.hitCountC, 3000L);
                    }
                }
            }

            if (steerBucket == 2 && speedBucket == 4) {
                resetFlags();
                handleKey(91);

                GameState.altMode = !GameState.altMode;
                if (GameState.altMode)
                    startMessage(GameState.messageB, 3000L);
                else
                    startMessage(GameState.messageC, 3000L);
            }

            // The top-right cell is ignored after a crash or in the end phase.
            if (steerBucket == 5 && speedBucket == 1 && !crashed && !endPhase) {
                resetFlags();
                handleKey(90);

                // Switching the light off arms a 10000 count on routineCounter; switching it on
                // disarms it.
                if(GameState.lightOn) {
                    lightTimerActive=true;
                    routineCounter=10000L;
                    GameState.lightOn=false;
                }
                else {
                    lightTimerActive=false;
                    GameState.lightOn=true;
                }
            }
            if(steerBucket == 1 && speedBucket == 1) {
                resetFlags();
                handleKey(-6);
            }
        }

        if (gameState == 1) {
            resetFlags();
            drifting = true;
            maxDamage = true;
        }

        // Touch fields are cleared so each touch acts only once.
        gameState = 0;
        levelIndex = 0;
        touchY = 0;
        dragX = 0;
        ammo = 0;
        difficulty = 0;

        // Key steering
        if (!GameState.altMode) {
            if(GameState.reversing) {

                player.extentX=player.extentY;
                // The steering limit is never below 10.
                if(player.extentX<10.0f)
                    player.extentX=10.0f;
                // This is an exact float match against 4.41, so only a height of exactly that
                // value gets the slower rate.
                if(player.position.y==4.41f) {
                    // The step scales with 1 - decStages, so with the starting decStages of 1.0
                    // this turns by 0.
                    player.rotation.x-=0.8f*(1.0f-decStages);
                    if(player.rotation.x<-player.extentX)
                        player.rotation.x=-player.extentX;
                }
                else {
                    player.rotation.x-=2.0f*(1.0f-decStages);
                    if(player.rotation.x< -player.extentX)
                        player.rotation.x= -player.extentX;
                }


                if (player.rotation.x > -player.extentX) {
                    damageLevel += 0.05f;
                    if (damageLevel > 1.0f)
                        damageLevel = 1.00f;
                } else
                    damageLevel *= 0.98f;
                drifting = false;
                if(player.position.y>=4.41f) {
                    triggerSkid();
                }
                if(player.partner!=null) {
                    if(player.position.y>=4.41f && player.radius<player.halfWidth)
                        player.mass=player.halfWidth;
                }
            }
            if(GameState.accelerating) {

                player.extentX=player.extentZ;
                if(player.extentX<10.0f)
                    player.extentX=10.0f;
                if(player.position.y==0.98f) {
                    player.rotation.x+=0.5f*(1.0f-decStages);
                    if(player.rotation.x>player.extentX)
                        player.rotation.x=player.extentX;
                }
                else {
                    player.rotation.x+=2.0f*(1.0f-decStages);
                    if(player.rotation.x>player.extentX)
                        player.rotation.x=player.extentX;
                }


                if (player.rotation.x < player.extentX) {
                    if (damageLevel > 0.0f) {
                        damageLevel -= 0.05f;
                        if (damageLevel < -0.5f)
                            damageLevel = -0.50f;
                    } else {
                        damageLevel -= 0.01f;
                        if (damageLevel < -0.3f)
                            damageLevel = -0.30f;
                    }
                } else
                    damageLevel *= 0.98f;
                drifting = false;
            }
            if(GameState.rotateLeft) {

                // With the starting horizontalSpeed of 1.0 the yaw step is 0; at 0.5 it is 1.5
                // degrees per call.
                player.rotation.y += 3.0f*(1.0f-horizontalSpeed);
                if ((player.rotation.y > 360))
                    player.rotation.y -= 360;
                if (player.rotation.z > 0.0f)
                    player.rotation.z = player.rotation.z * 0.9f;

                if (player.rotation.z > -player.fieldOfView)
                    player.rotation.z -= 1.0f;
                maxDamage=false;
            }
            if(GameState.rotateRight) {

                player.rotation.y -= 3.0f*(1.0f-horizontalSpeed);
                if ((player.rotation.y < -360))
                    player.rotation.y += 360;
                if (player.rotation.z < 0.0f)
                    player.rotation.z = player.rotation.z * 0.9f;

                if (player.rotation.z < player.fieldOfView)
                    player.rotation.z += 1.0f;
                maxDamage=false;
            }
        }

        // alertCount counts down every call. It is set to 8 on each shot, so it drops below 0 nine
        // calls after the last shot of a burst.
        alertCount--;

        // Fire in bursts of eight shots.
        if(GameState.firing && firstRun && kills>=8 && alertCount<0 && player.shape==2) {
            kills=0;
            state2=0;
        }
        if(!GameState.firing && firstRun && kills>=8 && alertCount<0 && player.shape==2) {
            kills=0;
            state2=0;
        }
        // A burst can start only once kills is back at 0. It queues eight shots in state2, and
        // animating allows one sound for the burst.
        if (GameState.firing && firstRun && kills==0 && player.shape == 2) {
            kills = 0;
            state2 = 8;
            animating=true;
        }
        // Each shot waits for player.ticks to reach 0 and sets it to 2, which spaces the shots.
        if(state2>0 && firstRun && player.shape==2 && player.ticks==0) {
            state2--;
            kills++;
            alertCount=8;

            onTimerExpired();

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
            if(firstRun) {
                // Difficulty 0 fires type 50 and any other level fires type 51.
                if(difficultyLevel==0)
                    bullets.addElement(new DisplayObject(scratchVecA, player.forwardAxis, player.rotation, (byte) 50));
                else {
                    bullets.addElement(new DisplayObject(scratchVecA, player.forwardAxis, player.rotation, (byte) 51));
                }

                // Muzzle flash
                scratchVecA=GameState.add(scratchVecA, GameState.scale(player.forwardAxis, 0.53f));
                activeObject=new DisplayObject(scratchVecA, (byte) 74);
                activeObject.tint.set(0.79f, 0.79f, 1.0f);
                activeObject.scale.set(activeObject.tint);
                activeObject.scaleSecondary.set(activeObject.scale);
                activeObject.scaleTertiary.set(activeObject.scale);
                activeObjects.addElement(activeObject);

                if(animating) {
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
                animating = false;
                // The limit is raised by bonusPoints percent and truncated. For example, a
                // baseLimit of 200 with 25 bonus points gives 250.
                boostedLimit = baseLimit+(int)(baseLimit*(bonusPoints/100.0f));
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
        if(!dead) {

            // After a skid ends, the switch to track 1 and sound 23 happens once, then skidModule
            // is cleared.
            if(skidModule && musicTrack!=1) {
                musicTrack = 1;
                playTrackTwo();

                stopEngine();
                sounds[23].start();

            }
            skidModule=false;
        }
    }

    /**
     * This does nothing unless GameState.phase is 6, so outside that phase buttons leave held
     * inputs set.
     */
    private static void resetFlags() {
        if(GameState.phase!=6)
            return;

        GameState.reversing = false;
        GameState.accelerating = false;
        GameState.rotateLeft = false;
        GameState.rotateRight = false;
        GameState.firing = false;
        GameState.downHeld = false;
        GameState.brakeHeld = false;
        GameState.upHeld = false;
        GameState.boostHeld = false;
        GameState.pauseHeld = false;
        GameState.fireAltHeld = false;
        GameState.switchHeld = false;
        GameState.lookBack = false;
        GameState.lookUp = false;
        GameState.lookDown = false;
        GameState.zoomIn = false;
        GameState.zoomOut = false;
        GameState.tiltLeft = false;
        GameState.tiltRight = false;
        GameState.freezeInput = false;
        GameState.debugMode = false;

        // Every object in gameObjects gets friction 0.3, not just the player.
        Iterator playerObjects = gameObjects.iterator();

        while (playerObjects.hasNext()) {
            DisplayObject object = (DisplayObject) playerObjects.next();

            object.friction = 0.3f;
        }
    }
}
