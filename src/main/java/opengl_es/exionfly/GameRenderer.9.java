package opengl_es.exionfly;

import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import java.util.Vector;

/**
 * Renderer for a GLSurfaceView. The two methods below step and cull display objects. An object
 * whose updated flag is set is removed from its list at the end of each pass.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {

    /**
     * Scratch values live in static fields shared by every instance, so the update methods must
     * not run on two instances at the same time.
     */
    private static Vector3 tmpVec;
    private static DisplayObject cursorObject;
    private static Vector activeObjects;
    private static Vector activeList;
    private static Vector auxObjects;
    private static DisplayObject currentObject;

    /**
     * One MediaPlayer slot per entry of GameState.soundIds, starting as nulls. Slots 14 to 16 are
     * started by type 78, so they must be filled before it fires, and soundIds needs at least 17
     * entries.
     */
    private static MediaPlayer[] sounds = new MediaPlayer[GameState.soundIds.length];

    private static float dotProduct = 0.f;
    private static float distance = 0.f;

    private DisplayObject player;
    private float distance2;
    private int burstCount;
    private Vector candidates;
    private Vector3 segmentVec;
    private Vector3 nextStep;
    private Vector3 forwardAxisVec;
    private float steps;
    private float stepPos;

    public Vector3 playerPosition;
    public Vector3 viewDir;

    public float elapsedTime;

    private int lastSound = -1;
    private boolean enabled = false;
    private int cullRange = maxRange - rangeOffset;
    private int cullDistance = maxRange - rangeOffset;
    private float maxCandidateDist;
    private float farDist;
    private int cacheCount;
    private float[] cacheDist;
    private int[] cacheIndex;
    public boolean active;
    public float progress;
    private int choice;

    /**
     * Hides or drops entries of activeList by range and view cone. The flagged entries are then
     * removed in a second pass.
     */
    private void cullInactive() {
        int aLen = activeList.size();
        for (int i = 0; i < aLen; ++i) {
            currentObject = (DisplayObject)activeList.elementAt(i);
            // Past cullDistance the object is hidden and flagged updated, so the pass below
            // removes it. Its partner is flagged as well, so a linked pair goes away together.
            if ((GameState.distance(currentObject.position, playerPosition) > cullDistance)) {
                currentObject.renderable = false;
                currentObject.updated = true;
                if (currentObject.partner != null) {
                    currentObject.partner.updated = true;
                }
            }
            if (!currentObject.updated) {
                currentObject.renderable = true;
                tmpVec = GameState.subtract(currentObject.position, playerPosition);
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
                if (i>0) {
                    --i;
                }
            }
        }
    }

    /**
     * Advances every object in activeObjects by its type, decides visibility, fills the candidate
     * cache and removes finished objects. Types without a case are left untouched.
     */
    private void updateObjects2() {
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
                        tmpVec = GameState.subtract(currentObject.position, playerPosition);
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
                    tmpVec = GameState.subtract(currentObject.position, playerPosition);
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
                        tmpVec = GameState.subtract(currentObject.position, playerPosition);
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
                    if (distance < 12.f ) {
                        currentObject.tint.set(currentObject.scaleSecondary.x*0.69f, currentObject.scaleSecondary.y*0.69f, currentObject.scaleSecondary.z * 0.69f);
                        currentObject.scale.set(currentObject.tint);
                    }
                    // Type 45 ends once it leaves the height band 0 to 10 or moves past cullRange.
                    // Its partner is flagged too.
                    if (currentObject.position.y < 0.f || currentObject.position.y > 10 || GameState.distance(currentObject.position, playerPosition) > cullRange) {
                        currentObject.renderable = false;
                        currentObject.updated = true;
                        if (currentObject.partner != null) {
                            currentObject.partner.updated = true;
                        }
                    } else {
                        currentObject.renderable = true;
                        tmpVec = GameState.subtract(currentObject.position, playerPosition);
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
                    // Timer 0 becomes -1, and speed 0.03 times 0.69 gives 0.0207, which is below
                    // 0.05, so the segment is flagged in this same frame.
                    if (currentObject.partner == player && player.shape == 6) {
                        currentObject.timer = 0;
                        currentObject.speed = 0.03f;
                    }
                    --currentObject.timer;
                    // After the timer runs out, speed shrinks by 0.69 each frame until it is under
                    // 0.05. From a speed of 1.0 that takes 9 frames, since 0.69^9 is about 0.036.
                    if (currentObject.timer < 0) {
                        currentObject.speed *= 0.69f;
                        if (currentObject.speed < 0.05f) {
                            currentObject.updated = true;
                        }
                    }
                    if (!currentObject.updated) {
                        currentObject.renderable = true;
                        tmpVec = GameState.subtract(currentObject.position, playerPosition);
                        distance = GameState.length(tmpVec);
                        GameState.normalize(tmpVec);
                        dotProduct = GameState.dot(tmpVec, viewDir);

                        // tint.z holds the segment length set by the type 56 emitter, so it stands
                        // in for size in the near-camera exemption. The 0.35 cone is about 70
                        // degrees.
                        if (dotProduct < 0.35f && distance > (currentObject.tint.z)) {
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
                            if (GameState.leftHeld && currentObject.timer < currentObject.timerReset/2) {
                                currentObject.timer += 2;
                            }
                        }

                        if (GameState.rightHeld && currentObject.partner == player && player.position.y == 4.41f) {
                            if (currentObject.timer < currentObject.timerReset/2) {
                                currentObject.timer += 2;
                            }
                        }

                        if (currentObject.partner == player) {
                            if (GameState.upHeld && player.rotation.z < -player.fieldOfView) {
                                if (currentObject.timer < currentObject.timerReset/2) {
                                    currentObject.timer += 2;
                                }
                            }
                        }

                        if (currentObject.partner == player) {
                            if (GameState.downHeld && player.rotation.z > player.fieldOfView) {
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
                        nextStep = GameState.add(currentObject.partner.position, GameState.multiply(currentObject.partner.rightAxis, currentObject.target.x));
                        nextStep = GameState.add(nextStep, GameState.multiply(currentObject.partner.upAxis, currentObject.target.y));
                        nextStep = GameState.add(nextStep, GameState.multiply(currentObject.partner.forwardAxis, currentObject.target.z));
                        distance = GameState.distance(nextStep, currentObject.previousPosition);
                        // A segment is laid once the attach point has moved more than 0.69 units,
                        // or more than 0.35 once elapsedTime exceeds 5, so later trails are made
                        // of shorter pieces.
                        if (elapsedTime > 5) {
                            distance2 = 0.35f;
                        } else {
                            distance2 = 0.69f;
                        }
                        if (distance > distance2) {
                            cursorObject = new DisplayObject(currentObject.previousPosition, (byte) 55, currentObject, (byte) 0);
                            segmentVec = GameState.subtract(nextStep, currentObject.previousPosition);
                            // forwardAxisVec receives a copy, so normalizing it leaves segmentVec
                            // at full length for tint.z.
                            forwardAxisVec.set(segmentVec.x, segmentVec.y, segmentVec.z);
                            cursorObject.tint.x = currentObject.tint.x;
                            cursorObject.tint.z = GameState.length(segmentVec);

                            GameState.normalize(forwardAxisVec);
                            cursorObject.forwardAxis.set(forwardAxisVec.x, forwardAxisVec.y, forwardAxisVec.z);
                            cursorObject.forward.set(cursorObject.forwardAxis);

                            if (currentObject.partner != null) {
                                if (currentObject.partner == player) {
                                    // For the player's trail, segment speed follows the emitter's
                                    // life. Above half it scales by (timerReset -
                                    // timer)/(timerReset/2), below half by timer/(timerReset/2).
                                    // With timerReset 100, timer 80 gives 0.4 and timer 25 gives
                                    // 0.5. Exactly half leaves speed unscaled.
                                    if (currentObject.timer > currentObject.timerReset/2) {
                                        cursorObject.speed *= (float) (currentObject.timerReset - currentObject.timer) / (currentObject.timerReset / 2);
                                    }
                                    if (currentObject.timer < currentObject.timerReset/2) {
                                        cursorObject.speed *= (float) currentObject.timer / (currentObject.timerReset / 2);
                                    }
                                }
                                // Segments behind a type 45 get timer 1, so their speed starts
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
                        currentObject.speed *= 0.79f;
                        if (currentObject.speed < 0.05f) {
                            currentObject.updated = true;
                        }
                    }
                    if (!currentObject.updated) {
                        currentObject.renderable = true;
                        currentObject.rotation.z += currentObject.turnDirection;
                        tmpVec = GameState.subtract(currentObject.position, playerPosition);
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
                                // trailOffset is applied along the partner's own axes, the same
                                // for every particle.
                                segmentVec = GameState.add(segmentVec, GameState.multiply(currentObject.partner.rightAxis, currentObject.partner.trailOffset.x));
                                segmentVec = GameState.add(segmentVec, GameState.multiply(currentObject.partner.upAxis, currentObject.partner.trailOffset.y));
                                segmentVec = GameState.add(segmentVec, GameState.multiply(currentObject.partner.forwardAxis, currentObject.partner.trailOffset.z));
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
                        currentObject.speed *= 0.89f;
                        if (currentObject.speed < 0.05f) {
                            currentObject.updated = true;
                        }
                        // A solid particle bounces only once. bounced latches, speed halves and,
                        // while elapsedTime is above 0, one type 63 is spawned at its position.
                        // From then on bounced also pins the timer at 0.
                        if (currentObject.solid && !currentObject.bounced) {
                            currentObject.bounced = true;
                            currentObject.speed *= 0.5f;
                            if (elapsedTime > 0) {
                                cursorObject = new DisplayObject(currentObject.position, (byte) 63);
                                activeObjects.addElement(cursorObject);
                                ++objLen;
                            }
                        }
                    }
                    if (!currentObject.updated) {
                        currentObject.renderable = true;
                        currentObject.rotation.z += currentObject.turnDirection;

                        tmpVec = GameState.subtract(currentObject.position, playerPosition);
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
                                segmentVec = GameState.add(segmentVec, GameState.multiply(currentObject.partner.rightAxis, currentObject.partner.trailOffset.x));
                                segmentVec = GameState.add(segmentVec, GameState.multiply(currentObject.partner.upAxis, currentObject.partner.trailOffset.y));
                                segmentVec = GameState.add(segmentVec, GameState.multiply(currentObject.partner.forwardAxis, currentObject.partner.trailOffset.z));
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
                        currentObject.speed += 0.045f;
                        if (currentObject.speed > 0.65f) {
                            currentObject.bounced = true;
                        }
                    }
                    if (currentObject.bounced) {
                        if ( currentObject.timer < 10) {
                            currentObject.speed *= 0.68f;
                            if (currentObject.speed < 0.12f) {
                                currentObject.updated = true;
                            }
                        } else {
                            currentObject.speed *= 0.68f;
                            if (currentObject.speed < 0.12f) {
                                currentObject.updated = true;
                            }
                        }
                    }
                    if (!currentObject.updated) {
                        currentObject.renderable = true;
                        currentObject.rotation.z += currentObject.turnDirection;

                        tmpVec = GameState.subtract(currentObject.position, playerPosition);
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

                        tmpVec = GameState.subtract(currentObject.position, playerPosition);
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
                    // Lives 11 frames counting from frameCount 0. On expiry frameCount is held at
                    // 11, the last value it had while alive.
                    ++currentObject.frameCount;
                    if (currentObject.frameCount < 12) {
                        currentObject.renderable = true;
                        tmpVec = GameState.subtract(currentObject.position, playerPosition);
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
                        currentObject.frameCount = 11;
                        currentObject.renderable = false;
                        currentObject.updated = true;
                    }
                    break;

                case 70:
                    // Same as type 69, but with an 8-frame life.
                    ++currentObject.frameCount;
                    if (currentObject.frameCount < 9) {
                        currentObject.renderable = true;
                        tmpVec = GameState.subtract(currentObject.position, playerPosition);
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
                        currentObject.frameCount = 8;
                        currentObject.renderable = false;
                        currentObject.updated = true;
                    }
                    break;

                case 72:
                    // Pulses. tint x and y grow by growStep until scale.x reaches scaleTertiary.x.
                    // Then growStep flips sign, and since the next check reads the new sign,
                    // shrinking starts in the same frame. The object is removed once scale.x is at
                    // or below scaleSecondary.x. With growStep 0 neither branch runs and it is
                    // never flagged.
                    if (currentObject.growStep > 0) {
                        if (currentObject.scale.x < currentObject.scaleTertiary.x) {
                            currentObject.tint.x += currentObject.growStep;
                            currentObject.tint.y += currentObject.growStep;
                            currentObject.scale.set(currentObject.tint);

                            // A random whole-degree rotation from 0 to 359, redrawn every frame.
                            currentObject.rotation.z = GameState.random.nextInt(360);
                            currentObject.renderable = true;

                            tmpVec = GameState.subtract(currentObject.position, playerPosition);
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
                            currentObject.growStep *= -1;
                        }
                    }
                    if (currentObject.growStep < 0) {
                        if (currentObject.scale.x > currentObject.scaleSecondary.x) {
                            currentObject.tint.x += currentObject.growStep;
                            currentObject.tint.y += currentObject.growStep;
                            currentObject.scale.set(currentObject.tint);
                            currentObject.rotation.z = GameState.random.nextInt(360);
                            currentObject.renderable = true;

                            tmpVec = GameState.subtract(currentObject.position, playerPosition);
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
                        tmpVec = GameState.subtract(currentObject.position, playerPosition);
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
                        tmpVec = GameState.subtract(currentObject.position, playerPosition);
                        distance = GameState.length(tmpVec);
                        if (distance < 20.f) {
                            currentObject.tint.set(currentObject.scaleSecondary.x / 1.5f, currentObject.scaleSecondary.y / 1.5f, 1.f);
                            currentObject.scale.set(currentObject.tint);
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

                        tmpVec = GameState.subtract(currentObject.position, playerPosition);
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
                            // While elapsedTime is above 0 it sends 8 type 45 objects, or 16 once
                            // elapsedTime passes 15, each with its own type 56 trail. Otherwise it
                            // sends 3, and only the first gets a trail.
                            if (GameState.length(GameState.subtract(currentObject.position, playerPosition)) > 5.f) {
                                if (elapsedTime > 0) {
                                    if (elapsedTime > 15) {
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
                if (i>0) {
                    --i;
                }
            }
        }
    }

}
