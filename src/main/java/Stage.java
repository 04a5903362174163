/*
 * Holds all state of a running level in static fields and runs it tick by tick. The constructor
 * builds fixed pools of balls, creatures, money drops and icons once. startLevel clears those
 * pools, derives the level from MainCanvas.round, tunes spawn and timing limits, and spawns the
 * first creatures. update drives the pre-level, playing, failed and cleared states, and it ticks
 * every pooled object while playing. render draws the scene or the pause menu, and the key
 * handlers route input to the menu or the player.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Stage {
  public static String[] menuItems;
  public static byte menuIndex;
  public static boolean paused;
  public static MainCanvas canvas;
  public static boolean levelActive;
  public static boolean transitioning;
  
  public static Image stageImage;
  public static Image peopleImage;
  
  public static final int[] laneY = new int[] {20, 36, 52}; // vertical lane positions
  public static final int[] laneThreshold = new int[] {67, 73, 79}; // horizontal extents the creatures can travel when marching.
  
  public static int lives = 5;
  
  public static BeermanSprite player;
  public static Ball[] balls;
  /**
   * Next slot of the ball ring: Creature throws advance it, and startLevel sets it back to 0.
   */
  public static int ballIndex = 0;
  public static Creature[] creatures;
  /**
   * Ring cursor over the first creatureCount slots; it is kept between spawns so each search
   * resumes where the last one ended.
   */
  public static int creatureIndex = 0;
  public static MoneySprite[] moneyDrops;
  public static int moneyIndex = 0;
  public static Sprite[] icons;
  public static Sprite poof;
  public static int subLevel = 0;
  public static int levelNumber = 0;
  /**
   * The update, render and spawn loops only touch creature slots below this count, which has to
   * stay within the 30 built.
   */
  public static int creatureCount = 6;
  public static int spawnDelay = 80;
  public static int spawnTimer;
  public static int laneCursor = 0;
  public static int state = 0; // 0: pre-level, 1: in-level, 2: failed, 3: cleared
  /**
   * Counts down the ticks left in states 0, 2 and 3.
   */
  public static int stateTimer;
  public static int stateDuration = 20;
  
  /**
   * While this is above 0, it is counted down instead of spawning, and render shows the icons.
   */
  public static int warmup = 100;
  
  static {
    menuItems = new String[] {"Continue", "Controls", 
    Settings.soundLabel(Settings.soundOn), "Exit"};
    menuIndex = 0;
    paused = false;
    spawnTimer = spawnDelay;
  }
  
  public Stage(MainCanvas canvas) {
    Stage.canvas = canvas;
    
    player = new BeermanSprite();
    
    // Pools are built once and reused, so their sizes cap how many balls, creatures and money
    // drops can exist at once.
    balls = new Ball[8];
    for (int i = 0; i < balls.length; i++) {
      balls[i] = new Ball(0, 0);
      balls[i].active = false;
    }
    
    creatures = new Creature[30];
    for (int i = 0; i < creatures.length; i++) {
      creatures[i] = new Creature();
      creatures[i].active = false;
    }
    
    moneyDrops = new MoneySprite[5];
    for (int i = 0; i < moneyDrops.length; i++) {
      moneyDrops[i] = new MoneySprite();
    }
    
    icons = new Sprite[3];
    for (int i = 0; i < icons.length; i++) {
      icons[i] = new Sprite();
      icons[i].image = MainCanvas.dancerImage;
      icons[i].frameCount = 2;
      icons[i].frameWidth = icons[i].image.getWidth();
      icons[i].frameHeight = icons[i].image.getHeight() / icons[i].frameCount;
      // Icons sit 5 apart from x 30: with frames 10 wide they land at 30, 45 and 60.
      icons[i].setPosition(30 + i * (icons[i].frameWidth + 5), 15);
      icons[i].active = true;
    }
    
    poof = new Sprite();
    poof.image = MainCanvas.poofImage;
    poof.frameCount = 3;
    poof.frameWidth = poof.image.getWidth();
    poof.frameHeight = poof.image.getHeight() / poof.frameCount;
    poof.setPosition(0, 0);
    poof.active = false;
  }
  
  /**
   * round counts three sub-levels per level. A round of 4 gives level 2, sub-level 1, shown
   * as Level 2-2.
   */
  public static final void startLevel() {
    paused = false;
    warmup = 0;
    levelActive = false;
    transitioning = true;
    
    player.reset();
    
    for (int i = 0; i < balls.length; i++) {
      balls[i].active = false;
      // Images are dropped so a new level's art can load; Ball.reset and Creature.activate assign
      // one again when a slot is reused.
      balls[i].image = null;
    }
    
    for (int i = 0; i < creatures.length; i++) {
      creatures[i].active = false;
      creatures[i].image = null;
    }
    
    for (int i = 0; i < moneyDrops.length; i++) {
      moneyDrops[i].active = false;
      moneyDrops[i].image = null;
    }
    
    subLevel = MainCanvas.round % 3;
    int mainLevel = (MainCanvas.round / 3) + 1;
    // Art loads only when the main level changes, so rounds 0 to 2 all use stage1.png and
    // ppl1.png.
    if (mainLevel != levelNumber) {
      try {
        stageImage = null;
        peopleImage = null;
        levelNumber = mainLevel;
        stageImage = Image.createImage("/stage" + levelNumber + ".png");
        peopleImage = Image.createImage("/ppl" + levelNumber + ".png");
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }
    
    // A round of 4 spawns 3 + 2 + 1 = 6 creatures at once and allows 10 in all.
    int spawnCount = 3 + levelNumber + subLevel;
    creatureCount = 6 + MainCanvas.round;
    // A round of 4 gives 80 ticks between spawns.
    spawnDelay = 100 - MainCanvas.round * 5;
    spawnTimer = spawnDelay;
    
    laneCursor = 0;
    // At level 2, up times run from 20 to 46, and the down limits are 2 and 5.
    Creature.maxUpTime = 50 - (levelNumber / 2) * 4;
    Creature.minUpTime = 20 - (levelNumber / 3) * 3;
    Creature.maxDownTime = 5 + (levelNumber / 4);
    Creature.minDownTime = 2 + (levelNumber / 5);
    
    for (int i = 0; i < spawnCount; i++) {
      // The starting x steps by 10 for each group of three: 20, 20, 20, 30, 30, 30. Each spawn
      // also moves laneCursor to the next lane.
      spawnCreature(20 + (i / 3) * 10);
    }
    
    ballIndex = 0;
    
    try {
      RecordManager records = RecordManager.getInstance();
      // Failures are only printed, so the level still starts.
      records.save("beer", canvas);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    
    state = 0;
    // Twice the duration: render shows Get Ready for the first 20 ticks, then the level label.
    stateTimer = stateDuration * 2;
    
    transitioning = false;
    levelActive = true;
    // A failure decrements round in update, so the same level restarts.
    MainCanvas.round++;
    
    MainCanvas.playSound(1, 3, 0);
  }
  
  public static final void render(Graphics g) {
    g.setClip(0, 0, 96, 65);
    
    if (paused) {
      int y = MainCanvas.boldFont.getHeight();
      
      g.setColor(0);
      g.fillRect(0, 0, 96, 65);
      
      g.setColor(0xff0000);
      g.setFont(MainCanvas.boldFont);
      g.drawString("PAUSED", 48, 0, Graphics.HCENTER | Graphics.TOP);
      
      for (int i = 0; i < menuItems.length; i++) {
        if (i == menuIndex) {
          g.setColor(0xcccc00);
        } else {
          g.setColor(0xcc0000);
        }
        
        g.drawString(menuItems[i], 48, y, Graphics.HCENTER | Graphics.TOP);
        y += MainCanvas.boldFont.getHeight();
      }
      
      g.setClip(0, 0, 96, 65);
      
      // The HUD is drawn with its origin moved to y 51, and the move is undone afterwards.
      g.translate(0, 51);
      g.drawImage(MainCanvas.hudImage, 0, 0, Graphics.LEFT | Graphics.TOP);
      MainCanvas.drawText(String.valueOf(MainCanvas.score), 94, 0, g, true);
      MainCanvas.drawText(String.valueOf(Stage.lives), 94, 8, g, true);
      g.translate(0, -51);
      
      return;
    }
    
    g.drawImage(stageImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    
    if (warmup > 0) {
      for (int i = 0; i < icons.length; i++) {
        icons[i].draw(g);
        // Halving warmup mod 4 gives row 0 for remainders 0 and 1 and row 1 for 2 and 3, so the
        // icons flip every two ticks.
        icons[i].frameRow = (warmup % 4) / 2;
      }
    }
    
    // Creatures in phase 3 are drawn first so the others appear over them.
    for (int i = 0; i < creatureCount; i++) {
      if (creatures[i].phase == 3) {
        creatures[i].draw(g);
      }
    }
    
    for (int i = 0; i < creatureCount; i++) {
      if (creatures[i].phase != 3) {
        creatures[i].draw(g);
      }
    }
    
    for (int i = 0; i < balls.length; i++) {
      balls[i].draw(g);
    }
    
    for (int i = 0; i < moneyDrops.length; i++) {
      moneyDrops[i].draw(g);
    }
    
    player.draw(g);
    poof.draw(g);
    
    // The poof advances one row per render and hides after row 2.
    if (poof.active) {
      poof.frameRow++;
      if (poof.frameRow > 2) {
        poof.active = false;
      }
    }
    
    String msg = "";
    switch (state) {
    case 0:
      if (stateTimer > stateDuration) {
        msg = "Get Ready";
      } else {
        msg = "Level " + levelNumber + "-" + (subLevel + 1);
      }
      break;

    case 1:
      break;

    case 2:
      msg = "Oh No!";
      break;

    case 3:
      msg = "Good Job!";
      break;
      
    default:
      break;
    }
    
    g.setClip(0, 0, 96, 65);
    
    if (state != 1) {
      g.setColor(0xff0000);
      g.fillRect(0, 31, 96, MainCanvas.boldFont.getHeight() + 2);
      g.setFont(MainCanvas.boldFont);
      g.setColor(0xffffff);
      g.drawString(msg, 48, 32, Graphics.HCENTER | Graphics.TOP);
    }
  }
  
  public static final void onKeyPressed(int keyCode) {
    if (paused) {
      switch (keyCode) {
      case -7:
      case -6:
      case -5:
      case '5':
        switch (menuIndex) {
        case 0:
          paused = false;
          transitioning = false;
          return;

        case 1:
          MainCanvas.textIndex = 0;
          MainCanvas.lines = MainCanvas.splitLines(MainCanvas.readResource("/controls"), '%');
          MainCanvas.screen = 2;
          levelActive = false;
          return;
          
        case 2:
          // Passing the negated value flips the option and returns its new label.
          menuItems[2] = Settings.soundLabel(!Settings.soundOn);
          if (Settings.soundOn) {
            MainCanvas.playSound(1, 3, 0);
          } else {
            try {
              MainCanvas.currentSound.stop();
            } catch (Exception ex) {
            }
          }
          return;
          
        case 3:
          MainCanvas.engine = null;
          MainCanvas.loadMenu();
          return;
          
        default:
          return;
        }
        
      case -4:
      case -2:
      case '6':
      case '8':
        // Adding the length before stepping keeps the result non-negative: down from item 3 of 4
        // wraps to 0, and up from 0 wraps to 3.
        menuIndex = (byte) ((menuIndex + menuItems.length + 1) % menuItems.length);
        return;
        
      case -3:
      case -1:
      case '2':
      case '4':
        menuIndex = (byte) ((menuIndex + menuItems.length - 1) % menuItems.length);
        return;
      }
    } else if (state == 1) {
      // Key -7 opens the pause menu and refreshes the sound label, and other keys go to the
      // player. Keys pressed in states 0, 2 and 3 are ignored.
      if (keyCode == -7) {
        paused = true;
        transitioning = true;
        menuIndex = 0;
        menuItems[2] = Settings.soundLabel(Settings.soundOn);
      } else {
        player.handleKeyPressed(keyCode);
      }
    }
  }
  
  public static final void onKeyReleased(int keyCode) {
    if (state == 1) {
      player.handleKeyReleased(keyCode);
    }
  }
  
  public static final void update() {
    if (transitioning) {
      return;
    }
    
    // Gives at most one life per check: at a score of 10000 with the cap at 10000, lives rise and
    // the cap moves to 20000.
    if (MainCanvas.score >= MainCanvas.scoreCap) {
      lives++;
      MainCanvas.scoreCap += 10000;
    }
    
    switch (state) {
    case 0:
    case 2:
    case 3:
      stateTimer--;
      if (stateTimer == 0) {
        switch (state) {
        case 0:
          state = 1;
          return;

        case 1:
        default:
          break;

        case 2:
          MainCanvas.round--;
          lives--;
          // With 5 lives and no bonus, the sixth failure ends the game.
          if (lives < 0) {
            levelActive = false;
            MainCanvas.screen = 3;
            canvas.repaint();
            canvas.serviceRepaints();
            MainCanvas.engine = null;
            return;
          }
          //fall-through
        case 3:
          // A failure that leaves lives to spare falls through to here, just like a cleared level.
          MainCanvas.updateGame();
          return;
        }
      }
      return;
      
    default:
      // The level is cleared as soon as no creature slot below creatureCount is active, even
      // between spawns.
      boolean success = true;
      for (int i = 0; i < creatureCount; i++) {
        if (creatures[i].active) {
          success = false;
        }
      }
      
      if (success) {
        state = 3;
        stateTimer = stateDuration;
        
        player.frameRow = 12;
        player.state = 0;
        
        MainCanvas.playSound(2, 1, 1);
        return;
      }
      
      if (warmup > 0) {
        warmup--;
      } else {
        if (spawnTimer == 0) {
          // If every slot is busy, spawnCreature fails and the timer stays at 0, so it retries
          // next tick. Each success lengthens the delay by one.
          if (spawnCreature(0)) {
            spawnDelay++;
            spawnTimer = spawnDelay;
          }
        } else {
          spawnTimer--;
        }
      }
      
      player.update();
      
      for (int i = 0; i < balls.length; i++) {
        balls[i].update();
      }
      
      for (int i = 0; i < creatureCount; i++) {
        creatures[i].update();
      }
      
      for (int i = 0; i < moneyDrops.length; i++) {
        moneyDrops[i].update();
      } 
      break;
    }
  }
  
  public static final void showFailure() {
    // This can be called several times in one tick. Each call restarts the 20-tick timer, and the
    // rest of the tick's updates still finish.
    state = 2;
    stateTimer = stateDuration;
    player.frameRow = 13;
    player.state = 0;
  }
  
  public static final boolean spawnCreature(int x) {
    // Scans at most creatureCount slots from creatureIndex, so a full pool returns false. With 10
    // allowed, slots 1 to 9 are used.
    for (int i = 0; i < creatureCount; i++) {
      if (creatureIndex == 0) { // slot 0 is skipped
        creatureIndex++;
      }
      
      if (!creatures[creatureIndex].active) {
        creatures[creatureIndex].activate(laneCursor);
        // Keeps the lane y chosen by activate and replaces only x.
        creatures[creatureIndex].setPosition(x, creatures[creatureIndex].y);
        creatureIndex = (creatureIndex + 1) % creatureCount;
        laneCursor = (laneCursor + 1) % 3;
        return true;
      }
      
      creatureIndex = (creatureIndex + 1) % creatureCount;
    }
    
    return false;
  }
}
