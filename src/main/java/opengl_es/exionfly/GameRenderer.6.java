package opengl_es.exionfly;

import android.content.Context;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import java.util.Vector;

/**
 * Renderer for the GL surface. The sound players, object lists, shared work vectors and instance
 * are static, so every instance of this class sees the same ones.
 */
public final class GameRenderer implements GLSurfaceView.Renderer
{
	/**
	 * Static, so all renderer instances share one set of players, one for each entry in
	 * GameState.soundIds.
	 */
	private static MediaPlayer[] soundPlayers = new MediaPlayer[GameState.soundIds.length];
	
	private SpriteQuad spriteQuad;
	private TransformedSprite transformedSprite;
	private TexturedSprite texturedSprite;
	private Marker marker;
	private FullScreenQuad fullScreenQuad;
	private SpriteRenderer spriteRenderer;
	private TexturedQuad2 texturedQuad2;
	private TexturedBlendQuad texturedBlendQuad;
	private TexturedQuad texturedQuad;
	
	public int 				      status;
	
	public float 			      factor;
	public Vector3  				pointA, pointB;
	
	/**
	 * Must be set before loadSounds, since every MediaPlayer.create call reads it.
	 */
	static Context context;
	public CharSequence message;
	public boolean enabled = false;
	public boolean visible = false;
	
	public byte kind;
	public int count, total;
	public byte phase;
	public int ticks;
	
	private int 			    frameCount = 0;
	public byte 		      menuIndex = 0;
	
	// copies of the texture coordinates of the sprite quads
	private float[]         spriteTexCoords, spriteTexCoordsCopy, transformedTexCoords,
							transformedTexCoordsCopy, texturedTexCoords, texturedTexCoordsCopy;
	
	public float speed, posX, posY, posZ;
	
	private static  Vector3		 axisZ = new Vector3(0f, 0f, 1f), axisY = new Vector3(0f, 1f, 0f), axisX = new Vector3(1f, 0f, 0f);
	private static  Vector3		 defaultNormal = new Vector3(0f, 0f, 1f);
	private static  Vector3		 unitX, unitY, unitZ;
	private Vector3	 workVec1, workVec2, workVec3;
	
	private float	 rotationX = 0.0f, rotationY = 0.0f;
	private int  loopIndex;
	
	private byte[][]			tileGrid;
	
	private static Vector		levelObjects, hudObjects, objectList1, sceneryObjects, objectList2,
								objectList3, objectList4, objectList5, objectList6;
	private static DisplayObject	placedObject, tempObject11, tempObject12, tempObject1, tempObject3,
								tempObject2, tempObject4, tempObject5, tempObject6, tempObject7,
								tempObject8, tempObject9, tempObject10;
	
	private					Vector		slotObjects;
	private					DisplayObject	emptySlot;
	
	private int[]							slotOrder;
	private float[]							slotDepths;
	private float					  objectDepth;
	private int 					  centerColumn, lastColumn, lastRow, currentRow;
	
	private static Vector3 staticVec1, staticVec2;
	private boolean initialized = false, loaded = false, touching = false,
				paused = false, finished = false, firstFrame = true, resetPending = false;
	
	private FrameClock 	frameClock;
	private SpikeMesh		spikeMesh;
	private TerrainRenderer	terrainRenderer;
	private WaterRenderer	waterRenderer;
	private CameraRig 		cameraRig;
	private LevelLoader levelLoader;
	
	private SphereMesh4     sphereMesh4;
	private OverlayQuad overlayQuad;
	private Billboard   billboard;
	private TextureLoader textureLoader;
	private BarSprite barSprite;
	private GlowSprite glowSprite;
	private GlowQuad  glowQuad;
	private AlphaSprite alphaSprite;
	private Line        line;
	private AxisLine    axisLine;
	
	private ColoredBar  coloredBar;
	private MeshModel   meshModel;
	private TileRenderer tileRenderer;
	
	private ChainRenderer   chainRenderer;
	private ShapeModel      shapeModel;
	private ButtonRenderer  buttonRenderer;
	private QuadRenderer    quadRenderer;
	private ClipRenderer    clipRenderer;
	private TexturedMesh    texturedMesh;
	private ParticleRenderer particleRenderer;
	private SphereMesh3      sphereMesh3;
	private TexturedModel    texturedModel;
	private GemMesh          gemMesh;
	
	private SphereMesh2      sphereMesh2;
	private ShapeMesh        shapeMesh;
	private SphereMesh       sphereMesh;
	
	private HealthBar        healthBar;
	private CubeBuffers      cubeBuffers;
	private FadeSprite       fadeSprite;
	
	private TriangleShape    triangleShape;
	
	private String statusText = "Nothing...";
	
	private DisplayObject spareObject1, spareObject2;
	
	private DisplayObject mainObject;
	
	private Paint textPaint;
	
	private	Vector3		 tempVec1, placePos,
							 tempVec2, tempVec3, tempVec4, tempVec5, tempVec6, tempVec7, tempVec8;
	private long lastTime = 0;
	private boolean showIntro = true;
	private int score = 0, bestScore = 0;
	
	private CinematicPlayer cinematicPlayer;
	private ColorCycleQuad  colorCycleQuad;
	private SmallQuad       smallQuad;
	private ColoredQuad     coloredQuad;
	private SpriteQuad2     spriteQuad2;
	private boolean soundEnabled = true;
	private int minFrameRate = 15, maxFrameRate = 60;
	private boolean leftPressed = false, rightPressed = false, firePressed = false;
	private int comboCount = 0, innerIndex;
	
	public static GameRenderer instance;
	
	/**
	 * Besides the sounds, this allocates every vector, list, renderer and the text paint that
	 * later code uses. slotDepths and slotOrder must already hold at least 192 entries, and
	 * context must be set first.
	 */
	private void loadSounds()
	{
		// create every sound and warm it up at its own volume
		for(loopIndex = 0; loopIndex < GameState.soundIds.length; loopIndex++)
		{
			soundPlayers[loopIndex] = new MediaPlayer();
			// If create returns null, the try blocks absorb the failures, but the start() calls in
			// the per-index blocks are outside them and would throw.
			soundPlayers[loopIndex] = MediaPlayer.create(context, GameState.soundIds[loopIndex]);
			try 
			{
				// MediaPlayer.create returns a player that is already prepared. Any exception from
				// this call is ignored so the loop goes on to the next sound.
				soundPlayers[loopIndex].prepare();
			}
			catch(Exception e)
			{
			}
			
			try 
			{
				// Every sound starts at 0.25 and the index blocks below override it. An index with
				// no block, such as any past 28, keeps this volume and is never started.
				soundPlayers[loopIndex].setVolume(0.25f, 0.25f);
			}
			catch(Exception e)
			{
			}
			
			if(loopIndex == 28)
			{
				try 
				{
					soundPlayers[loopIndex].setVolume(0.25f, 0.25f);
				}
				catch(Exception e)
				{
				}
				
				// start() followed by pause() leaves the player in the Paused state, from which a
				// later start() resumes at the paused position.
				soundPlayers[loopIndex].start();
				soundPlayers[loopIndex].pause();
			}
			
			if(loopIndex == 0)
			{
				try 
				{
					soundPlayers[loopIndex].setVolume(0.25f, 0.25f);
				}
				catch(Exception e)
				{
				}
				
				soundPlayers[loopIndex].start();
				soundPlayers[loopIndex].pause();
			}
			
			if(loopIndex == 1)
			{
				try 
				{
					soundPlayers[loopIndex].setVolume(0.25f, 0.25f);
				}
				catch(Exception e)
				{
				}
				
				soundPlayers[loopIndex].start();
				soundPlayers[loopIndex].pause();
			}
			
			if(loopIndex == 11)
			{
				try 
				{
					soundPlayers[loopIndex].setVolume(0.15f, 0.15f);
				}
				catch(Exception e)
				{
				}
				
				soundPlayers[loopIndex].start();
				soundPlayers[loopIndex].pause();
			}

			if(loopIndex == 12)
			{
				try 
				{
					soundPlayers[loopIndex].setVolume(0.15f, 0.15f);
				}
				catch(Exception e)
				{
				}
				
				soundPlayers[loopIndex].start();
				soundPlayers[loopIndex].pause();
			}
			
			if(loopIndex == 13)
			{
				try 
				{
					soundPlayers[loopIndex].setVolume(0.15f, 0.15f);
				}
				catch(Exception e)
				{
				}
				
				soundPlayers[loopIndex].start();
				soundPlayers[loopIndex].pause();
			}
			
			if(loopIndex == 2)
			{
				try 
				{
					soundPlayers[loopIndex].setVolume(0.15f, 0.15f);
				}
				catch(Exception e)
				{
				}
				
				soundPlayers[loopIndex].start();
				soundPlayers[loopIndex].pause();
			}
			
			if(loopIndex == 3)
			{
				try 
				{
					soundPlayers[loopIndex].setVolume(0.15f, 0.15f);
				}
				catch(Exception e)
				{
				}
				
				soundPlayers[loopIndex].start();
				soundPlayers[loopIndex].pause();
			}
			
			if(loopIndex == 4)
			{
				try 
				{
					soundPlayers[loopIndex].setVolume(0.15f, 0.15f);
				}
				catch(Exception e)
				{
				}
				
				soundPlayers[loopIndex].start();
				soundPlayers[loopIndex].pause();
			}
			
			if(loopIndex == 5)
			{
				try 
				{
					soundPlayers[loopIndex].setVolume(0.15f, 0.15f);
				}
				catch(Exception e)
				{
				}
				
				soundPlayers[loopIndex].start();
				soundPlayers[loopIndex].pause();
			}
			
			if(loopIndex == 6)
			{
				try 
				{
					soundPlayers[loopIndex].setVolume(0.15f, 0.15f);
				}
				catch(Exception e)
				{
				}
				
				soundPlayers[loopIndex].start();
				soundPlayers[loopIndex].pause();
			}
			
			if(loopIndex == 7)
			{
				try 
				{
					soundPlayers[loopIndex].setVolume(0.15f, 0.15f);
				}
				catch(Exception e)
				{
				}
				
				soundPlayers[loopIndex].start();
				soundPlayers[loopIndex].pause();
			}
			
			if(loopIndex == 8)
			{
				try 
				{
					soundPlayers[loopIndex].setVolume(0.15f, 0.15f);
				}
				catch(Exception e)
				{
				}
				
				soundPlayers[loopIndex].start();
				soundPlayers[loopIndex].pause();
			}
			
			if(loopIndex == 9)
			{
				try 
				{
					soundPlayers[loopIndex].setVolume(0.15f, 0.15f);
				}
				catch(Exception e)
				{
				}
				
				soundPlayers[loopIndex].start();
				soundPlayers[loopIndex].pause();
			}
			
			if(loopIndex == 10)
			{
				try 
				{
					soundPlayers[loopIndex].setVolume(0.15f, 0.15f);
				}
				catch(Exception e)
				{
				}
				
				soundPlayers[loopIndex].start();
				soundPlayers[loopIndex].pause();
			}
			
			if(loopIndex == 14)
			{
				try 
				{
					soundPlayers[loopIndex].setVolume(0.50f, 0.50f);
				}
				catch(Exception e)
				{
				}
				
				soundPlayers[loopIndex].start();
				soundPlayers[loopIndex].pause();
			}
			
			if(loopIndex == 15)
			{
				try 
				{
					soundPlayers[loopIndex].setVolume(0.50f, 0.50f);
				}
				catch(Exception e)
				{
				}
				
				soundPlayers[loopIndex].start();
				soundPlayers[loopIndex].pause();
			}
			
			if(loopIndex == 16)
			{
				try 
				{
					soundPlayers[loopIndex].setVolume(0.50f, 0.50f);
				}
				catch(Exception e)
				{
				}
				
				soundPlayers[loopIndex].start();
				soundPlayers[loopIndex].pause();
			}
			
			if(loopIndex == 19)
			{
				try 
				{
					soundPlayers[loopIndex].setVolume(0.035f, 0.035f);
				}
				catch(Exception e)
				{
				}

				soundPlayers[loopIndex].start();
				// Looping is set while playing, before the pause, and stays on, so every later
				// start() of sounds 19, 20, 21 and 24 repeats until paused or stopped.
				soundPlayers[loopIndex].setLooping(true);
				soundPlayers[loopIndex].pause();
			}
			
			if(loopIndex == 20)
			{
				try 
				{
					soundPlayers[loopIndex].setVolume(0.035f, 0.035f);
				}
				catch(Exception e)
				{
				}

				soundPlayers[loopIndex].start();
				soundPlayers[loopIndex].setLooping(true);
				soundPlayers[loopIndex].pause();
			}
			
			if(loopIndex == 21)
			{
				try 
				{
					soundPlayers[loopIndex].setVolume(0.35f, 0.35f);
				}
				catch(Exception e)
				{
				}

				soundPlayers[loopIndex].start();
				soundPlayers[loopIndex].setLooping(true);
				soundPlayers[loopIndex].pause();
			}
			
			if(loopIndex == 22)
			{
				try 
				{
					// Sound 22 is muted and stays silent until some other call gives it a nonzero
					// volume.
					soundPlayers[loopIndex].setVolume(0.0f, 0.0f);
				}
				catch(Exception e)
				{
				}

				soundPlayers[loopIndex].start();
				soundPlayers[loopIndex].pause();
			}
			
			if(loopIndex == 23)
			{
				try 
				{
					soundPlayers[loopIndex].setVolume(0.25f, 0.25f);
				}
				catch(Exception e)
				{
				}

				soundPlayers[loopIndex].start();
				soundPlayers[loopIndex].pause();
			}
			
			if(loopIndex == 25)
			{
				try 
				{
					soundPlayers[loopIndex].setVolume(0.50f, 0.50f);
				}
				catch(Exception e)
				{
				}

				soundPlayers[loopIndex].start();
				soundPlayers[loopIndex].pause();
			}
			
			if(loopIndex == 18)
			{
				try 
				{
					soundPlayers[loopIndex].setVolume(0.50f, 0.50f);
				}
				catch(Exception e)
				{
				}

				soundPlayers[loopIndex].start();
				soundPlayers[loopIndex].pause();
			}
			
			if(loopIndex == 24)
			{
				try 
				{
					soundPlayers[loopIndex].setVolume(0.35f, 0.35f);
				}
				catch(Exception e)
				{
				}
				
				soundPlayers[loopIndex].start();
				soundPlayers[loopIndex].setLooping(true);
				soundPlayers[loopIndex].pause();
			}
			
			if(loopIndex == 17)
			{
				try 
				{
					soundPlayers[loopIndex].setVolume(0.10f, 0.10f);
				}
				catch(Exception e)
				{
				}
				
				soundPlayers[loopIndex].start();
				soundPlayers[loopIndex].pause();
			}
			
			if(loopIndex == 26)
			{
				try 
				{
					soundPlayers[loopIndex].setVolume(0.05f, 0.05f);
				}
				catch(Exception e)
				{
				}
				
				soundPlayers[loopIndex].start();
				soundPlayers[loopIndex].pause();
			}
			
			if(loopIndex == 27)
			{
				try 
				{
					soundPlayers[loopIndex].setVolume(0.05f, 0.05f);
				}
				catch(Exception e)
				{
				}
				
				soundPlayers[loopIndex].start();
				soundPlayers[loopIndex].pause();
			}
		}
		
		mainObject = new DisplayObject(new Vector3(0f, 2f, 0f), (byte) 0);
		registerObject(mainObject.group, mainObject);
		
		spareObject1 = new DisplayObject(); spareObject2 = new DisplayObject();

		pointA = new Vector3(); pointB = new Vector3(); workVec1 = new Vector3();
		workVec2 = new Vector3(); workVec3 = new Vector3();
		
		// These static unit vectors are replaced by new objects on every loadSounds call.
		unitX = new Vector3(1f, 0f, 0f); unitY = new Vector3(0f, 1f, 0f);
		unitZ = new Vector3(0f, 0f, 1f);
		
		levelObjects = new Vector(); hudObjects = new Vector(); objectList1 = new Vector();
		sceneryObjects = new Vector(); objectList2 = new Vector(); objectList3 = new Vector();
		objectList4 = new Vector();
		
		tempObject1 = new DisplayObject();
		objectList5 = new Vector();
		objectList6 = new Vector();
		tempObject3 = new DisplayObject(); tempObject2 = new DisplayObject(); tempObject4 = new DisplayObject();
		tempObject5 = new DisplayObject(); tempObject6 = new DisplayObject(); placedObject = new DisplayObject();
		tempObject11 = new DisplayObject(); tempObject12 = new DisplayObject(); tempObject7 = new DisplayObject();
		tempObject8 = new DisplayObject(); tempObject9 = new DisplayObject(); tempObject10 = new DisplayObject();
		
		slotObjects = new Vector();
		emptySlot = new DisplayObject();
		
		// fill all 192 slots with the shared empty object
		for(loopIndex = 0; loopIndex < 192; loopIndex++)
		{
			// All 192 slots hold the one shared emptySlot instance, so a change to its fields
			// shows in every empty slot. slotOrder starts as the order 0, 1, ..., 191.
			slotObjects.addElement(emptySlot);
			slotDepths[loopIndex] = 0.0f;
			slotOrder[loopIndex] = loopIndex;
		}
		
		staticVec1 = new Vector3(); staticVec2 = new Vector3(); tempVec1 = new Vector3();
		placePos = new Vector3(); tempVec2 = new Vector3(); tempVec3 = new Vector3();
		tempVec4 = new Vector3(); tempVec5 = new Vector3(); tempVec6 = new Vector3();
		tempVec7 = new Vector3(); tempVec8 = new Vector3();
		
		frameClock = new FrameClock();
		spikeMesh = new SpikeMesh();
		terrainRenderer = new TerrainRenderer();
		waterRenderer = new WaterRenderer();
		cameraRig = new CameraRig();
		levelLoader = new LevelLoader();
		sphereMesh4 = new SphereMesh4();
		overlayQuad = new OverlayQuad();
		spriteQuad = new SpriteQuad();
		transformedSprite = new TransformedSprite();
		billboard = new Billboard();
		texturedSprite = new TexturedSprite();
		textureLoader = new TextureLoader();
		marker = new Marker();
		fullScreenQuad = new FullScreenQuad();
		barSprite = new BarSprite();
		glowSprite = new GlowSprite();
		texturedQuad = new TexturedQuad();
		glowQuad = new GlowQuad();
		alphaSprite = new AlphaSprite();
		line = new Line();
		axisLine = new AxisLine();
		coloredBar = new ColoredBar();
		meshModel = new MeshModel();
		tileRenderer = new TileRenderer();
		chainRenderer = new ChainRenderer();
		shapeModel = new ShapeModel();
		buttonRenderer = new ButtonRenderer();
		quadRenderer = new QuadRenderer();
		clipRenderer = new ClipRenderer();
		texturedMesh = new TexturedMesh();
		spriteRenderer = new SpriteRenderer();
		particleRenderer = new ParticleRenderer();
		sphereMesh3 = new SphereMesh3();
		texturedModel = new TexturedModel();
		gemMesh = new GemMesh();
		sphereMesh2 = new SphereMesh2();
		shapeMesh = new ShapeMesh();
		sphereMesh = new SphereMesh();
		healthBar = new HealthBar();
		fadeSprite = new FadeSprite();
		
		cubeBuffers = new CubeBuffers();
		triangleShape = new TriangleShape();
		
		textPaint = new Paint();
		// Text is drawn at size 32, anti-aliased and fully opaque.
		textPaint.setTextSize(32);
		textPaint.setAntiAlias(true);
		textPaint.setARGB(0xff, 0xf5, 0x96, 0x1d);
		
		cinematicPlayer = new CinematicPlayer();
		colorCycleQuad = new ColorCycleQuad();
		smallQuad = new SmallQuad();
		coloredQuad = new ColoredQuad();
		texturedQuad2 = new TexturedQuad2();
		texturedBlendQuad = new TexturedBlendQuad();
		spriteQuad2 = new SpriteQuad2();

		return;
	}
	
	/**
	 * Requires loadSounds to have run, since it fills lists, placePos and the sprite objects
	 * created there.
	 */
	private void loadLevel()
	{
		// Only the first 5 columns of each row are copied, so every tileMap row needs at least 5
		// entries and tileGrid needs tileMap.length rows of at least 5.
		for(loopIndex = 0; loopIndex < LevelMap.tileMap.length; loopIndex++)
		{
			for(innerIndex = 0; innerIndex < 5; innerIndex++)
			{
				tileGrid[loopIndex][innerIndex] = LevelMap.tileMap[loopIndex][innerIndex];
			}
		}
		
		// Both row markers start at the last row, so 40 rows give 39 for each.
		lastRow = LevelMap.tileMap.length - 1;
		currentRow = LevelMap.tileMap.length - 1;
		// Integer division rounds down: a row width of 5 gives centerColumn 2 and lastColumn 4, a
		// width of 6 gives 2 and 5. An empty tileMap throws here.
		centerColumn = ((int)((LevelMap.tileMap[0].length - 1) / 2));
		lastColumn = LevelMap.tileMap[0].length - 1;
		
		// The two scenery objects are mirrored at x = 2 and x = -2, both at y = 2.
		sceneryObjects.addElement(new DisplayObject(new Vector3(2.0f, 2f, 0f), (byte) 50));
		sceneryObjects.addElement(new DisplayObject(new Vector3(-2.0f, 2f, 0f), (byte) 51));
		
		// Every HUD object is built from the same placePos vector, set afresh before each
		// construction; all of them sit at z = -5.
		placePos.set(-0.80f, -0.75f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 81);
		hudObjects.addElement(placedObject);
		
		placePos.set(0.80f, -0.75f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 82);
		// Only the third rotation component differs among types 82, 83 and 84: 180, -90 and 90.
		// Type 81 keeps the rotation its constructor gives.
		placedObject.rotation.set(1f, 1f, 180.0f);
		hudObjects.addElement(placedObject);
		
		placePos.set(0.80f, -0.25f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 83);
		placedObject.rotation.set(1f, 1f, -90.0f);
		hudObjects.addElement(placedObject);
		
		placePos.set(-0.80f, -0.25f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 84);
		placedObject.rotation.set(1f, 1f, 90.0f);
		hudObjects.addElement(placedObject);
		
		placePos.set(-0.40f, -0.75f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 93);
		hudObjects.addElement(placedObject);
		
		placePos.set(0.40f, -0.75f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 85);
		hudObjects.addElement(placedObject);
		
		placePos.set(0.80f, 0.75f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 92);
		hudObjects.addElement(placedObject);
		
		// Types 92 and 87 share this position, as do 82 and 95, 81 and 94, and 85 and 97.
		placePos.set(0.80f, 0.75f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 87);
		hudObjects.addElement(placedObject);

		placePos.set(-0.80f, 0.75f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 88);
		hudObjects.addElement(placedObject);
		
		placePos.set(0.80f, -0.75f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 95);
		hudObjects.addElement(placedObject);
		
		placePos.set(-0.80f, -0.75f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 94);
		hudObjects.addElement(placedObject);
		
		placePos.set(0.0f, -0.75f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 96);
		hudObjects.addElement(placedObject);
		
		placePos.set(0.40f, -0.75f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 97);
		hudObjects.addElement(placedObject);
		
		placePos.set(-0.40f, 0.25f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 98);
		hudObjects.addElement(placedObject);
		
		placePos.set(-0.40f, -0.25f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 99);
		hudObjects.addElement(placedObject);
		
		placePos.set(0.40f, 0.25f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 100);
		hudObjects.addElement(placedObject);
		
		placePos.set(0.40f, -0.25f, -5.0f);
		placedObject = new DisplayObject(placePos, (byte) 101);
		hudObjects.addElement(placedObject);
		
		// Each of the six arrays receives the first 8 texture coordinates of its sprite, and each
		// pair starts with equal values. All six must already exist with at least 8 entries.
		for(loopIndex = 0; loopIndex < 8; loopIndex++)
		{
			spriteTexCoords[loopIndex] = spriteQuad.texCoords[loopIndex];
		}
		
		for(loopIndex = 0; loopIndex < 8; loopIndex++)
		{
			spriteTexCoordsCopy[loopIndex] = spriteQuad.texCoords[loopIndex];
		}
		
		for(loopIndex = 0; loopIndex < 8; loopIndex++)
		{
			transformedTexCoords[loopIndex] = transformedSprite.texCoords[loopIndex];
		}
		
		for(loopIndex = 0; loopIndex < 8; loopIndex++)
		{
			transformedTexCoordsCopy[loopIndex] = transformedSprite.texCoords[loopIndex];
		}
		
		for(loopIndex = 0; loopIndex < 8; loopIndex++)
		{
			texturedTexCoords[loopIndex] = texturedSprite.texCoords[loopIndex];
		}
		
		for(loopIndex = 0; loopIndex < 8; loopIndex++)
		{
			texturedTexCoordsCopy[loopIndex] = texturedSprite.texCoords[loopIndex];
		}
		
		// each placement row holds x, y and the object type
		for(loopIndex = 0; loopIndex < GameState.objectPlacements.length; loopIndex++)
		{
			// Every placed object takes its z from objectDepth; only x and y come from the table
			// row.
			placePos.set(GameState.objectPlacements[loopIndex][0], GameState.objectPlacements[loopIndex][1], objectDepth);
			// The type column goes through int and then byte, so a fraction is dropped and values
			// above 127 wrap: 3.7 gives 3 and 200 gives -56.
			placedObject = new DisplayObject(placePos, (byte) (int) (GameState.objectPlacements[loopIndex][2]));
			levelObjects.addElement(placedObject);
		}

		return;
	}
}
