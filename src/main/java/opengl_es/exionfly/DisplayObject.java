/*
 * Holds the state of one scene object (position, motion, flags, timers, scales and links to other
 * objects) and turns its position, rotation and modelScale into a GL model matrix. Each
 * constructor stores position and type first and then calls setupByType. That switch overwrites
 * the field defaults per type, and some cases read position, partner, the shared random source and
 * GameRenderer.instance, so those must already be set. applyModelMatrix builds translation times
 * yaw, pitch and roll times scale, writes the rotated axes back into forwardAxis, upAxis and
 * rightAxis, and loads the result as the modelview matrix. Its rotation buffers are static and
 * shared by every instance.
 */
package opengl_es.exionfly;

import android.opengl.Matrix;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

public final class DisplayObject {	
	/**
	 * Static work buffers for applyModelMatrix and rotateMatrix, shared by every instance and
	 * rebuilt on each call, so two of those calls must not run at the same time on different
	 * threads.
	 */
	private static float[] rotationMatrix = new float[16];
	private static float[] yawMatrix = new float[16];
	private static float[] pitchMatrix = new float[16];
	private static float[] yawPitchMatrix = new float[16];
	private static float[] rollMatrix = new float[16];
	/**
	 * Holds 32 floats: rotateMatrix keeps the fresh rotation in the first 16 and writes the
	 * product into the second 16.
	 */
	private static float[] scratchMatrix = new float[32];	
	
	public Vector3 position = new Vector3(0,0,0);
	public Vector3 previousPosition = new Vector3(position.x,position.y,position.z);
	public Vector3 velocity = new Vector3(0,0,0);
	public Vector3 acceleration = new Vector3(0,0,0);
	public Vector3 force = new Vector3(0,0,0);
	/**
	 * Several setup cases overwrite this, some by copying forwardAxis into it.
	 */
	public Vector3 forward = new Vector3(0,0,1);
	/**
	 * applyModelMatrix turns by y about the up axis, by x about the x axis and by z about the z
	 * axis; several setup cases store a random heading in z.
	 */
	public Vector3 rotation = new Vector3(0,0,0); // degrees
	public int turnDirection = 2;
	public int heading = 2;	
	public float opacity = 0.1f;
	public float targetOpacity = 0.3f;
	public boolean hidden = false;	
	public boolean charging = false;
	public boolean bouncing = false;
	public boolean falling = false;
	public boolean landed = false;
	public boolean attacking = false;
	public boolean dead = false;
	public boolean reversed = false;
	public float boundRadius = 3f;
	public float boundOffset = 0f;
	public float reach = 3f;	
	public float lift = 0f;
	public float turnRate = 0f;
	public float turnAngle = 0f;	
	
	/**
	 * Per-instance results of applyModelMatrix, rebuilt from identity on every call, so
	 * modelMatrix always holds the last matrix sent to GL for this object.
	 */
	public float[] translationMatrix = new float[16];
	public float[] modelMatrix = new float[16];

	public float spinX = 0;
	public float spinY = 0;
	public float spinZ = 0;
	
	public float pitchLimit = 20;
	public float climbLimit = 20;
	public float diveLimit = 20;	
	
	public float maxBank = 45f;
	
	public Vector3 target = new Vector3(0,0,0);
	public Vector3 offset = new Vector3(0,0,0);
	/**
	 * applyModelMatrix overwrites all three axes from the rotation matrix, so these starting
	 * values hold only until its first call; at zero rotation it yields forward (0,0,1), up
	 * (0,1,0) and right (-1,0,0).
	 */
	public Vector3 forwardAxis = new Vector3(0,0,-1);
	public Vector3 upAxis = new Vector3(0,1,0);
	public Vector3 rightAxis = new Vector3(1,0,0);
	
	/**
	 * Only modelScale reaches the model matrix in applyModelMatrix; scale, scaleSecondary,
	 * scaleTertiary and radialScale are set in setupByType, mostly copied from modelScale.
	 */
	public Vector3 scale = new Vector3(1,1,1);
	public Vector3 scaleSecondary = new Vector3(1,1,1);
	public Vector3 scaleTertiary = new Vector3(1,1,1);
	public Vector3 modelScale = new Vector3(1,1,1);
	public float radialScale = 1;
	public int lifetime = 100;
	public int timer = 70;
	public int timerReset = 70;
	public float damage = 0;
	public int maxDamage = 100;
	public int hitCount = 0;
	public boolean bounced = false;
	public float radius = 0.2f;
	public float mass = 0.2f;
	public float bounce = 0.2f;	
	public float halfWidth = 0.5f;
	public float halfHeight = 0.5f;
	public boolean collidable = false;
	public boolean solid = false;	
	public int sprite = 71;
	public Vector3 colorScale = new Vector3(1,1,1);
	public float damping = 0.3f;
	public boolean ready = false;		
	public int ticks = 0;
	public int frame = 0;	
	public Vector3 steerTarget = new Vector3(0,0,-1);
	public byte shape = 1;
	
	public boolean active = false;
	private boolean wasHit = false;
	private int hitTimer = 0;
	public byte type = -1;
	private byte typeBackup = -1;
	public byte spriteType = -1;
	private byte animState = 0;
	public byte group = 0;	
	
	public int linkedIndex = -1;
	public int parentIndex = -1;
	public int ownerIndex = -1;
	
	public boolean grounded = false;	
	private int cellX = 0;
	private int cellY = 0;
	private int cellMaxX = 63;
	private int cellMaxY = 63;

	/**
	 * The constructor taking a partner links both objects to each other; the one that also takes a
	 * second type sets only this side.
	 */
	public DisplayObject partner = null;
	public boolean linked = false;
	private DisplayObject linkedPartner = null;
	public DisplayObject parent = null;
	
	public boolean renderable = true;
	public boolean removed = false;
	public boolean updated = false;	
	public boolean paused = false;
	private int animFrame = 0;
	private float distance = 0;
	
	/**
	 * Skips setupByType, so type stays -1 and every field keeps its initializer value.
	 */
	public DisplayObject() {		
		// do nothing
	}
	
	/**
	 * The second argument goes into position.z with position.y at 0, so (x, y) names a point on
	 * the ground plane; setupByType may then replace position.y. previousPosition and velocity
	 * start at the same point.
	 */
	public DisplayObject(float x,float y,byte t) {
		position.set(x,0,y);
		type = t;
		previousPosition.set(x,0,y);
		velocity.set(x,0,y);
		setupByType();		
	}

	/**
	 * position, previousPosition and velocity take the vector's components before setupByType
	 * runs, so cases that read or shift position work from this point.
	 */
	public DisplayObject(Vector3 vector,byte t) {
		position.set(vector);
		type = t;
		previousPosition.set(vector);
		velocity.set(vector);
		setupByType();
	}
	
	public DisplayObject(Vector3 vector,byte t,DisplayObject d1) {
		position.set(vector);
		type = t;
		previousPosition.set(vector);
		velocity.set(vector);
		// Both links are in place before setupByType, which case 56 reads to pick its width.
		partner = d1;
		d1.partner = this;		
		setupByType();
	}
	
	/**
	 * Links only this object to d1; d1.partner is left as it was.
	 */
	public DisplayObject(Vector3 vector,byte t,DisplayObject d1,byte t2) {
		position.set(vector);
		type = t;
		this.previousPosition.set(vector);
		velocity.set(vector);
		partner = d1;
		setupByType();
	}
	
	/**
	 * cVector and rVector are stored before setupByType, so any case that sets forwardAxis or
	 * rotation replaces them.
	 */
	public DisplayObject(Vector3 vector,Vector3 cVector,Vector3 rVector,byte t) {
		position.set(vector);
		forwardAxis.set(cVector);
		rotation.set(rVector);
		type = t;
		previousPosition.set(vector);
		velocity.set(vector);
		setupByType();
	}
	
	// applies the per-type defaults
	private void setupByType()
	{		
		// Each case changes only the fields it names; everything else keeps its initializer value.
		// Types with no case, such as -9 or 10, reach default. The negative types only set scale,
		// leaving modelScale at 1.
		switch(type)
		{
			case -62:
			case -61:
			case -60:
			case -59:
			case -58:
			{
				scale.set(0.48f,0.24f,1);
				break;
			}
			case -57:
			case -56:
			case -55:
			case -54:
			case -53:
			case -52:
			case -51:
			{
				scale.set(0.24f,0.24f,1);
				break;
			}
			case -50:
			case -49:
			case -48:
			case -47:
			case -46:
			case -45:
			case -44:
			case -43:
			{
				scale.set(0.48f,0.48f,1);
				break;
			}
			case -42:
			{
				scale.set(0.48f,0.24f,1);
				break;
			}
			case -41:
			{
				scale.set(0.24f,0.24f,1);
				break;				
			}
			case -40:
			{
				scale.set(0.48f,0.48f,1);
				break;				
			}
			case -39:
			case -38:
			{
				scale.set(0.24f,0.24f,1);
				break;
			}
			case -37:
			{
				scale.set(1,0.48f,1);
				break;
			}
			case -36:
			case -35:
			case -34:
			case -33:
			case -32:
			case -31:
			case -30:
			case -29:
			{
				scale.set(0.24f,0.24f,1);
				break;
			}
			case -28:
			{
				scale.set(0.48f,0.24f,1);
				break;
			}
			case -27:
			case -26:
			case -25:
			case -24:
			case -23:
			case -22:
			case -21:
			case -20:
			case -19:
			case -18:
			{
				scale.set(0.48f,0.24f,1);
				break;
			}
			case -17:
			case -16:
			case -15:
			{
				scale.set(0.24f,0.24f,1);
				break;
			}			
			case -14:
			{
				scale.set(0.48f,0.24f,1);
				break;
			}	
			case -13:
			{
				scale.set(0.24f,0.24f,1);
				break;
			}
			
			case -12:
			{
				scale.set(1,0.48f,1);
				break;				
			}
			case -11:
			{
				scale.set(0.48f,0.48f,1);
				break;				
			}
			
			case -10:
			{
				scale.set(0.48f,0.48f,1);
				break;				
			}

			case -8:
			{
				scale.set(0.48f,0.48f,1);
				break;				
			}

			case -7:
			{
				scale.set(0.48f,0.48f,1);
				break;				
			}

			case -6:
			{
				scale.set(0.48f,0.48f,1);
				break;				
			}

			case -5:
			{
				scale.set(0.48f,0.48f,1);
				break;				
			}
			
			case -4:
			{
				scale.set(0.48f,0.48f,1);
				break;				
			}
			
			case -3:
			{
				scale.set(0.48f,0.48f,1);
				break;				
			}

			case -2:
			{
				scale.set(0.48f,0.48f,1);
				break;				
			}

			case 0:
			{
				modelScale.set(1,1,1);
				scale.set(modelScale);
				halfHeight = 0.5f;
				group = 1;
				shape = 2;
				collidable = true;
				solid = true;
				damping = 0.15f;
				sprite = 120;
				colorScale.set(0.9f,1,0.9f);
				radius = 0.2f;
				// mass and bounce copy radius, so all three are 0.2 for this type.
				mass = radius;
				bounce = radius;
				halfWidth = 0.5f;
				damage = 0;
				break;
			}
			case 1:
			{
				modelScale.set(1,1,1);
				scale.set(modelScale);
				halfHeight = 0.5f;
				group = 1;
				shape = 1;
				collidable = true;
				solid = true;
				sprite = 120;
				colorScale.set(0.9f,1,0.9f);
				radius = 0.020f;
				damage = 0;
				// nextInt(10)+5 gives 5..14, and turnDirection takes the same value.
				animFrame = GameState.random.nextInt(10)+5;
				turnDirection = animFrame;
				break;
			}			
			case 2:
			{
				forward.set(0,1,0);
				modelScale.set(1,1,1);
				scale.set(modelScale);	
				halfHeight = 0.5f;
	  			// Overrides the y that the constructor stored, which is 0 or the vector's y.
	  			position.y = 0.39f;
	  			collidable = true;
	  			solid = false;
	  			sprite = 71;
				colorScale.set(0.8f,1.0f,1.0f);
	  			break;
			}
			case 3:
			case 4:
			case 5:
			{
				modelScale.set(1,1,1);
				scale.set(modelScale);	
				halfHeight = 0.5f;
	  			position.y = 0.5f;
	  			collidable = true;
	  			solid = true;
	  			sprite = 123;
				colorScale.set(1.8f,1.0f,1.8f);
	  			break;
			}
			case 6:
			{
				modelScale.set(1,1,1);
				scale.set(modelScale);	
				halfHeight = 0.5f;
				position.y = 0.5f;
				collidable = true;
				solid = false;
				sprite = 71;
	  			colorScale.set(1.25f,1.0f,1.75f);
				break;
			}					
			case 7:
			{
				modelScale.set(1,1,1);
				scale.set(modelScale);	
				// Lifetime of 3000, against the default of 100.
				lifetime = 50*60;
				halfHeight = 0.9f;
				position.y = 4.5f;
				collidable = true;
				solid = false;
				sprite = 71;
				colorScale.set(1.25f,1.0f,1.25f);
				
				break;
			}
			case 8:
			{
				// nextInt(3) is 0..2, so position.y is 2, 3 or 4.
				int h = GameState.random.nextInt(3);
				position.y = h+2;
				radius = 0.1f;
	  			forward.set(0,1,0);	  			
				halfHeight = 0.5f;
	  			collidable = true;
	  			solid = false;
	  			sprite = 71;
				colorScale.set(0.8f,1.0f,1.0f);
				break;
			}
			case 9:
			{
				int h = GameState.random.nextInt(3);
				position.y = h+2;
				rotation.y = 90;
				radius = 0.1f;
	  			forward.set(0,1,0);	  			
				halfHeight = 0.5f;
	  			collidable = true;
	  			solid = true;
	  			sprite = 71;
				colorScale.set(0.8f,1.0f,1.0f);
	  			break;
			}
			case 20:
			case 21:
			case 22:
			case 23:
			{
				modelScale.set(1,1,1);
				scale.set(modelScale);
				// nextInt(3) gives 0, 1 or 2, so exactly one of the three tests below sets
				// spriteType.
				animFrame = GameState.random.nextInt(3);
				if (animFrame == 0)
				{
					spriteType = 51;
				}
				if (animFrame == 1)
				{
					spriteType = 59;
				}	
				if (animFrame == 2)
				{
					spriteType = 60;
				}
				collidable = true;
	  			solid = false;	
	  			sprite = 71;
  				// GameRenderer.instance must exist before these types are built, since several
  				// cases here and below read it.
  				if (!GameRenderer.instance.lowDetail)
  				{
  					colorScale.set(1f,1,1);
  				}
  				else
  				{
  					colorScale.set(0.5f,1,0.5f);
  				}
	  			break;
			}
			case 25:
			{
				modelScale.set(1,1,1);
				scale.set(modelScale);	
				halfHeight = 0.5f;
	  			collidable = true;
	  			solid = false;
	  			sprite = 71;
				colorScale.set(1f,1f,1.5f);
				break;
			}
			case 26:
			{
				modelScale.set(0.69f,1,0.69f);
				scale.set(modelScale);
				collidable = true;
				colorScale.set(1,1,2);
				break;
			}
			case 27:
			{
				rotation.set(0,180,0);
				modelScale.set(0.69f,1,0.69f);
				scale.set(modelScale);	
				collidable = true;	
				colorScale.set(1,1,2);
				break;
			}
			case 28:
			{
				modelScale.set(0.69f,1,0.69f);
				scale.set(modelScale);	
				collidable = false;
				break;
			}
			case 29:
			{
				rotation.set(0,0,180);
				modelScale.set(0.69f,1,0.69f);
				scale.set(modelScale);	
				collidable = false;
				break;
			}
			case 30:
			{
				modelScale.set(1,1,1);
				scale.set(modelScale);	
				halfHeight = 1f;
				position.y = 0.5f;
				collidable = true;
				solid = false;
				sprite = 71;
				colorScale.set(1f,1f,1f);
				break;
			}
			case 31:
			{
				rotation.set(0,-90,0);
				modelScale.set(0.69f,1,0.69f);
				scale.set(modelScale);	
				collidable = true;
				colorScale.set(2,1,1);
				break;
			}
			case 32:
			{
				rotation.set(0,90,0);
				modelScale.set(0.69f,1,0.69f);
				scale.set(modelScale);	
				collidable = true;	
				colorScale.set(2,1,1);
				break;				
			}
			case 33:
			{
				modelScale.set(1,1,1);
				// scale is 25 here while modelScale stays 1 (or y 0.1 in some cases below);
				// applyModelMatrix draws with modelScale only.
				scale.set(25,25,25);
				collidable = false;				
				break;				
			}
			case 34:
			{
				modelScale.set(1,0.1f,1);
				scale.set(25,25,25);
				collidable = false;				
				break;				
			}
			case 35:
			{
				rotation.set(0,90,0);
				modelScale.set(1,1,1);
				scale.set(25,25,25);
				collidable = false;				
				break;				
			}
			case 36:
			{
				rotation.set(0,90,0);
				modelScale.set(1,0.1f,1);
				scale.set(25,25,25);
				collidable = false;				
				break;				
			}
			case 37:
			{
				rotation.set(0,180,0);
				modelScale.set(1,1,1);
				scale.set(25,25,25);
				collidable = false;				
				break;				
			}
			case 38:
			{
				rotation.set(0,90,0);
				modelScale.set(1,1,1);
				scale.set(25,25,25);
				collidable = false;				
				break;				
			}
			case 39:
			{
				rotation.set(0,270,0);
				modelScale.set(1,1,1);
				scale.set(25,25,25);
				collidable = false;				
				break;				
			}
			case 40:
			{
				modelScale.set(1,1,1);
				scale.set(25,25,25);
				collidable = false;				
				break;				
			}
			case 41:
			{
				rotation.set(0,180,0);
				modelScale.set(1,0.1f,1);
				scale.set(25,25,25);
				collidable = false;				
				break;				
			}
			case 42:
			{
				rotation.set(0,90,0);
				modelScale.set(1,0.1f,1);
				scale.set(25,25,25);
				collidable = false;				
				break;				
			}
			case 43:
			{
				rotation.set(0,270,0);
				modelScale.set(1,0.1f,1);
				scale.set(25,25,25);
				collidable = false;				
				break;				
			}
			case 44:
			{
				modelScale.set(1,0.1f,1);
				scale.set(25,25,25);
				collidable = false;				
				break;				
			}			
			case 45:
			{
				// nextInt(100)/500 adds 0..0.198, so radius is 0.1..0.298.
				radius = 0.1f+GameState.random.nextInt(100)/500f;
				// Below y 1 the direction's y component is 0..99, so it never points downward;
				// higher up each component is -50..49.
				if (position.y < 1)
				{
					forwardAxis.set(GameState.random.nextInt(50)-25,GameState.random.nextInt(100),GameState.random.nextInt(50)-25);
				}
				else
				{
					forwardAxis.set(GameState.random.nextInt(100)-50,GameState.random.nextInt(100)-50,GameState.random.nextInt(100)-50);
				}
				GameState.normalize(forwardAxis);				
				forward.set(forwardAxis); 
				// Moves position back along forward by a random 0..1 units. For example, forward
				// (0,1,0) with nextFloat 0.5 lowers y by 0.5; a negative y is then clamped to 0
				// below.
				position.set(GameState.add(position, GameState.scale(forward,GameState.random.nextFloat()*-1f)));	
				if (position.y < 0)
				{
					position.y = 0;
				}
				// previousPosition and velocity take the shifted point, not the constructor's one.
				previousPosition.set(position);
				velocity.set(position);						
				// Each spin component is -50..49 and also becomes the starting rotation in
				// degrees.
				spinX = GameState.random.nextInt(100)-50;
				spinY = GameState.random.nextInt(100)-50;
				spinZ = GameState.random.nextInt(100)-50;
				rotation.set(spinX,spinY,spinZ);				
				// Each component is 0.09..0.139, or 0.19..0.239 when averageSpareMs is negative.
				// scale then takes the same values.
				modelScale.set((GameState.random.nextInt(50)/1000f)+0.09f,(GameState.random.nextInt(50)/1000f)+0.09f,(GameState.random.nextInt(50)/1000f)+0.09f);
				if (GameRenderer.instance.averageSpareMs < 0)
				{
					modelScale.set((GameState.random.nextInt(50)/1000f)+0.19f,(GameState.random.nextInt(50)/1000f)+0.19f,(GameState.random.nextInt(50)/1000f)+0.19f);
				}
				scale.set(modelScale);
				scaleSecondary.set(scale);				
				break;
			}
			case 50:
			case 51:
			{
				// Both pairs of types below get a radius one unit more than GameState.tileSize and
				// differ only in animState, 6 here and 1 there.
				radius = GameState.tileSize+1;
				animState = 6;
				halfHeight = 0.25f;
				modelScale.set(1,1,1);
				scale.set(modelScale);
				break;
			}
			case 53:
			case 127:
			{
				radius = GameState.tileSize+1;
				animState = 1;
				halfHeight = 0.25f;
				modelScale.set(1,1,1);
				scale.set(modelScale);
				break;
			}
			case 55:
			{
				timer = 15;
				opacity = 0.3f;	
				// Only tapKind 1 with averageSpareMs below 5 gets the shorter timer of 5. opacity is
				// 0.3 either way.
				if (GameRenderer.instance.tapKind == 1 && GameRenderer.instance.averageSpareMs < 5)
				{
					timer = 5;		
					opacity = 0.3f;
				}
				// timerReset copies whichever timer was chosen, 15 or 5.
				timerReset = timer;
				modelScale.set(0.02f,1f,1f);
				scale.set(modelScale);
				break;								
			}
			case 56:
			{
				timer = 60;
				// A negative averageSpareMs halves the timer from 60 to 30.
				if (GameRenderer.instance.averageSpareMs < 0)
				{
					timer = 30;
				}
				timerReset = timer;
				modelScale.set(0.02f,1f,1f);
				// partner is non-null here only when a constructor taking a partner ran, since
				// those set it before calling setupByType.
				if(partner != null)
				{
					if (partner.type == 45)
					{
						modelScale.x = 0.025f;
					}
				}
				scale.set(modelScale);	
				renderable = false;
				break;				
			}
			case 57:
			{
				timer = 10;
				if (GameRenderer.instance.averageSpareMs < 0)
				{
					timer = 3;
				}
				modelScale.set(0.36f,0.36f,1f);
				scale.set(modelScale);	
				opacity = 0.3f;
				// heading is 0..179; below 90 gives turnDirection -2, otherwise 2, so 120 gives 2.
				// The heading becomes the z rotation.
				heading = GameState.random.nextInt(180);	
		   		if (heading < 90)
		   		{
		   			turnDirection = -2;
		   		}		   			
		   		else
		   		{
		   			turnDirection = 2;
		   		}
				rotation.set(0,0,heading);
				// Each axis moves by nextFloat/10 - 0.05, a jitter in [-0.05, 0.05).
				position.set(position.x+(GameState.random.nextFloat()/10f)-0.05f, position.y+(GameState.random.nextFloat()/10f)-0.05f, position.z+(GameState.random.nextFloat()/10f)-0.05f);
				break;								
			}
			case 58:
			{
				timer = 60;
				modelScale.set(0.36f,0.36f,1f);
				scale.set(modelScale);	
				renderable = false;
				break;				
			}
			case 61:
			{
				timer = 10;
				opacity = 0.29f;
				// With negative averageSpareMs both values change, timer to 3 and opacity to 0.8,
				// and timerReset copies the result.
				if (GameRenderer.instance.averageSpareMs < 0)
				{
					timer = 3;
					opacity = 0.8f;
				}
				timerReset = timer;
				modelScale.set(0.36f,0.36f,1f);
				scale.set(modelScale);	
				solid = false;
				heading = GameState.random.nextInt(180);	
		   		if (heading < 90)
		   		{
		   			turnDirection = -2;
		   		}		   			
		   		else
		   		{
		   			turnDirection = 2;
		   		}
				rotation.set(0,0,heading);
				position.set(position.x+(GameState.random.nextFloat()/10f)-0.05f, position.y+(GameState.random.nextFloat()/10f)-0.05f, position.z+(GameState.random.nextFloat()/10f)-0.05f);
				break;								
			}
			case 62:
			{
				timer = 60;
				modelScale.set(0.36f,0.36f,1f);
				scale.set(modelScale);	
				solid = false;
				renderable = false;
				break;				
			}
			case 63:
			{
				timer = 10;
				if (GameRenderer.instance.averageSpareMs < 0)
				{
					timer = 3;
				}
				modelScale.set(0.36f,0.36f,1f);
				scale.set(modelScale);	
				opacity = 0.3f;
				heading = GameState.random.nextInt(180);	
		   		if (heading < 90)
		   		{
		   			turnDirection = -2;
		   		}		   			
		   		else
		   		{
		   			turnDirection = 2;
		   		}
				rotation.set(0,0,heading);
				position.set(position.x+(GameState.random.nextFloat()/10f)-0.05f, position.y+(GameState.random.nextFloat()/10f)-0.05f, position.z+(GameState.random.nextFloat()/10f)-0.05f);
				break;								
			}
			case 65:
			{
				timer = 40;
				modelScale.set(0.36f,0.36f,1f);
				scale.set(modelScale);	
				heading = GameState.random.nextInt(180);	
		   		if (heading < 90)
		   		{
		   			turnDirection = -2;
		   		}
		   		else
		   		{
		   			turnDirection = 2;
		   		}
				rotation.set(0,0,heading);
				// Unlike the other jittered types, this one faces up: forwardAxis and forward
				// become (0,1,0).
				forwardAxis.set(0,1,0);
				forward.set(forwardAxis);
				radius = 0.05f;
				opacity = 0.3f;
				
				position.set(position.x+(GameState.random.nextFloat()/10f)-0.05f, position.y+(GameState.random.nextFloat()/10f)-0.05f, position.z+(GameState.random.nextFloat()/10f)-0.05f);
				break;								
			}
			case 66:
			{
				timer = 100;
				modelScale.set(0.36f,0.36f,1f);
				scale.set(modelScale);	
				// Starts with a hitCount of 5 instead of 0.
				hitCount = 5;
				position.y = 0.25f;
				break;								
			}
			case 69:
			{
				distance = GameState.length(GameState.difference(position, GameRenderer.instance.eyePosition));
				// Far away (over 5.9 units) the object steps back one unit against viewDir and
				// gets the larger modelScale. Close up it steps 0.59 along viewDir. position and
				// previousPosition both take the result.
				if (distance > 5.9f)
				{
		   			modelScale.set(2.48f,2.48f,1f);
				}
				else
				{
		   			modelScale.set(1.98f,1.98f,1f);
				}
	   			scale.set(modelScale);
	   			scaleSecondary.set(scale);
	   			scaleTertiary.set(scale);
	   			radialScale = 1;
				// heading is 0..179 and only drives the z rotation here.
				heading = GameState.random.nextInt(180);
				rotation.set(0,0,heading);
				if (distance > 5.9f)
				{
					velocity = GameState.add(position, GameState.scale(GameRenderer.instance.viewDir,-1f));					
					position.set(velocity);
					previousPosition.set(velocity);
				}
				else
				{
					velocity = GameState.add(position, GameState.scale(GameRenderer.instance.viewDir,0.59f));
					position.set(velocity);
					previousPosition.set(velocity);					
				}
				break;
			}
			case 70:
			{
	   			modelScale.set(1,1,1);
	   			scale.set(modelScale);
	   			scaleSecondary.set(scale);
	   			scaleTertiary.set(scale);
	   			radialScale = 1;
				heading = GameState.random.nextInt(180);
				rotation.set(0,0,heading);
				break;
			}							
			case 72:
			{
	   			modelScale.set(0.2f,0.2f,1f);
	   			scale.set(modelScale);
	   			scaleSecondary.set(scale);
	   			// Uses the same 5.9 distance rule and position shift as case 69, but the distance
	   			// picks scaleTertiary while modelScale stays 0.2, and radialScale is 0.32.
	   			distance = GameState.length(GameState.difference(position, GameRenderer.instance.eyePosition));
				if (distance > 5.9f)
				{
		   			scaleTertiary.set(2.48f,2.48f,1f);
				}
				else
				{
		   			scaleTertiary.set(1.98f,1.98f,1f);					
				}					
				radialScale = 0.32f;
				heading = GameState.random.nextInt(180);
				rotation.set(0,0,heading);
				if (distance > 5.9f)
				{
					velocity = GameState.add(position, GameState.scale(GameRenderer.instance.viewDir,-1f));					
					position.set(velocity);
					previousPosition.set(velocity);
				}
				else
				{
					velocity = GameState.add(position, GameState.scale(GameRenderer.instance.viewDir,0.59f));
					position.set(velocity);
					previousPosition.set(velocity);					
				}
				break;
			}			
			case 73:
			{						
				collidable = true;
	  			solid = true;
	  			sprite = 98;
  				damping = 0.59f;
  				hidden = false;
				// radialScale is 1.25..1.5 and sets the x and z of modelScale, scale and colorScale.
				radialScale = 1.25f+(GameState.random.nextFloat()/4f);
				modelScale.set(radialScale,1,radialScale);
				scale.set(modelScale);
				colorScale.set(modelScale);
				rotation.set(0,GameState.random.nextInt(180),0);
				break;
			}
			case 74:
			{
				timer = 1;
				modelScale.set(1.25f,1.25f,1f);
	   			scale.set(modelScale);
				scaleSecondary.set(scale);
				scaleTertiary.set(scale);
				radialScale = 1;
				heading = GameState.random.nextInt(360);
				rotation.set(0,0,heading);
				break;
			}
			case 75:
			{
				timer = 3;
				// The threshold here is 5 units, not 5.9; the size is 3.89 when far and 2.89 when
				// near, and position is not moved.
				if (GameState.length(GameState.difference(position, GameRenderer.instance.eyePosition)) > 5f)
				{
					modelScale.set(3.89f,3.89f,1f);
				}				
				else
				{
					modelScale.set(2.89f,2.89f,1f);
				}
	   			scale.set(modelScale);
				scaleSecondary.set(scale);
				scaleTertiary.set(scale);
				radialScale = 1;
				heading = GameState.random.nextInt(360);
				rotation.set(0,0,heading);
				break;
			}
			case 78:
			{
				break;
			}
			case 80:
			{
				timer = 3;
				modelScale.set(.8f,.8f,1f);
	   			scale.set(modelScale);
				scaleSecondary.set(scale);
				scaleTertiary.set(scale);
				// nextInt(90)-45 gives a z rotation of -45..44.
				heading = GameState.random.nextInt(90)-45;
				rotation.set(0,0,heading);
				break;
			}
			case 81:
			case 82:
			case 83:
			case 84:
			case 85:
			case 86:
			case 87:
			case 88:
			{
				opacity = 0.1f;
				break;
			}
			case 92:
			case 93:
			case 94:
			{
				opacity = 0.1f;
				break;
			}
			case 95:
			{
				opacity = 0.1f;
				break;
			}
			case 96:
			case 97:
			case 98:
			case 99:
			case 100:
			case 101:
			{
				opacity = 0.1f;
				break;
			}
			case 103:
			{
				// Zeroes forward; the other ground types below leave it at its default.
				forward.set(0,0,0);
				rotation.x = 15;
				rotation.z = 15;				
				modelScale.set(0.69f,0.69f,0.69f);
	   			scale.set(modelScale);
	   			halfHeight = 0.5f;
	  			position.y = 0.25f;
	  			collidable = false;
	  			shape = 6;
	  			
				break;
			}
			case 104:
			case 105:
			case 106:
			{
				modelScale.set(0.69f,0.69f,0.69f);
	   			scale.set(modelScale);
				halfHeight = 0.5f;
	  			position.y = 0.25f;
				collidable = false;
				rotation.x = 15;
	  			// rotation.y is -25..24, so each object gets a small random turn.
	  			rotation.y = GameState.random.nextInt(50) - 25;
				rotation.z = 15;
				shape = 6;				
				break;
			}
			case 107:
			{
				rotation.x = 5;
				rotation.z = 5;
				modelScale.set(0.89f,0.89f,0.89f);
	   			scale.set(modelScale);
				halfHeight = 0.5f;
	  			position.y = 0.25f;
				collidable = false;
				shape = 6;
				break;
			}
			case 108:
			{
				rotation.x = 60;
				rotation.z = 15;
				modelScale.set(0.92f,0.92f,0.92f);
	   			scale.set(modelScale);
	   			// lifetime is -1 for this type, against the default of 100.
	   			lifetime = -1;
				halfHeight = 0.9f;
				position.y = 0.75f;
				collidable = false;
				shape = 6;				
				break;
			}			
			case 109:
			{
				rotation.x = 15;
				rotation.z = 15;
				modelScale.set(0.89f,0.59f,0.89f);
	   			scale.set(modelScale);
				halfHeight = 0.5f;
	  			position.y = 0.25f;
				collidable = false;
				shape = 6;				
				break;
			}
			case 110:
			{
				rotation.x = 15;
				rotation.y = 90;
				rotation.z = 15;
				modelScale.set(0.69f,0.69f,0.89f);
	   			scale.set(modelScale);
				halfHeight = 0.5f;
	  			position.y = 0.25f;
				collidable = false;
				shape = 6;
				break;
			}
			case 111:
			{
				rotation.x = 5;
				rotation.z = 15;
				modelScale.set(0.69f,0.69f,0.69f);
				scale.set(modelScale);
				halfHeight = 0.5f;
				// Sits lower than its neighbours, at y 0.01 instead of 0.25.
				position.y = 0.01f;
				collidable = false;
				shape = 6;
				break;
			}			
			case 112:
			{		
				spriteType = 119;
				opacity = 0.98f;
				charging = true;		
				// radialScale is 2.0..2.5 and sets the x and z of modelScale; the yaw that follows
				// is 30..59 degrees.
				radialScale = 2f+(GameState.random.nextFloat()/2f);
				modelScale.set(radialScale,1,radialScale);
				scale.set(modelScale);
	  			rotation.set(0,45+(GameState.random.nextInt(30)-15),0);
				break;
			}
			case 113:
			{		
				spriteType = 45;
				opacity = 0.3f;
				radialScale = 2.5f;
				modelScale.set(radialScale,1,radialScale);
				scale.set(modelScale);
	  			rotation.set(0,-90,0);
				break;
			}
			default:
			{
				Log.w("DisplayObject.Setup.eType","Warning: Not Defined DisplayObject:"+type);
				break;
			}
		}		
	}
	
	// post-multiplies matrix by a rotation of angle degrees about (ax, ay, az)
	private static void rotateMatrix(float[] matrix, float angle, float ax, float ay, float az)
	{
		// Clears both halves before use; setRotateM then fills the first 16 and multiplyMM fills
		// the second 16.
		scratchMatrix[0] = 0;
		scratchMatrix[1] = 0;
		scratchMatrix[2] = 0;
		scratchMatrix[3] = 0;
		scratchMatrix[4] = 0;
		scratchMatrix[5] = 0;
		scratchMatrix[6] = 0;
		scratchMatrix[7] = 0;
		scratchMatrix[8] = 0;
		scratchMatrix[9] = 0;
		scratchMatrix[10] = 0;
		scratchMatrix[11] = 0;
		scratchMatrix[12] = 0;
		scratchMatrix[13] = 0;
		scratchMatrix[14] = 0;
		scratchMatrix[15] = 0;
		scratchMatrix[16] = 0;
		scratchMatrix[17] = 0;
		scratchMatrix[18] = 0;
		scratchMatrix[19] = 0;
		scratchMatrix[20] = 0;
		scratchMatrix[21] = 0;
		scratchMatrix[22] = 0;
		scratchMatrix[23] = 0;
		scratchMatrix[24] = 0;
		scratchMatrix[25] = 0;
		scratchMatrix[26] = 0;
		scratchMatrix[27] = 0;
		scratchMatrix[28] = 0;
		scratchMatrix[29] = 0;
		scratchMatrix[30] = 0;
		scratchMatrix[31] = 0;				
	    // The product of matrix and the new rotation goes into the second half, so it never
	    // overwrites either input, and arraycopy puts it back. Because the rotation is on the
	    // right, a vertex gets this rotation before matrix's own transform.
	    Matrix.setRotateM(scratchMatrix, 0, angle, ax, ay, az);
		Matrix.multiplyMM(scratchMatrix, 16, matrix,0, scratchMatrix,0);
		System.arraycopy(scratchMatrix, 16, matrix, 0, 16);
	}			
		
	/**
	 * Builds modelMatrix as translation times rotation times scale and loads it through gl, so it
	 * must run where gl is the current GL context. It also refreshes the three axis vectors as a
	 * side effect.
	 */
	public final void applyModelMatrix(GL10 gl)
	{
		// translate
		Matrix.setIdentityM(translationMatrix, 0);
		// The translation comes straight from position; previousPosition and velocity play no
		// part.
		Matrix.translateM(translationMatrix, 0, position.x, position.y, position.z);

		// rotate
		Matrix.setIdentityM(yawMatrix, 0);
		// Each of yaw, pitch and roll starts from identity, so rotateMatrix leaves a plain
		// rotation of that angle about its axis.
		rotateMatrix(yawMatrix, rotation.y, 0, 1, 0);
		Matrix.setIdentityM(pitchMatrix, 0);
		rotateMatrix(pitchMatrix, rotation.x, 1, 0, 0);
		Matrix.setIdentityM(rollMatrix, 0);
		rotateMatrix(rollMatrix, rotation.z, 0, 0, 1);
		Matrix.setIdentityM(yawPitchMatrix, 0);
		// yawPitch is yaw times pitch and rotation is that times roll, so a vertex is rolled
		// first, then pitched, then yawed.
		Matrix.multiplyMM(yawPitchMatrix, 0, yawMatrix, 0, pitchMatrix, 0);		
		
        Matrix.setIdentityM(rotationMatrix, 0);
		Matrix.multiplyMM(rotationMatrix, 0, yawPitchMatrix, 0, rollMatrix, 0);

        // Android matrices are column-major, so elements 8..10 are the third column, the direction
        // the local z axis points after rotation. For rotation.y 90 this gives forwardAxis
        // (1,0,0), and rightAxis below becomes (0,0,1).
        forwardAxis.x = rotationMatrix[8];
		forwardAxis.y = rotationMatrix[9];
		forwardAxis.z = rotationMatrix[10];
		upAxis.x = rotationMatrix[4];
		upAxis.y = rotationMatrix[5];
		upAxis.z = rotationMatrix[6];
		// rightAxis is the first column negated, so at zero rotation it is (-1,0,0).
		rightAxis.x = -rotationMatrix[0];
		rightAxis.y = -rotationMatrix[1];
		rightAxis.z = -rotationMatrix[2];
		
		Matrix.setIdentityM(modelMatrix, 0);
		// scaleM multiplies the scale onto the right, so vertices are scaled by modelScale, then
		// rotated, then moved to position. With modelScale (0.69,1,0.69), the local point (1,0,0)
		// ends 0.69 units along the rotated x axis from position.
		Matrix.multiplyMM(modelMatrix, 0, translationMatrix, 0, rotationMatrix, 0);				

		// scale		
		Matrix.scaleM(modelMatrix, 0, modelScale.x, modelScale.y, modelScale.z);
        // Clearing to identity and then multiplying leaves the modelview holding only this
        // object's model matrix; anything loaded there before is discarded.
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glMultMatrixf(modelMatrix, 0);		 		
	}	
}
