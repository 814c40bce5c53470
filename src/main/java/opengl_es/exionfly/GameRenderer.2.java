package opengl_es.exionfly;

import android.opengl.GLSurfaceView;
import android.util.Log;
import java.util.Vector;

/**
 The <code>GameRenderer</code> class implements an OpenGL ES renderer.
*/
public final class GameRenderer implements GLSurfaceView.Renderer {

  public boolean paused = false;
  public boolean muted = false;
  public CharSequence debugText;
  private static Vector actors, gameObjects;
  /** factor reset by the left/right keys */
  private float horizontalSpeed = 1.0f;
  /** factor reset by the up/down keys */
  private float brakeScale = 1.0f;
  private boolean boosting = false;
  private boolean crashed, advanceLeft, downHeld, endPhase;
  public byte difficultyLevel = 0;
  private boolean alertVisible;
  private boolean flashOn;
  /** local variable to hold the current alert message */
  private String stringText;
  private long flashStart;
  private long stringStart;
  private int intFirst, intSecond, intThird;
  private boolean stringMode;

  /**
   Intitates a key-pressed event
   
   @param keyCode of the key picked
   */
  private void handleKey(int keyCode) {
    // Keys -6 and -7 switch the state from 6 to 2, so the block below is skipped for that same
    // press.
    if (
      GameState.state == 6 &&
      (
        keyCode == (-6) ||
        keyCode == (-7)
      )
    ) {
      pauseMusic2();
      playPickup();
      GameState.state = 2;
    }
    if (GameState.state == 6) {
      if (keyCode == (-1)) {
        GameState.leftKey = true;
        brakeScale = 1f;
      }
      if (keyCode == (-2)) {
        GameState.downKey = true;
        brakeScale = 1f;
      }
      if (keyCode == (-3)) {
        GameState.fireKey = true;
        horizontalSpeed = 1f;
      }
      if (keyCode == (-4)) {
        GameState.altKey = true;
        horizontalSpeed = 1f;
      }
      if (keyCode == (-5)) {
        GameState.jumpKey = true;
      }
      // This check runs before the one below on purpose. At level 0 the first press of 90 only
      // raises the level to 1, and a later press sets advanceLeft. Swapping the blocks would do
      // both on one press.
      if (keyCode == 90) {
        GameState.key90 = true;
       if(difficultyLevel == 1 && !crashed && !endPhase) {
          advanceLeft = true;
        }
      }
      if (keyCode == 90) {
        GameState.key90 = true;
       if(difficultyLevel == 0 && !crashed && !endPhase) {
          difficultyLevel = 1;
          downHeld = true;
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
        GameState.toggled = !GameState.toggled;
      }
      // Each press of 93 flips toggled, so an even number of presses restores it.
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
      for (Actor dObject : (Vector<Actor>)actors) {
        // Friction drops back to 0.1 on every call before pressed keys raise it to 1. Brightness
        // is only ever raised here, never lowered.
        dObject.friction = 0.1f;
        switch (dObject.type) {
        case 81:
          // This method sets the GameState key flags but never clears them, so an actor stays
          // marked on later calls.
          if (GameState.fireKey) {
            dObject.friction = 1f;
          }
          break;
        case 82:
          if (GameState.altKey) {
            dObject.friction = 1f;
          }
          break;
        case 83:
          if (GameState.leftKey) {
            dObject.friction = 1f;
          }
          break;
        case 84:
          if (GameState.downKey) {
            dObject.friction = 1f;
          }
          break;
        case 85:
        case 95:
          if (GameState.jumpKey) {
            dObject.friction = 1f;
          }
          break;
        case 86:
          if (GameState.switchKey) {
            dObject.brightness = 1f;
          }
          break;
        case 87:
          if (GameState.key90) {
            dObject.brightness = 1f;
          }
          break;
        case 88:
          if (GameState.select) {
            dObject.brightness = 1f;
          }
          break;
        case 92:
          if (GameState.key90) {
            dObject.brightness = 1f;
          }
          break;
        case 93:
          if (GameState.key91) {
            dObject.brightness = 1f;
          }
          break;
        case 94:
          if (GameState.key92) {
            dObject.brightness = 1f;
          }
          break;
        case 96:
        case 97:
          if (GameState.key93) {
            dObject.brightness = 1f;
          }
          break;
        case 98:
          if (GameState.key94) {
            dObject.brightness = 1f;
          }
          break;
        case 99:
          if (GameState.key95) {
            dObject.brightness = 1f;
          }
          break;
        case 100:
          if (GameState.key96) {
            dObject.brightness = 1f;
          }
          break;
        case 101:
          if (GameState.key97) {
            dObject.brightness = 1f;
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
    int ip1,
    int ip2,
    int ip3,
    long tp
  ) {
    // Int mode and string mode exclude each other. This clears stringMode and hides the alert.
    flashOn = true;
    alertVisible = false;
    stringMode = false;
    flashStart = tp;
    intFirst = ip1;
    intSecond = ip2;
    intThird = ip3;
  }
  
  /**
   Sets alert message
  */
  private void setStringData(String aMessage, long tp) {
    // This leaves alertVisible and the int fields as they were.
    stringMode = true;
    flashOn = false;
    stringStart = tp;
    stringText = aMessage;
  } // setStringData()
  
}
