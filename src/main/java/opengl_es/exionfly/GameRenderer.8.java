package opengl_es.exionfly;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import java.util.Vector;
import javax.microedition.khronos.opengles.GL10;

/**
 * Frame renderer for the game. enemy, spawnA, spawnB, direction, delta, facing, distance,
 * turnValue and sideStep are scratch fields reused across enemies and branches.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {
  private static GL10 gl;
  private static Vec2 delta;
  private static DisplayObject spawnA;
  private static DisplayObject spawnB;
  private static Vector effects;
  private static Vector enemyShots;
  private static Vector decals;
  private static Vector enemies;
  private static DisplayObject heldObject;
  private static DisplayObject pickedObject;
  private static DisplayObject enemy;
  public static GameRenderer instance;
  /**
   * One player slot for each entry in GameState.sounds.
   */
  private static MediaPlayer[] soundPlayers = new MediaPlayer[GameState.sounds.length];
  private static float facing = 0.0f;
  private static float distance = 0.0f;
  private static Vec2 direction = new Vec2(0.0f, 0.0f, 1.0f);
  private DisplayObject player;
  private DisplayObject companion;
  private Vector nearObjects;
  private Vec2 spawnPoint;
  private Vec2 explosionPoint;
  private int sideStep;
  private float turnRate;
  private float turnValue;
  public int stage;
  public float progress;
  public Vec2 playerPosition;
  public Vec2 cameraLookTarget;
  public int screenWidth;
  public int screenHeight;
  public byte gameMode;
  public float speedFactor;
  public boolean started = false;
  public boolean finished = false;
  private int firstTouch = -1;
  private int secondTouch = -1;
  private int thirdTouch = -1;
  private boolean initialized = false;
  private boolean touchDown = false;
  private boolean touchMoved = false;
  private boolean menuShown = false;
  private boolean levelLoaded = false;
  private boolean levelComplete = false;
  private boolean holdFire = false;
  private String statusText = "Nothing...";
  private long statusTime = 0L;
  private boolean firstFrame = true;
  private int frameCount = 0;
  private int frameTimer = 0;
  private int fps = 0;
  private boolean showHud = true;
  private int burstLength = 15;
  private int burstCooldown = 60;
  private int fighterCount = 0;
  private int groundCount = 0;
  private boolean gameOver = false;
  private int killCount = 0;
  private int waveNumber = 0;
  private boolean bossActive = false;
  /**
   * All three ranges start at the same value. Flight code despawns at twice despawnRange, while
   * the other checks compare against a range directly.
   */
  private int attackRange = rangeEnd - rangeStart;
  private int despawnRange = rangeEnd - rangeStart;
  private int cullRange = rangeEnd - rangeStart;
  private int mapColumn;
  private int mapRow;
  private float sortRange;
  private float drawRange;
  private int nearCount;
  /**
   * These arrays are parallel to nearObjects and filled at the same index. Both need at least 192
   * entries, the cap used when collecting.
   */
  private float[] nearDistances;
  private int[] nearOrder;
  private boolean markerActive;
  public float zoom;

  // Moves, steers and fires every enemy, then removes the ones flagged for removal.
  private void updateEnemies() {
    // The count is taken once. This pass only flags enemies and never removes any, so indices stay
    // stable. Flagged enemies are removed in the second pass below.
    int size = enemies.size();
    for (int i1 = 0; i1 < size; i1++) {

      enemy = (DisplayObject) enemies.elementAt(i1);
      switch (enemy.objectIdent) {
        case 1:
          // Flight states: 1 climbs until above 2.205, 2 chases the player, 3 picks a waypoint in
          // a single frame and hands over to 4, 4 flies to that waypoint, and 6 is downed. Leaving
          // the map bounds in any state but 6 switches to 6.
          switch (enemy.movementModel) {
            case 1:
              // In this method lightDirection is the steering target point, not a light vector.
              enemy.lightDirection.copyFrom(player.position);
              enemy.forward.set(0.0f, 0.0f, 0.0f);
              if ((enemy.position.x < ScrollMap.minX) || (enemy.position.x > ScrollMap.maxX) || (enemy.position.z < ScrollMap.minZ)
                  || (enemy.position.z > ScrollMap.maxZ)) {
                if (enemy.movementModel == 1) {
                  enemy.renderable = false;
                  enemy.updated = true;
                  if (enemy.partner != null) {
                    enemy.partner.bounced = true;
                  }
                }
              }
              // Inside attackRange the enemy climbs straight up at speed 0.2.
              if (GameState.distance(enemy.position, playerPosition) < attackRange) {
                enemy.forward.set(0.0f, 1.0f, 0.0f);
                enemy.radius = 0.2f;

                if (enemy.partner == null) {
                  // The offset is in the enemy's own axes: point = position + right*x + up*y +
                  // forward*z. For example, offset (0, 0, -1) places the point one unit behind.
                  spawnPoint = GameState.add(enemy.position, GameState.scale(enemy.rightAxis, enemy.offset.x));
                  spawnPoint = GameState.add(spawnPoint, GameState.scale(enemy.upAxis, enemy.offset.y));
                  spawnPoint = GameState.add(spawnPoint, GameState.scale(enemy.forwardAxis, enemy.offset.z));
                  effects.addElement(new DisplayObject(spawnPoint, (byte) 58, enemy));
                }
              }

              // 2.205 is also the height of every waypoint picked in state 3, so the chase starts
              // at cruise height.
              if (enemy.position.y > 2.205f) {
                enemy.movementModel = 2;
                if (enemy.partner != null) {
                  enemy.partner.bounced = true;
                }
              }
              break;
            case 2:
              enemy.lightDirection.copyFrom(player.position);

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
                if (mapRow > ScrollMap.tiles.length) {
                  if (GameState.random.nextInt(100) > 50) {
                    enemy.lightDirection.set((player.position.x - GameState.random.nextInt(5)), 2.205f,
                        (player.position.z + sideStep + GameState.random.nextInt(5)));
                  } else {
                    enemy.lightDirection.set((player.position.x + GameState.random.nextInt(5)), 2.205f,
                        (player.position.z + sideStep + GameState.random.nextInt(5)));
                  }

                } else {
                  if (GameState.random.nextInt(100) > 50) {
                    enemy.lightDirection.set((player.position.x - GameState.random.nextInt(5)), 2.205f,
                        (player.position.z - sideStep - GameState.random.nextInt(5)));
                  } else {
                    enemy.lightDirection.set((player.position.x + GameState.random.nextInt(5)), 2.205f,
                        (player.position.z - sideStep - GameState.random.nextInt(5)));
                  }

                }
              } else {
                if (mapColumn > 3) {
                  if (GameState.random.nextInt(100) > 50) {
                    enemy.lightDirection.set((player.position.x + sideStep + GameState.random.nextInt(5)), 2.205f,
                        (player.position.z - GameState.random.nextInt(5)));
                  } else {
                    enemy.lightDirection.set((player.position.x + sideStep + GameState.random.nextInt(5)), 2.205f,
                        (player.position.z + GameState.random.nextInt(5)));
                  }

                } else {
                  if (GameState.random.nextInt(100) > 50) {
                    enemy.lightDirection.set((player.position.x - sideStep - GameState.random.nextInt(5)), 2.205f,
                        (player.position.z - GameState.random.nextInt(5)));
                  } else {
                    enemy.lightDirection.set((player.position.x - sideStep - GameState.random.nextInt(5)), 2.205f,
                        (player.position.z + GameState.random.nextInt(5)));
                  }

                }
              }

              // State 3 lasts one frame. The waypoint is now fixed, and state 4 flies to it.
              enemy.movementModel = 4;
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
                spawnPoint = GameState.add(enemy.position, GameState.scale(enemy.rightAxis, enemy.offset.x));
                spawnPoint = GameState.add(spawnPoint, GameState.scale(enemy.upAxis, enemy.offset.y));
                spawnPoint = GameState.add(spawnPoint, GameState.scale(enemy.forwardAxis, enemy.offset.z));
                effects.addElement(new DisplayObject(spawnPoint, (byte) 58, enemy));
              }
              break;
            case 6:
              // Falling: the wreck drops straight down at its current speed while spinning. Tint
              // and scale get the same values, and it stops colliding.
              if (enemy.position.y > 0.1f) {
                enemy.forward.set(0.0f, -1.0f, 0.0f);
                enemy.rotation.y += enemy.turnDirection;
                enemy.rotation.z += enemy.turnDirection;
                enemy.tint.set(0.69f, 0.69f, 0.48f);
                enemy.scale.copyFrom(enemy.tint);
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

                explosionPoint.copyFrom(enemy.position);
                explosionPoint.y = 0.35f;
                effects.addElement(new DisplayObject(explosionPoint, (byte) 78));

                enemy.parent = new DisplayObject(explosionPoint, (byte) 73);
                decals.addElement(enemy.parent);
              }

              // forward.y is zeroed on landing, so from then on this runs every frame in which the
              // wreck has no partner.
              if ((enemy.forward.y == 0.0f) && (enemy.partner == null)) {
                effects.addElement(new DisplayObject(enemy.position, (byte) 66, enemy));
              }
              break;
            default:
              break;
          }

          if (enemy.movementModel != 6) {

            turnValue = GameState.dot(player.forwardAxis, enemy.forwardAxis);

            turnValue = 8.0f;

            // The arrival radius is fixed at 8. State 2 then picks a waypoint. State 4 picks
            // another one if the player is within 15, and otherwise resumes the chase.
            if (GameState.distance(enemy.position, enemy.lightDirection) < turnValue) {
              if (enemy.movementModel == 2) {
                enemy.movementModel = 3;
              }
              if (enemy.movementModel == 4) {
                if (GameState.distance(enemy.position, player.position) < 15.0f) {
                  enemy.movementModel = 3;
                } else {
                  enemy.movementModel = 2;
                  enemy.lightDirection.copyFrom(player.position);
                }

              }
            }
            // Straying more than 35 from the player ends a waypoint leg. State 2 re-aims at the
            // player every frame.
            if ((GameState.distance(enemy.position, player.position) > 35.0f) && (enemy.movementModel == 4)) {
              enemy.movementModel = 2;
            }

            enemy.applyModelMatrix(gl);

            // steer towards the target: turn faster when far off course
            direction.copyFrom(GameState.normalize(GameState.subtract(enemy.lightDirection, enemy.position)));
            turnValue = GameState.dot(direction, enemy.forwardAxis);
            // 0.93 is about 21.6 degrees off course. Because the absolute value is taken, a target
            // almost straight behind also gets the slow 1-degree turn.
            if (Math.abs(turnValue) < 0.93f) {
              turnRate = 8.0f;
            } else {
              turnRate = 1.0f;
            }
            direction.copyFrom(GameState.normalize(GameState.subtract(enemy.lightDirection, enemy.position)));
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

            enemy.rotation.y = (float) (enemy.rotation.y + turnValue);
            // Keeps yaw within -360..360 after each step of at most 8 degrees.
            if (enemy.rotation.y > 360.0f) {
              enemy.rotation.y -= 360.0f;
            }
            if (enemy.rotation.y < -360.0f) {
              enemy.rotation.y += 360.0f;
            }
            if (enemy.movementModel != 1) {
              // Only the fast 8-degree turns add bank, and bank decays by 0.89 every frame. A
              // sustained fast turn levels out near 8 * 0.89 / 0.11, about 64.7 degrees.
              if (Math.abs(turnValue) > 1) {
                enemy.rotation.z += sideStep * 8.0f;
              }
              enemy.rotation.z *= 0.89f;
            }

            if (enemy.movementModel != 1) {
              // Pitch moves 1 degree per frame toward the target and is clamped to ±15. Below
              // height 2 it is forced to -1 whatever the target.
              turnValue = GameState.dot(direction, enemy.upAxis);
              if (turnValue < 0) {
                turnValue = 1.0f;
              } else {
                turnValue = -1.0f;
              }
              if (enemy.position.y < 2f) {
                if (enemy.movementModel != 1) {
                  turnValue = -1.0f;
                }
              }
              enemy.rotation.x = (float) (enemy.rotation.x + (turnValue));
              if (enemy.rotation.x > 15) {
                enemy.rotation.x = 15;
              }
              if (enemy.rotation.x < -15) {
                enemy.rotation.x = -15;
              }
            }
          }

          enemy.applyModelMatrix(gl);

          facing = GameState.dot(direction, enemy.forwardAxis);
          // Only chasing fighters fire, and only within about 25.8 degrees (dot 0.9).
          // cooldownTicks counts down only while this holds.
          if ((facing > 0.9f) && (enemy.movementModel == 2) && (!holdFire)) {
            if (enemy.cooldownTicks > 0) {
              enemy.cooldownTicks--;
            }
            // frame counts the shots in a burst. The shot that reaches burstLength jumps frame to
            // burstCooldown, which then drops by 1 each frame until it equals burstLength and is
            // reset to 0. burstCooldown must exceed burstLength. The defaults give 15 shots, one
            // every 2 frames, then a pause of about 45 frames.
            if ((enemy.cooldownTicks == 0) && (enemy.frame < burstLength)) {
              enemy.frame++;
              if (enemy.frame == burstLength) {
                enemy.frame = burstCooldown;
              }
              // Weapon type 5 fires a linked pair: the shot goes to enemyShots and its partner to
              // effects, followed by a 20-frame wait.
              if (enemy.weaponType == 5) {

                spawnA = new DisplayObject(enemy.position, enemy.forwardAxis, enemy.rotation, (byte) 53);
                spawnB = new DisplayObject(enemy.position, enemy.forwardAxis, enemy.rotation, (byte) 54);

                spawnA.partner = spawnB;
                spawnB.partner = spawnA;
                enemyShots.addElement(spawnA);
                effects.addElement(spawnB);
                enemy.cooldownTicks = 20;

              } else {
                // alternate between the left and right gun
                if (enemy.ready) {
                  // The muzzle sits 0.25 to one side of centre and 1 unit ahead.
                  spawnPoint =
                      GameState.add(enemy.position, GameState.scale(enemy.rightAxis, -0.25f));
                  spawnPoint =
                      GameState.add(spawnPoint, GameState.scale(enemy.forwardAxis, 1.0f));
                } else {
                  spawnPoint =
                      GameState.add(enemy.position, GameState.scale(enemy.rightAxis, 0.25f));
                  spawnPoint =
                      GameState.add(spawnPoint, GameState.scale(enemy.forwardAxis, 1.0f));
                }
                enemy.ready = !enemy.ready;
                enemy.cooldownTicks = 2;
                enemyShots.addElement(new DisplayObject(spawnPoint, enemy.forwardAxis, enemy.rotation,
                    (byte) 53));
                effects.addElement(new DisplayObject(spawnPoint, (byte) 74));
                onFighterShot();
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
          if ((enemy.movementModel == 2) || (enemy.movementModel == 4) || (enemy.movementModel == 3)) {
            enemy.forward.x = ((enemy.forward.x * 0.25f) + (enemy.forwardAxis.x * 0.75f));
            enemy.forward.y = ((enemy.forward.y * 0.25f) + (enemy.forwardAxis.y * 0.75f));
            enemy.forward.z = ((enemy.forward.z * 0.25f) + (enemy.forwardAxis.z * 0.75f));
          }

          // radius serves as the distance moved per frame along forward.
          enemy.position.x += (enemy.forward.x * enemy.radius);
          enemy.position.y += (enemy.forward.y * enemy.radius);
          enemy.position.z += (enemy.forward.z * enemy.radius);
          distance = GameState.length(delta = GameState.subtract(enemy.position, playerPosition));
          // Past twice despawnRange the enemy is flagged along with its partner and parent, so
          // attachments go with it.
          if (distance > (despawnRange * 2)) {
            enemy.renderable = false;
            enemy.updated = true;
            if (enemy.partner != null) {
              enemy.partner.updated = true;
            }
            if (enemy.parent != null) {
              enemy.parent.updated = true;
            }
          }

          if (enemy.movementModel == 6) {

            // With more than one fighter left and speedFactor negative, a wreck behind the camera
            // and more than 6 away is dropped early.
            if ((fighterCount > 1) && (speedFactor < 0)) {
              GameState.normalize(delta);
              facing = GameState.dot(delta, cameraLookTarget);
              if ((facing < 0) && (distance > 6)) {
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
          if ((enemy.position.x < ScrollMap.minX) || (enemy.position.x > ScrollMap.maxX)
              || (enemy.position.z < ScrollMap.minZ)
              || (enemy.position.z > ScrollMap.maxZ)) {

            if (enemy.movementModel != 6) {
              if (enemy.partner != null) {
                enemy.partner.updated = true;
              }
              if (enemy.parent != null) {
                enemy.parent.updated = true;
              }

              spawnB = new DisplayObject(enemy.position, (byte) 78);
              effects.addElement(spawnB);
              enemy.movementModel = 6;
              fighterCount--;

              if ((GameState.random.nextInt(2) == 0)) {
                effects.addElement(new DisplayObject(enemy.position, (byte) 62, enemy));
                enemy.radius = 0.1f;
              } else {
                effects.addElement(new DisplayObject(enemy.position, (byte) 58, enemy));
                enemy.radius = 0.1f;
              }
            }
          }

          // Dropping below ground while not downed removes the enemy at once, with an explosion, a
          // decal and an effect given hitCount -20. The new decal replaces parent after the old
          // parent was flagged, so the decal itself is not flagged.
          if ((enemy.position.y < 0.0f) && (enemy.movementModel != 6)) {

            if (enemy.partner != null) {
              enemy.partner.updated = true;
            }
            if (enemy.parent != null) {
              enemy.parent.updated = true;
            }

            enemy.renderable = false;
            enemy.updated = true;

            effects.addElement(new DisplayObject(enemy.position, (byte) 78));
            enemy.parent = new DisplayObject(enemy.position, (byte) 73);
            decals.addElement(enemy.parent);
            spawnB = new DisplayObject(enemy.position, (byte) 66);
            spawnB.hitCount = -20;
            effects.addElement(spawnB);
          }

          // Hidden outside a cone of about 45.6 degrees around the view direction (dot 0.7),
          // unless closer than half of halfHeight.
          if (!enemy.updated) {
            distance = GameState.length(delta = GameState.subtract(enemy.position, playerPosition));
            GameState.normalize(delta);
            facing = GameState.dot(delta, cameraLookTarget);
            if ((facing < 0.7f) && (distance > (enemy.halfHeight / 2.0f))) {
              enemy.renderable = false;
            } else {
              enemy.renderable = true;
            }

            if (enemy.movementModel == 6) {
              if (enemy.renderable) {
                // About one frame in 800, a visible wreck gets an extra explosion, but only while
                // speedFactor is positive.
                if ((GameState.random.nextInt(800) == 190) && (speedFactor > 0)) {
                  effects.addElement(new DisplayObject(enemy.position, (byte) 78));
                }
              }
            }

          }
          break;

        case 2:
        case 103:
          if (enemy.movementModel != 6) {
            // Within 10, the enemy moves at the player's speed but never rises above the player's
            // height. Otherwise it backs off at 0.025 per frame and stays no lower than 0.5.
            if ((GameState.distance(enemy.position, player.position) < 10) && (!holdFire)) {

              enemy.radius = player.radius;

              enemy.position.x += (enemy.forward.x * enemy.radius);
              enemy.position.y += (enemy.forward.y * enemy.radius);
              enemy.position.z += (enemy.forward.z * enemy.radius);

              if (enemy.position.y > player.position.y) {
                enemy.position.y = player.position.y;
              }

              if (enemy.partner == null) {
                if (enemy.position.y < 2) {
                  effects.addElement(new DisplayObject(enemy.position, (byte) 58, enemy));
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

          if (GameState.distance(enemy.position, playerPosition) > cullRange) {
            enemy.renderable = false;
            enemy.updated = true;
            if (enemy.partner != null) {
              enemy.partner.bounced = true;
            }
            if (enemy.parent != null) {
              enemy.parent.updated = true;
            }
          }

          if (enemy.movementModel == 6) {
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
                effects.addElement(new DisplayObject(enemy.position, (byte) 78));
              }
            }
            enemy.tint.set(0.69f, 0.69f, 0.69f);
            enemy.scale.copyFrom(enemy.tint);
            enemy.collidable = false;
          }

          if (!enemy.updated) {
            distance = GameState.length(delta = GameState.subtract(enemy.position, playerPosition));
            GameState.normalize(delta);
            facing = GameState.dot(delta, cameraLookTarget);
            if ((facing < 0.39f) && (distance > (enemy.halfHeight / 2.0f))) {
              enemy.renderable = false;
            } else {
              enemy.renderable = true;
            }

            if (enemy.movementModel == 6) {
              if (enemy.renderable) {
                if ((enemy.partner == null) && (enemy.position.y < 0.5f)) {
                  effects.addElement(new DisplayObject(enemy.position, (byte) 66, enemy));
                }
                if ((GameState.random.nextInt(800) == 190) && (speedFactor > 0)) {
                  effects.addElement(new DisplayObject(enemy.position, (byte) 78));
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
          if ((GameState.distance(enemy.position, playerPosition) < 30.0f) || (player.radius > 0.25f) || (enemy.active)) {
            if (enemy.movementModel != 6) {
              enemy.applyModelMatrix(gl);

              // Aims at GameState.lightDir as a target point.
              enemy.lightDirection.copyFrom(GameState.lightDir);
              enemy.active = true;

              direction.copyFrom(GameState.normalize(GameState.subtract(enemy.lightDirection, enemy.position)));
              turnValue = GameState.dot(direction, enemy.forwardAxis);
              // 0.9 is about 25.8 degrees. Further off than that, the gun turns 10 degrees per
              // frame.
              if (Math.abs(turnValue) < 0.9f) {
                turnRate = 10.0f;
              } else {
                turnRate = 1.0f;
              }
              direction.copyFrom(GameState.normalize(GameState.subtract(enemy.lightDirection, enemy.position)));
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

                enemy.rotation.y = (float) (enemy.rotation.y + turnValue);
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
                enemy.rotation.x = (float) (enemy.rotation.x + (turnValue));
                if (enemy.rotation.x > 80) {
                  enemy.rotation.x = 80;
                }
                if (enemy.rotation.x < -80) {
                  enemy.rotation.x = -80;
                }
              }

              enemy.applyModelMatrix(gl);

              facing = GameState.dot(direction, enemy.forwardAxis);
              // Fires only within about 11.5 degrees (dot 0.98) and inside attackRange. Burst
              // counting is the same as for fighters, with the muzzle 1.32 ahead.
              if ((facing > 0.98f) && (GameState.distance(enemy.position,
                  playerPosition) < attackRange) && (!holdFire)) {
                if (enemy.cooldownTicks > 0) {
                  enemy.cooldownTicks--;
                }
                if ((enemy.cooldownTicks == 0) && (enemy.frame < burstLength)) {
                  enemy.frame++;
                  if (enemy.frame == burstLength) {
                    enemy.frame = burstCooldown;
                  }
                  if (enemy.ready) {
                    spawnPoint = GameState.add(enemy.position, GameState.scale(enemy.rightAxis, -0.25f));
                    spawnPoint = GameState.add(spawnPoint, GameState.scale(enemy.forwardAxis, 1.32f));
                  } else {
                    spawnPoint = GameState.add(enemy.position, GameState.scale(enemy.rightAxis, 0.25f));
                    spawnPoint = GameState.add(spawnPoint, GameState.scale(enemy.forwardAxis, 1.32f));
                  }
                  enemy.ready = !enemy.ready;
                  enemy.cooldownTicks = 2;
                  enemyShots.addElement(new DisplayObject(spawnPoint, enemy.forwardAxis, enemy.rotation,
                          (byte) 53));
                  effects.addElement(new DisplayObject(spawnPoint, (byte) 74));
                  onGunShot();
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
          if (enemy.movementModel == 6) {
            if (enemy.rotation.x < 15) {
              enemy.rotation.x += 1;
            }
            if (enemy.rotation.z < 15) {
              enemy.rotation.z += 1;
            }

            enemy.position.y = 0.25f;
            enemy.tint.set(0.69f, 0.69f, 0.69f);
            enemy.scale.copyFrom(enemy.tint);
            enemy.collidable = false;
          }

          if (GameState.distance(enemy.position, playerPosition) > cullRange) {
            enemy.renderable = false;
            enemy.updated = true;
            if (enemy.partner != null) {
              enemy.partner.bounced = true;
            }
            if (enemy.parent != null) {
              enemy.parent.updated = true;
            }
            if ((groundCount > 0) && (enemy.movementModel != 6)) {
              groundCount--;
            }
          }

          if (!enemy.updated) {
            distance = GameState.length(delta = GameState.subtract(enemy.position, playerPosition));
            GameState.normalize(delta);
            facing = GameState.dot(delta, cameraLookTarget);
            if ((facing < 0.39f) && (distance > (enemy.halfHeight / 2.0f))) {
              enemy.renderable = false;
            } else {
              enemy.renderable = true;
            }

            if (enemy.movementModel == 6) {
              if (enemy.renderable) {
                if ((enemy.partner == null) && (enemy.position.y < 0.5f)) {
                  effects.addElement(new DisplayObject(enemy.position, (byte) 66, enemy));
                }
                if ((GameState.random.nextInt(800) == 190) && (speedFactor > 0)) {
                  effects.addElement(new DisplayObject(enemy.position, (byte) 78));
                }
              }
            }
          }

          break;

        case 6:
        case 107:
          if (GameState.distance(enemy.position, playerPosition) > cullRange) {
            enemy.renderable = false;
            enemy.updated = true;
            if (enemy.partner != null) {
              enemy.partner.bounced = true;
            }
            if (enemy.parent != null) {
              enemy.parent.updated = true;
            }
          }

          if (enemy.movementModel == 6) {
            enemy.rotation.x = 5;
            enemy.rotation.z = 5;
            enemy.position.y = 0.25f;
            enemy.tint.set(0.89f, 0.89f, 0.89f);
            enemy.scale.copyFrom(enemy.tint);
            enemy.collidable = false;
          }

          if (!enemy.updated) {
            distance = GameState.length(delta = GameState.subtract(enemy.position, playerPosition));
            GameState.normalize(delta);
            facing = GameState.dot(delta, cameraLookTarget);
            if ((facing < 0.39f) && (distance > (enemy.halfHeight / 2.0f))) {
              enemy.renderable = false;
            } else {
              enemy.renderable = true;
            }

            if (enemy.movementModel == 6) {
              if (enemy.renderable) {
                if ((enemy.partner == null) && (enemy.position.y < 0.5f)) {
                  effects.addElement(new DisplayObject(enemy.position, (byte) 66, enemy));
                }
                if ((GameState.random.nextInt(800) == 190) && (speedFactor > 0)) {
                  effects.addElement(new DisplayObject(enemy.position, (byte) 78));
                }
              }
            }
          }
          break;
        case 7:
        case 108:
          if (enemy.movementModel == 6) {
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
              effects.addElement(new DisplayObject(enemy.position, (byte) 78));
            }
            enemy.tint.set(0.92f, 0.92f, 0.92f);
            enemy.scale.copyFrom(enemy.tint);
            enemy.collidable = false;
          }

          if (!enemy.updated) {
            distance = GameState.length(delta = GameState.subtract(enemy.position, playerPosition));
            GameState.normalize(delta);
            facing = GameState.dot(delta, cameraLookTarget);
            if ((facing < 0.39f) && (distance > (enemy.halfHeight / 2.0f))) {
              enemy.renderable = false;
            } else {
              enemy.renderable = true;
            }
          }
          if (distance > cullRange) {
            enemy.renderable = false;
          }

          if (enemy.movementModel == 6) {
            if (enemy.renderable) {
              if ((enemy.partner == null) && (enemy.position.y < 0.79f)) {
                effects.addElement(new DisplayObject(enemy.position, (byte) 66, enemy));
              }
              if (GameState.random.nextInt(160) == 100) {
                effects.addElement(new DisplayObject(enemy.position, (byte) 78));
              }
            }
          }
          break;
        case 8:
        case 109:
          if (GameState.distance(enemy.position, playerPosition) > cullRange) {
            enemy.renderable = false;
            enemy.updated = true;
            if (enemy.partner != null) {
              enemy.partner.bounced = true;
            }
            if (enemy.parent != null) {
              enemy.parent.updated = true;
            }
          }

          if (enemy.movementModel == 6) {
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
              effects.addElement(new DisplayObject(enemy.position, (byte) 78));
            }
            enemy.tint.set(0.89f, 0.59f, 0.89f);
            enemy.scale.copyFrom(enemy.tint);
            enemy.collidable = false;
          }

          if (!enemy.updated) {
            distance = GameState.length(delta = GameState.subtract(enemy.position, playerPosition));
            GameState.normalize(delta);
            facing = GameState.dot(delta, cameraLookTarget);
            if ((facing < 0.39f) && (distance > (enemy.halfHeight / 2.0f))) {
              enemy.renderable = false;
            } else {
              enemy.renderable = true;
            }

            if (enemy.movementModel == 6) {
              if (enemy.renderable) {
                if ((enemy.partner == null) && (enemy.position.y < 0.5f)) {
                  effects.addElement(new DisplayObject(enemy.position, (byte) 66, enemy));
                }
                if ((GameState.random.nextInt(800) == 190) && (speedFactor > 0)) {
                  effects.addElement(new DisplayObject(enemy.position, (byte) 78));
                }
              }
            }
          }
          break;

        case 9:
        case 110:
          if (enemy.movementModel != 6) {
            if (!holdFire) {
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

          if (GameState.distance(enemy.position, playerPosition) > cullRange) {
            enemy.renderable = false;
            enemy.updated = true;
            if (enemy.partner != null) {
              enemy.partner.bounced = true;
            }
            if (enemy.parent != null) {
              enemy.parent.updated = true;
            }
          }

          if (enemy.movementModel == 6) {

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
              effects.addElement(new DisplayObject(enemy.position, (byte) 78));
            }
            enemy.tint.set(0.69f, 0.69f, 0.89f);
            enemy.scale.copyFrom(enemy.tint);
            enemy.collidable = false;
          }

          if (!enemy.updated) {
            distance = GameState.length(delta = GameState.subtract(enemy.position, playerPosition));
            GameState.normalize(delta);
            facing = GameState.dot(delta, cameraLookTarget);
            if ((facing < 0.39f) && (distance > (enemy.halfHeight / 2.0f))) {
              enemy.renderable = false;
            } else {
              enemy.renderable = true;
            }

            if (enemy.movementModel == 6) {
              if (enemy.renderable) {
                if ((enemy.partner == null) && (enemy.position.y < 0.5f)) {
                  effects.addElement(new DisplayObject(enemy.position, (byte) 66, enemy));
                }
                if ((GameState.random.nextInt(800) == 190) && (speedFactor > 0)) {
                  effects.addElement(new DisplayObject(enemy.position, (byte) 78));
                }
              }
            }
          }
          break;

        case 25:
        case 111:
          if (GameState.distance(enemy.position, playerPosition) > cullRange) {
            enemy.renderable = false;
            enemy.updated = true;
            if (enemy.partner != null) {
              enemy.partner.bounced = true;
            }
            if (enemy.parent != null) {
              enemy.parent.updated = true;
            }
          }

          if (enemy.movementModel == 6) {
            enemy.rotation.x = 5;
            enemy.rotation.z = 15;

            enemy.position.y = 0.01f;
            enemy.tint.set(0.69f, 0.69f, 0.69f);
            enemy.scale.copyFrom(enemy.tint);
            enemy.collidable = false;
          }

          if (!enemy.updated) {
            distance = GameState.length(delta = GameState.subtract(enemy.position, playerPosition));
            GameState.normalize(delta);
            facing = GameState.dot(delta, cameraLookTarget);
            if ((facing < 0.39f) && (distance > (enemy.halfHeight / 2.0f))) {
              enemy.renderable = false;
            } else {
              enemy.renderable = true;
            }

            if (enemy.movementModel == 6) {
              if (enemy.renderable) {
                if ((enemy.partner == null) && (enemy.position.y < 0.5f)) {
                  effects.addElement(new DisplayObject(enemy.position, (byte) 66, enemy));
                }
                if ((GameState.random.nextInt(800) == 190) && (speedFactor > 0)) {
                  effects.addElement(new DisplayObject(enemy.position, (byte) 78));
                }
              }
            }
          }
          break;
        case 30:
          if (GameState.distance(enemy.position, playerPosition) > cullRange) {
            enemy.renderable = false;
            enemy.updated = true;
            if (enemy.partner != null) {
              enemy.partner.bounced = true;
            }
            markerActive = false;
          }
          if (!enemy.updated) {
            enemy.renderable = true;
            distance = GameState.length(delta = GameState.subtract(enemy.position, playerPosition));
            GameState.normalize(delta);
            facing = GameState.dot(delta, cameraLookTarget);
            // && binds tighter than ||, so anything beyond drawRange is hidden whatever its
            // direction.
            if ((facing < 0.39f) && (distance > (enemy.scale.x / 2.0f)) || (distance > drawRange)) {
              enemy.renderable = false;
            } else {
              // collect nearby objects for sorted drawing instead of drawing them here
              if (nearCount < 192) {
                if (distance < sortRange) {
                  // setElementAt needs nearObjects to already hold at least nearCount + 1
                  // elements. It replaces an element and never grows the Vector.
                  nearObjects.setElementAt(enemy, nearCount);
                  nearDistances[nearCount] = distance;
                  nearOrder[nearCount] = nearCount;
                  nearCount++;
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
    int size1 = enemies.size();
    for (int i1 = 0; i1 < size1; i1++) {
      enemy = (DisplayObject) enemies.elementAt(i1);
      if ((enemy.updated) || (enemy == null)) {
        if ((enemy.objectIdent == 3) || (enemy.objectIdent == 4) || (enemy.objectIdent == 5)) {
          if ((groundCount > 0) && (enemy.movementModel != 6)) {
            groundCount--;
            onEnemyLost();
          }
        }
        if (enemy.objectIdent == 1) {
          if ((fighterCount > 0) && (enemy.movementModel != 6)) {
            fighterCount--;
            onEnemyLost();
          }
        }
        if (enemy.objectIdent == 30) {
          markerActive = false;
        }
        // removeElementAt shifts later elements down, so the size is re-read and the index stepped
        // back to reach the shifted element.
        enemies.removeElementAt(i1);
        size1 = enemies.size();
        if (i1 > 0) {
          i1--;
        }
      }
    }
  }
}
