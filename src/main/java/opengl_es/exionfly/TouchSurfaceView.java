/*
 * A GLSurfaceView that creates a GameRenderer, renders continuously and turns touch and trackball
 * events into fields on that renderer and on GameState. Which fields change depends on
 * GameState.screenMode: mode 6 reports presses, drags and taps, mode 2 also pans camX and scrolls
 * two pages, and mode 4 reports only presses. touchAction, touchX and touchY carry the latest
 * action. tapKind, tapX and tapY are written only when a press ends without a drag, so a down
 * event must set the drag flag and downTime before the matching up event is judged.
 */
package opengl_es.exionfly;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public final class TouchSurfaceView extends GLSurfaceView {
    private GameRenderer renderer;
    private float touchX = 0.0f;
    private float deltaX = 0.0f;
    private float startX = 0.0f;
    private float deltaY = 0.0f;
    private float lastX = 0.0f;
    private float lastY = 0.0f;
    private long upTime;
    private long downTime;
    private boolean dragged = false;
    private static TouchSurfaceView view;
     
    public TouchSurfaceView(Context context) {
        super(context);
        // Each construction replaces the static view with the newest instance.
        view = this;
        renderer = new GameRenderer(context);
        setRenderer(renderer);
        // Continuous rendering redraws every frame, so no requestRender call is needed after touch
        // fields change.
        setRenderMode(RENDERMODE_CONTINUOUSLY);
     }
     
    @Override
    public final boolean onTrackballEvent(final MotionEvent e) {    	
    	// In flight the relative trackball coordinates would all hit the menu button's cell. Left
    	// unhandled, they come back to the activity as D-pad keys.
    	if (GameState.screenMode == 6)
    		return false;
    	return handleTouch(e, e.getX(), e.getY());
    }
    
    @Override
    public final boolean onTouchEvent(final MotionEvent e) {
        // In mode 6 an event is handled only while touchReleased is true. ACTION_UP sets it first,
        // so a release always gets through. Once a handled ACTION_DOWN clears it, the moves that
        // follow are dropped until the next release.
        if (GameState.screenMode == 6) {
            if (e.getAction() == MotionEvent.ACTION_UP) {
                GameState.touchReleased = true;
            }
            if (GameState.touchReleased) {
                handleTouch(e, e.getX(), e.getY());
            }
        } else {
            handleTouch(e, e.getX(), e.getY());
        }
        // Returning true for every event keeps this view receiving the rest of the gesture.
        return true;
    }
    
    /**
     * screenMode is not written in this method, so at most one of the three blocks below runs per
     * event. The return value is always true.
     */
    private boolean handleTouch(final MotionEvent e, final float valueX, final float valueY) {

        if (GameState.screenMode == 6) {
            // touchAction codes are 2 for down, 1 for up and 3 for move. touchX and touchY carry
            // the position truncated to int.
            switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                dragged = false;
                renderer.touchAction = 2;
                renderer.touchX = (int) valueX;
                renderer.touchY = (int) valueY;
                GameState.touchReleased = false;
                GameState.touchPressed = true;
                GameState.touchMoved = false;
                GameState.touchDownX = valueX;
                GameState.touchDownY = valueY;
                break;
            case MotionEvent.ACTION_UP:
                renderer.touchAction = 1;
                renderer.touchX = (int) valueX;
                renderer.touchY = (int) valueY;
                // dragged is set once a drag has been seen. A tap or long press is reported only if
                // the finger never dragged. tapKind is 2 for holds over 500 ms and 1 otherwise.
                if (!dragged) {
                    upTime = System.currentTimeMillis();
                    // a press held longer than 500 ms counts as a long press
                    if (upTime - downTime > 500) {
                        renderer.tapKind = 2;
                        renderer.tapX = (int) valueX;
                        renderer.tapY = (int) valueY;
                    } else {
                        renderer.tapKind = 1;
                        renderer.tapX = (int) valueX;
                        renderer.tapY = (int) valueY;
                    }
                }
                GameState.touchReleased = true;
                GameState.touchPressed = false;
                GameState.touchMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Offsets are measured from the down position, so any non-zero offset, even a
                // single pixel, marks a drag.
                deltaX = valueX - GameState.touchDownX;
                deltaY = valueY - GameState.touchDownY;
                if (Math.abs(deltaX) > 0 || Math.abs(deltaY) > 0) {
                    dragged = true;
                    GameState.touchReleased = false;
                    GameState.touchPressed = false;
                    GameState.touchMoved = true;
                    renderer.touchAction = 3;
                    renderer.touchX = (int) valueX;
                    renderer.touchY = (int) valueY;
                }
                break;
            default:
                break;
            }
        }
        
        if (GameState.screenMode == 2) {
            switch (e.getAction()) {
            // This down handling mirrors mode 6 except that it does not record
            // GameState.touchDownX and touchDownY. lastX and lastY are reset to this point at the
            // end of the block, so the first move's delta starts here.
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                dragged = false;
                renderer.touchAction = 2;
                renderer.touchX = (int) valueX;
                renderer.touchY = (int) valueY;
                GameState.touchReleased = false;
                GameState.touchPressed = true;
                GameState.touchMoved = false;
                touchX = valueX;
                startX = valueY;
                break;
            case MotionEvent.ACTION_UP:
                renderer.touchAction = 1;
                renderer.touchX = (int) valueX;
                renderer.touchY = (int) valueY;
                if (!dragged) {
                    upTime = System.currentTimeMillis();
                    // a press held longer than 500 ms counts as a long press
                    if (upTime - downTime > 500) {
                        renderer.tapKind = 2;
                        renderer.tapX = (int) valueX;
                        renderer.tapY = (int) valueY;
                    } else {
                        renderer.tapKind = 1;
                        renderer.tapX = (int) valueX;
                        renderer.tapY = (int) valueY;
                    }
                }
                GameState.touchReleased = true;
                GameState.touchPressed = false;
                GameState.touchMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas here are taken from the previous event, not the down point, so each move
                // pans or scrolls only by the distance since the last one.
                deltaX = valueX - lastX;
                deltaY = valueY - lastY;
                
                // The dominant axis wins, and a tie, including no movement, goes to the vertical
                // branch. Horizontally, with screenWidth 480 the divisor is 96, so a 48-pixel step
                // gives panStep 0.5 and camX falls by 0.5.
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    renderer.panStep = deltaX / (renderer.screenWidth / 5);
                    renderer.scrollVelocity = 0.0f;
                    renderer.camX -= renderer.panStep;
                } else {
                    // Vertically, with screenHeight 800 the divisor is 200, so a 50-pixel step
                    // gives scrollVelocity 0.25. That value is subtracted from the scroll of the
                    // page onPageOne selects.
                    renderer.scrollVelocity = deltaY / (renderer.screenHeight / 4);
                    renderer.panStep = 0.0f;
                    if (renderer.onPageOne) {
                        renderer.pageOneScroll -= renderer.scrollVelocity;
                    } else {
                        renderer.pageTwoScroll -= renderer.scrollVelocity;
                    }
                }
                // Clamps keep pageOneScroll in [-1.5, 1.5] and pageTwoScroll in [-0.93, 1.6]. The upper bounds apply
                // only to the axis that onPageOne currently selects.
                if (renderer.pageOneScroll < -1.5f)
                    renderer.pageOneScroll = -1.5f;
                if (renderer.pageTwoScroll < -.93f)
                    renderer.pageTwoScroll = -.93f;
                if (renderer.onPageOne) {
                    if (!GameState.smallScreenLayout) {
                        if (renderer.pageOneScroll > 1.5f)
                            renderer.pageOneScroll = 1.5f;
                    } else {
                        if (renderer.pageOneScroll > 1.5f)
                            renderer.pageOneScroll = 1.5f;
                    }
                } else {
                    if (!GameState.smallScreenLayout) {
                        if (renderer.pageTwoScroll > 1.6f)
                            renderer.pageTwoScroll = 1.6f;
                    } else {
                        if (renderer.pageTwoScroll > 1.6f)
                            renderer.pageTwoScroll = 1.6f;
                    }
                }
                // camX never goes below -2.15. Its cap of 7.0 applies only while onPageOne is false.
                if (renderer.camX < -2.15f)
                    renderer.camX = -2.15f;
                else if (!renderer.onPageOne) {
                    if (renderer.camX > 7.0f) {
                        renderer.camX = 7.0f;
                    }
                }
                // onPageOne follows camX, set true below 3.5. On each switch scrollVelocity is zeroed, so
                // the previous axis's roll is not carried over.
                if (renderer.camX < 3.5f) {
                    if (!renderer.onPageOne) {
                        renderer.scrollVelocity = 0.0f;
                    }
                    renderer.onPageOne = true;
                } else {
                    if (renderer.onPageOne) {
                        renderer.scrollVelocity = 0.0f;
                    }
                    renderer.onPageOne = false;
                }
    
                // The 14-pixel threshold is checked per event. A slow drag whose steps each stay
                // within 14 pixels still pans or scrolls above but never sets dragged, so its
                // release is reported as a tap.
                if (Math.abs(deltaX) > 14 || Math.abs(deltaY) > 14) {
                    dragged = true;
                    GameState.touchReleased = false;
                    GameState.touchPressed = false;
                    GameState.touchMoved = true;
                    renderer.touchAction = 3;
                    renderer.touchX = (int) valueX;
                    renderer.touchY = (int) valueY;
                }
                break;
            default:
                break;
            }
            // Stored for every action, including down and up, so the next move's delta is measured
            // from this event.
            lastX = valueX;
            lastY = valueY;
        }

        // Mode 4 reports only presses, and up and move events leave the renderer fields unchanged.
        if (GameState.screenMode == 4) {
            switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                renderer.touchAction = 2;
                renderer.touchX = (int) valueX;
                renderer.touchY = (int) valueY;
                break;
            default:
                break;
            }
        }
        return true;
    }

}
