package opengl_es.exionfly;

import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import java.util.Vector;

/**
 * GL renderer that also runs collisions, scoring, the tile map and sound. Sprite lists and sounds
 * are static, so all instances share them.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {
	private static DisplayObject activeObject;
	private static DisplayObject cursorObject;
	private static Vector levelObjects;
	private static Vector activeObjects;
	private static Vector bullets;
	private static Vector bullets2;
	private static Vector activeList;
	private static Vector actors; // sets of sprites, all are active within the game
	private static DisplayObject cachedSprite;
	private static DisplayObject currentObject;
	private static DisplayObject otherSprite;
	public static GameRenderer instance;
	static Context context;
	/**
	 * One player per entry in GameState.soundFiles. Indices 2 to 27 are used directly here, so
	 * that list must stay at least 28 long and keep its order.
	 */
	private static MediaPlayer[] sounds = new MediaPlayer[GameState.soundFiles.length];
	private DisplayObject player; // represents the player
	private DisplayObject acceleration;
	private float distance2;
	private Vector3 vectorA;
	private Vector3 vectorD;
	private int bonusScore;
	// Position of the player in world coordinates
	public Vector3 playerPosition;
	public byte gameState;
	public int touchY;
	public int dragX;
	public byte inputMode;
	public int ammo;
	public int inputValue;
	public float elapsedTime;
	private boolean hasSurface = false;
	private boolean loaded2 = false;
	public boolean paused = false;
	public boolean muted = false;
	private boolean bossSpawned = false;
	private boolean glSupported = false;
	private boolean depthEnabled = false;
	private int lastSoundIndex = -1;
	private int lastHitIndex = -1;
	private int downIndex = -1;
	private int musicTrack = -1;
	private boolean musicPlaying = false;
	private byte hitPoints = 1;
	private float scaleFactor = 1.0F;
	private float toughness = 1.0F;
	private float damage = 0.0F;
	private boolean tempFlag = false;
	private boolean drifting = false;
	private boolean holding = false;
	private boolean fadeTime = false;
	private boolean collisionRadius = false;
	private boolean boosting = false;
	private boolean firstRun = true;
	private int state = 0;
	private boolean animating = true;
	private int frameRate = 60;
	private int activeCount = 0;
	private int bossCount = 0;
	private boolean waiting = false;
	private boolean resetPending = false;
	private int counterA = 0;
	private int counterB = 0;
	private int comboCount = 0;
	private boolean removeFlag = false;
	private int messageRange = rangeMax - rangeMin;
	private int pendingCount;
	private int baseX;
	private int colCount;
	private int baseY;
	private int lastRowIdx;
	private int cptValue;
	private boolean alertShown;
	private boolean ended;
	private int bigKills;
	private int enemiesKilled;
	private int totalTiles;
	private boolean shieldWarned;
	private int score;
	private int shotDamage;
	private int bonusPoints;
	public float cameraRoll;
	private int choice;
	private boolean alertVisible;
	private boolean alertActive;
	private long alertRemaining;
	private int alertId;
	private boolean damageActive;
	private long damageRemaining;
	private int damageId;
	private String damageText;
	public CharSequence debugText;

	/**
	 * Four passes in fixed order: player against ground actors, actor against actor, player shots
	 * against actors, then enemy shots against the player.
	 */
	private void updateSprites(){
		int i,j,count2;
		// collisions between the player and the ground objects
		count2 = actors.size();
		for(i=0; i<count2; i++){
			otherSprite=(DisplayObject) actors.elementAt(i);
			// Overlap test: the centre distance is truncated to int, then both half-heights are
			// subtracted. Example: distance 2.7 becomes 2, and half-heights 1.0 and 1.2 give -0.2,
			// which counts as a hit.
			distance2=(int) GameState.distance(player.position, otherSprite.position);
			distance2-=player.halfHeight;
			distance2-=otherSprite.halfHeight;
			if(distance2<0){
				switch(otherSprite.type){
				case 7:
				case 108:
					player.age=player. health;
					break;
				case 30:
					// count2 is reduced so the loop bound follows the shrunken vector.
					actors.removeElementAt(i);
					count2--;
					ended=false;
					alertShown=false;
					shieldWarned=false;
					sounds[18].start();
					player.age=0;
					onTimerExpired();
					// The bonus tile is written only when baseY and baseX lie strictly between 0
					// and lastRowIdx or colCount. Row 0 and column 0 never qualify.
					if (baseY>0&& baseY<lastRowIdx&& baseX>0&& baseX<colCount){
						startMessage(GameState.tileBonusMessage, 3000);
						showMessage(GameState.pointsMessage, 3000);
						bonusPoints+=25;
						cptValue++;
						LevelMap.tileMap[baseY][ baseX] = 23;
					}else{
						startMessage(GameState.missMessage, 3000);
						showMessage(GameState.pointsMessage, 3000);
						// Lives stop at zero and never go negative.
						if(GameState.lives >0)GameState. lives --;
					}
					recountTiles();
					break;
				case 1:
					// Shape 6 marks a destroyed actor. The guard keeps activeCount from being
					// decremented twice for the same wreck.
					if(otherSprite.shape!=6){
					cursorObject=new DisplayObject(otherSprite.position, (byte) 78); activeObjects.addElement(cursorObject);
					otherSprite.shape=6;
					activeCount--;
					activeObjects.addElement(new DisplayObject(otherSprite.position,(byte) 62,otherSprite));otherSprite.radius=0.2F;
					// Age grows only while below health, so one step can overshoot: health 100 and
					// age 95 give 105.
					if(player.age<player. health)player.age+=10f;
					if(player.age<player. health)setStringData("Damage: " + Integer.toString((int) player.age)+ "%", 3000);
					// The threshold is 80% of health, truncated: health 55 gives 44. The first
					// branch sets ended, so the lives <= 0 branch cannot also fire in the same
					// call.
					if(player.age>(int)(player. health*0.8F)&&!ended&&!bossSpawned&&player.shape==2&& GameState.lives >0){showMessage(GameState.damageMessage, 3000);
					ended=true;}
					if(player.age>(int)(player. health*0.8F)&&!ended&&!bossSpawned&&player.shape==2&& GameState.lives <=0){showAlertText(GameState.damageWarnings[0]);
					ended=true;}
					if(player.partner==null){
					cursorObject=new DisplayObject(player.position, (byte) 58, player);
					activeObjects.addElement(cursorObject);}
					onTimerExpired();
					recountTiles();
					}
					break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 8:
				case 9:
					// a ground target was hit; shape 6 marks it as destroyed
					if(otherSprite.shape!=6){
					activeObjects.addElement(new DisplayObject(otherSprite.position, (byte) 78));
					otherSprite.parent=new DisplayObject(otherSprite.position, (byte) 73);
					activeList.addElement(otherSprite.parent);
					otherSprite.shape=6;
					if(player.age<player. health)player.age+=10f;
					if(player.age<player. health)setStringData("Damage: " + Integer.toString((int)player. age)+ "%", 3000);
					if(player.age>(int)(player. health*0.8F)&&!ended&&!bossSpawned&&player.shape==2&& GameState.lives >0){showMessage(GameState.damageMessage, 3000);
					ended=true;}
					if(player.age>(int)(player. health*0.8F)&&!ended&&!bossSpawned&&player.shape==2&& GameState.lives <=0){showAlertText(GameState.damageWarnings[0]);
					ended=true;}
		// bossCount drops only for types 3 to 5 and is never taken below zero.
		if((otherSprite.type==3 || otherSprite.type==4|| otherSprite.type==5)&&bossCount >0) bossCount --;
		// An index of -1 means the actor has no map cell. The cell is set to 73 first, so a type
		// without its own case keeps 73.
		if(otherSprite.parentIndex!=-1&&otherSprite.linkedIndex!=-1){
			LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex]=73;
			switch(otherSprite.type){
			case 2:LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 103;break;
			case 3:LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 104;break;
			case 4:LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 105;break;
			case 5:LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 106;break;
			case 6:LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 107;break;
			case 8:LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 109;break;
			case 9:LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 110;break;
			case 25:LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 111;break;
			default:break;
			}
		}
		// Recounted after the map write so the totals include this kill.
		recountTiles();
		if(player.partner==null){
		cursorObject=new DisplayObject(player.position, (byte) 58, player);
		activeObjects.addElement(cursorObject);}
		onTimerExpired();
					}break;
				default:break;
				}
			}
		}
		// enemies crashing into the ground or into each other
		int countC;
		count2 = actors.size();
		for(i=0; i<count2; i++){
			currentObject=(DisplayObject) actors.elementAt(i);
			if(currentObject.type==1){
				// Random self-destruct. It needs more than 3 active, shape 4, negative elapsedTime
				// and a distance over 15 from the player, and then has a 1 in 50 chance per frame.
				if(activeCount>3&&currentObject.shape==4&&elapsedTime<0&&GameState.distance(playerPosition, currentObject.position)>15&& GameState.random.nextInt(50)==25){
					cursorObject=new DisplayObject(currentObject.position, (byte) 78); activeObjects.addElement(cursorObject);
					currentObject.shape=6;
					activeCount--;
					if(GameState.random.nextInt(2)==0){
						activeObjects.addElement(new DisplayObject(currentObject.position,(byte) 62,currentObject));currentObject.radius=0.2F;
					}else{
						activeObjects.addElement(new DisplayObject(currentObject.position,(byte) 58,currentObject));currentObject.radius=0.2F;
					}
				}
				// Actor-to-actor checks run only within 15 of the player, which keeps this nested
				// pass small.
				if(GameState.distance(playerPosition, currentObject.position)<15&&currentObject.shape!=6){
					countC = actors.size();
					for(j=0; j<countC; j++){
						otherSprite=(DisplayObject) actors.elementAt(j);
						if(otherSprite.type==1&&otherSprite!=currentObject&&otherSprite.shape!=6){
							distance2=(int) GameState.distance(currentObject.position, otherSprite.position);
							distance2-=currentObject.halfHeight;
							distance2-=otherSprite.halfHeight;
							if(distance2<0){
								cursorObject=new DisplayObject(otherSprite.position, (byte) 78); activeObjects.addElement(cursorObject);
								otherSprite.shape=6;
								activeCount--;
								if(GameState.random.nextInt(2)==0){
									activeObjects.addElement(new DisplayObject(otherSprite.position,(byte) 62,otherSprite));otherSprite.radius=0.2F;
								}else{
									activeObjects.addElement(new DisplayObject(otherSprite.position,(byte) 58,otherSprite));otherSprite.radius=0.2F;
								}
							}
						}
					}
				}
			}
		}
		// the player's shots against everything on the ground
		count2 = bullets.size();
		for(i=0; i<count2; i++){
			currentObject=(DisplayObject) bullets.elementAt(i);
			switch (currentObject.type){
			case 50:
			case 51:
				countC = actors.size();
				for(j=0; j<countC; j++){
					otherSprite=(DisplayObject) actors.elementAt(j);
					distance2=(int) GameState.distance(currentObject.position, otherSprite.position);
					distance2-=currentObject.halfHeight;
					distance2-=otherSprite.halfHeight;

					// removeFlag is set on any overlap, so the shot is removed after the inner
					// loop even when several actors are touched.
					if(distance2<0){
						switch (currentObject.type){
						case 50:
						case 51:
						removeFlag=true;

						switch (otherSprite.type){
						case 1:
							otherSprite.lifetime-=shotDamage;
	// The spark sits at a random offset along rightAxis, between -0.5 and just under 0.5.
	vectorA=GameState.addVector(otherSprite.position,GameState.scaleVector(otherSprite.rightAxis,GameState.random.nextFloat()-0.5f));
	activeObjects.addElement(new DisplayObject(vectorA,(byte) 74));
	// For type 1, a lifetime of exactly 0 does not yet destroy the actor.
	if(otherSprite.lifetime<0&&otherSprite.shape!=6){
			cursorObject=new DisplayObject(otherSprite.position, (byte) 78);
			activeObjects.addElement(cursorObject);
			otherSprite.shape=6;
			activeCount--;
			if(GameState.random.nextInt(2)==0){
				activeObjects.addElement(new DisplayObject(otherSprite.position,(byte) 62,otherSprite));otherSprite.radius=0.2F;
			}else{
				activeObjects.addElement(new DisplayObject(otherSprite.position,(byte) 58,otherSprite));otherSprite.radius=0.2F;
			}
			score +=10;
			setStringData("Score: "+Integer. toString(score), 3000);
			recountTiles();
	}
	break;
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
						case 25:
						case 103:
						case 104:
						case 105:
						case 106:
						case 107:
						case 108:
						case 109:
						case 110:
						case 111:
							otherSprite.lifetime-=shotDamage;
	vectorA=GameState.addVector(otherSprite.position,GameState.scaleVector(otherSprite.rightAxis,GameState.random.nextFloat()-0.5f));
	activeObjects.addElement(new DisplayObject(vectorA,(byte) 74));
	if(otherSprite.type==7||otherSprite.type==108){
		if(otherSprite.lifetime>0){startMessage(GameState.pickupMessage, 3000);
				// The percentage readout appears only within messageRange (rangeMax - rangeMin).
				// Showing it hides any running alert.
				if(GameState.distance(playerPosition,otherSprite.position)<messageRange){damageActive =true;alertActive =false;
		// The float cast avoids integer division: lifetime 150 against timerReset 600 shows "25%".
		damageRemaining=3000; damageId = GameState.damageIdBase;damageText=Integer.toString((int)((float)otherSprite.lifetime/otherSprite.timerReset*100))+ "%";}
	activeObjects.addElement(new DisplayObject(currentObject.position, (byte) 45));
	// The group picks which counter mirrors the remaining lifetime.
	switch(otherSprite.group){
	case 0:counterA=otherSprite.lifetime; break;
	case 1:counterB=otherSprite.lifetime; break;
	case 2:comboCount=otherSprite.lifetime; break;
	default:break;
	}
}
		// a lifetime of exactly zero still counts as destroyed
		if(otherSprite.lifetime<0)otherSprite.lifetime=0;if(otherSprite.lifetime==0)otherSprite.lifetime=-1;
	}
	// After the clamp above, lifetime is either positive or exactly -1.
	if(otherSprite.lifetime<0&&otherSprite.shape!=6){
			activeObjects.addElement(new DisplayObject(otherSprite.position, (byte) 78));

			if(otherSprite.type==7){
						// Two extra bursts sit at fixed offsets (0,+1,-1) and (+1,-1,0), with
						// hitCount -10 and -20.
						vectorD.set(otherSprite.position.x, otherSprite.position.y+1, otherSprite.position.z-1);
						cursorObject=new DisplayObject(vectorD, (byte) 78);
						cursorObject.hitCount=-10;
						activeObjects.addElement(cursorObject);

						vectorD.set(otherSprite.position.x+1, otherSprite.position.y-1, otherSprite.position.z);
						cursorObject=new DisplayObject(vectorD, (byte) 78);
						cursorObject.hitCount=-20;
						activeObjects.addElement(cursorObject);
			}
			otherSprite.parent=new DisplayObject(otherSprite.position, (byte) 73);
			activeList.addElement(otherSprite.parent);

			otherSprite.shape=6;
			if(otherSprite.type==7){
				switch(otherSprite. group){
				// Groups 0, 1 and 2 award 3000, 6000 and 9000. These kills keep the alert and
				// score text up for 8000 ms instead of 3000.
				case 0: bonusScore=3000; break;
				case 1: bonusScore=6000; break;
				case 2: bonusScore=9000; break;
				default:break;
				}
				bigKills++;
				score+=bonusScore;
				showMessage(GameState. alertBonusMessage, 8000);
			alertVisible=false;
			setStringData("Score: "+Integer. toString(score), 8000);}
			else{
			score+=10;
			setStringData("Score: "+Integer. toString(score), 3000);
			}

	if((otherSprite.type==3 || otherSprite.type==4|| otherSprite.type==5)&&bossCount >0) bossCount --;
	if(otherSprite.parentIndex!=-1&&otherSprite.linkedIndex!=-1){
		LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex]=73;
		switch(otherSprite.type){
		case 2:LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 103;break;
		case 3:LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 104;break;
		case 4:LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 105;break;
		case 5:LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 106;break;
		case 6:LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 107;break;
		// Type 7 cells take 117, 118 or 119 by group. Other groups keep 73.
		case 7:switch(otherSprite. group){
		case 0: LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 117;break;
		case 1: LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 118;break;
		case 2: LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 119;break;
		default:break;
		}
		break;
		case 8:LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 109;break;
		case 9:LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 110;break;
		case 25:LevelMap.tileMap[otherSprite.parentIndex][otherSprite.linkedIndex] = 111;break;
		default:break;
		}
	}
	recountTiles();}
							break;
						case 30:
							vectorA=GameState.addVector(otherSprite.position,GameState.scaleVector(otherSprite.rightAxis,GameState.random.nextFloat()-0.5f));
							activeObjects.addElement(new DisplayObject(vectorA,(byte) 74)); break;
						default:break;
							}
						break;
						default:break;
						}
							// pick a hit sound, avoiding the one played last
							choice=GameState. random.nextInt(3);
							if(choice==lastSoundIndex){
							choice=choice+1; if(choice==3)choice=0;}
							lastSoundIndex=choice;
							if (choice==0) { sounds[2].start();}
							if (choice==1) { sounds[3].start();}
							if (choice==2) { sounds[4].start();}
					}
				}
				break;
			default:break;}

			if(removeFlag){
			// Bounds check before removal, in case the vector has already shrunk.
			if(i<bullets.size()){bullets.removeElementAt(i);count2--;}
			removeFlag=false;
			}
		}
		// enemy shots against the player
		count2 = bullets2.size();
		for(i=0; i<count2; i++){
			currentObject=(DisplayObject) bullets2.elementAt(i);
			distance2=(int) GameState.distance(currentObject.position,player.position);
			distance2-=currentObject.halfHeight;
			distance2-=player.halfHeight;
				if(distance2<0){

				removeFlag=true;
				vectorA=GameState.addVector(player.position,GameState.scaleVector(player.rightAxis,GameState.random.nextFloat()-0.5f));
				activeObject=new DisplayObject(vectorA, (byte) 61);
				activeObject.timer=1;
				activeObject.timerReset=1;
				activeObject.solid=false;
				activeObjects.addElement(activeObject);
				// bonusScore is reused here as a random scratch value. A roll of 10 (1 in 20) adds
				// a tiny dark object 45.
				bonusScore=GameState.random.nextInt(20);
				if(bonusScore==10){cursorObject=new DisplayObject(vectorA,(byte) 45);
				cursorObject.radius=0.1f;
				cursorObject.position.set(vectorA);
					cursorObject.tint.set(0.05F,0.05F,0.05F);
					cursorObject.scale.set(cursorObject.tint);
					cursorObject.scaleSecondary.set(cursorObject.scale);
				activeObjects.addElement(cursorObject);}
				if(currentObject.partner!=null)currentObject.partner.bounced=true;
				// Each hit adds 1 to age only while below health. When collisionRadius is true the
				// net gain is 0.7.
				if(player.age<player. health){player.age+=1;
				if(collisionRadius)player.age-=0.3F;
				}
				if(player.age>(int)(player. health*0.8F)&&!ended&&!bossSpawned&&player.shape==2&& GameState.lives >0){showMessage(GameState.damageMessage, 3000);
				ended=true;}
				if(player.age>(int)(player. health*0.8F)&&!ended&&!bossSpawned&&player.shape==2&& GameState.lives <=0){showAlertText(GameState.damageWarnings[0]);
				ended=true;}
				// At 90% of health an object 62 is attached once. shieldWarned latches until a
				// type 30 pickup clears it.
				if(player.age>(int)(player. health*0.9F)&&!shieldWarned&&!bossSpawned&&player.shape==2&&player.partner==null){
					cursorObject=new DisplayObject(player.position, (byte) 62, player);
					cursorObject.solid=true;
					activeObjects.addElement(cursorObject);
					shieldWarned=true;}

				choice=GameState. random.nextInt(6);
				if(choice==lastSoundIndex){
				choice=choice+1; if(choice==6)choice=0;}
				lastSoundIndex=choice;
				if (choice==0) { sounds[5].start();}
				if (choice==1) { sounds[6].start();}
				if (choice==2) { sounds[7].start();}
				if (choice==3) { sounds[8].start();}
				if (choice==4) { sounds[9].start();}
				if (choice==5) { sounds[10].start();}

			} else if(distance2>0 && distance2<1) {
				// near miss: occasionally play a fly-by sound
				choice=GameState.random.nextInt(19);
				if (choice==1) sounds[11].start();
				if (choice==9) sounds[12].start();
				if (choice==18) sounds[13].start();
			}
			if(removeFlag){
			bullets2.removeElementAt(i);count2--;
			removeFlag=false;
			}
		}
	}

	/**
	 * Sets lift to 1000 on every level object.
	 */
	private static void resetTurrets(){int i, count=levelObjects.size();
		for(i=0; i<count; i++){
			currentObject=(DisplayObject) levelObjects.elementAt(i); currentObject.lift=1000;
		}
	}

	/**
	 * Scans only columns 0 to 4. Live targets fall through, so they count as both pending and
	 * total, while wrecked cells (103 to 119) count only toward the total.
	 */
	private void recountTiles(){int y,x;pendingCount=0;
	enemiesKilled=0;
	totalTiles=0;
	for(y=0;y<LevelMap.tileMap.length;y++){
		for(x=0;x<5;x++){
			switch(LevelMap.tileMap[y][x]){
			case 1: case 2: case 3: case 4: case 5: case 6: case 7: case 8: case 9:
			case 25: case 30: case 114: case 115: case 116:
			case 121: case 122: case 123: case 124: case 125: case 126:
				pendingCount++;enemiesKilled++;
				// remaining targets also count toward the total
			case 103:
			case 104:
			case 105:
			case 106:
			case 107:
			case 108:
			case 109:
			case 110:
			case 111:
			case 117:
			case 118:
			case 119:
			totalTiles++;
			break;
			default:break;
			}
		}
	}
	// Kept at 1 or more so totalTiles is never zero.
	if(totalTiles==0)totalTiles=1;
	// The level is cleared only when no pending tile, boss or active actor remains.
	if(pendingCount==0&&bossCount==0&&activeCount==0){
		startMessage(GameState.clearMessage, 10000);
		showMessage(GameState.clearScoreMessage, 10000);
		loadHighScores();
	}
	}
	private static void playAlarm(){
	sounds[26].start();
	}
	private static void playVictory(){
	sounds[27].start();
	}
	private static void playExplosion(){
	sounds[25].start();
	}
	/**
	 * Leaves sound 22 silent, paused and rewound to the start. Any exception from setVolume is
	 * ignored so the rewind still happens.
	 */
	private static void stopEngine(){
	try {
	sounds[22].setVolume(0,0);}
	catch(Exception e){
	  }

	sounds[22].start();
	sounds[22].pause();
	sounds[22].seekTo(0);
	}
	private static void playPickup(){
	sounds[24].start();
	}
	/**
	 * Exactly one music track plays; the other two are paused.
	 */
	private void playTrackOne(){
		musicTrack=0;musicPlaying=true;
		sounds[19].start();
		sounds[20].pause();
		sounds[21].pause();
		}
		private void playTrackTwo(){
		musicTrack=1;musicPlaying=true;
		sounds[20].start();
		sounds[19].pause();
		sounds[21].pause();
		}
		private void playTrackThree(){
		musicTrack=2;musicPlaying=true;
		sounds[21].start();
		sounds[19].pause();
		sounds[20].pause();
		}

		private void resumeMusic(){
	// -1 means no track has been chosen yet, so track one starts.
	if(musicTrack<0){
		playTrackOne();
	}else{
		switch(musicTrack){
		case 0:playTrackOne();break;
		case 1:playTrackTwo();break;
		case 2:playTrackThree();break;
		default:break;
		}
	}
		}

	/**
	 * The alert and the damage readout are exclusive: setting one clears the other.
	 */
	protected final void showMessage(int message, long time) {
		alertActive=true;
		damageActive =false;
		alertRemaining = time;
		alertId= message;
	}

	/**
	 * Renderer callbacks run on the GL thread, so the toast is posted to the UI thread. debugText
	 * is read there later and may already be replaced.
	 */
	protected final void setHudText(CharSequence text) {
		debugText = text;
		(Game.instance). runOnUiThread(
				new ShortToastTask(this));
	}

	protected final void showAlertText(CharSequence text) {
		debugText = text;
		(Game.instance).runOnUiThread(
				new LongToastTask(this));
	}

public final void pauseMusic2(){
sounds[19].pause();
sounds[20].pause();
sounds[21].pause();
stopEngine();
musicPlaying=false;
}

}
