/**
 * Drives one creature through a phase machine that runs once per tick. It marches toward the lane
 * end in alternating move and pause spells. When a ball stuns it, it flies back, then throws a
 * ball and may drop money before it marches again. activate readies a pooled slot with random
 * timings drawn from the shared static limits, which Stage.startLevel rewrites for each level. A
 * single timer counts down once per update, and each phase acts when it reaches 0. Reaching the
 * lane end reports a failure, and flying off past x 0 counts as whacked.
 */
public final class Creature extends Sprite {

    public static int laneYOffset = 1;
    /**
     * These are limits for the random spells, in ticks, and Stage.startLevel overwrites all four.
     */
    public static int maxUpTime = 50;
    public static int minUpTime = 20;
    public static int maxDownTime = 20;
    public static int minDownTime = 8;
    public int upTime;
    public int downTime;
    public int timer = 0;
    public int lane;
    public static int columnCount = 2;
    public int phase = 0; // 0: Marching, 1: Stunned, 2: Throwing, 3: Waiting out the warmup

    public Creature() {
        this.frameColumn = 0;
    }

    public final void moveToLane(int lane) {
        this.lane = lane;
        // The creature starts at x 0, so lane 1 puts it at y 37.
        this.setPosition(0, Stage.laneY[lane] + laneYOffset);
    }

    public final void activate(int lane) {
        this.lane = lane;
        this.image = Stage.peopleImage;
        this.frameCount = 5;
        // The image holds columnCount columns of five rows. frameColumn picks one column at random.
        this.frameWidth = this.image.getWidth() / columnCount;
        this.hitWidth = this.frameWidth;
        // Adds 2 before dividing, so an image 48 high gives rows of 10.
        this.frameHeight = (this.image.getHeight() + 2) / this.frameCount;
        this.hitHeight = this.frameHeight;
        this.mirrored = false;
        this.marchSpeed = 1;
        this.active = true;
        this.frameRow = 0;
        this.phase = 0;
        this.frameColumn = Math.abs(MainCanvas.random.nextInt()) % columnCount;
        this.speed = 0;
        // Draws a multiple of 5 below the spread and adds the minimum: with 50 and 20, values run
        // 20, 25, up to 45.
        this.upTime = (Math.abs(MainCanvas.random.nextInt()) % (maxUpTime - minUpTime) / 5 * 5) + minUpTime;
        this.downTime = (Math.abs(MainCanvas.random.nextInt()) % (maxDownTime - minDownTime) / 5 * 5) + minDownTime;
        this.moveToLane(lane);
    }

    public final void update() {
        if (!this.active) {
            return;
        }
        switch (this.phase) {
            case 0: // Marching
                this.mirrored = false;
                // Alternates speed between 0 and marchSpeed. downTime ticks are spent with
                // marchSpeed and upTime ticks with 0.
                if (this.timer == 0) {
                    if (this.speed == 0) {
                        this.speed = this.marchSpeed;
                        this.timer = this.downTime;
                    } else {
                        this.speed = 0;
                        this.timer = this.upTime;
                    }
                }
                break;
            case 1: // Stunned (flying back)
                this.mirrored = true;
                // A creature is whacked once it flies past x 0, and the return skips the timer
                // decrement, the lane check and the step.
                if (this.x < 0) {
                    this.onWhacked();
                    return;
                }
                if (this.timer != 0) {
                    break;
                }
                this.speed = 0;
                this.frameRow = 2;
                this.phase = 2;
                // The timer is decremented later in this same update, so the throw happens on the
                // fifth update after this one.
                this.timer = 5;
                break;
            case 2: // Throwing
                if (this.timer == 0) {
                    this.speed = 0;
                    this.frameRow = 0;
                    this.phase = 0;
                    this.timer = 5;
                    // The ball and money pools are rings, so the next slot is overwritten even if
                    // it is still active.
                    Stage.balls[Stage.ballIndex].reset(this.x, Stage.laneY[this.lane] + 1, false, this.lane);
                    Stage.ballIndex = (Stage.ballIndex + 1) % Stage.balls.length;
                    // Holds for about half of all int values, so a money drop follows roughly every
                    // other throw.
                    if (MainCanvas.random.nextInt() > 0) {
                        Stage.moneyDrops[Stage.moneyIndex].spawn(this.x, Stage.laneY[this.lane] + 1);
                        Stage.moneyIndex = (Stage.moneyIndex + 1) % Stage.moneyDrops.length;
                    }
                }
                break;
            case 3: // Waiting out the warmup
                this.speed = 0;
                if (Stage.warmup > 0) {
                    // Row 3 shows only when warmup mod 4 is 3, which is one tick in four.
                    if (Stage.warmup % 4 > 2) {
                        this.frameRow = 3;
                    } else {
                        this.frameRow = 4;
                    }
                } else {
                    this.frameRow = 0;
                    this.phase = 0;
                    this.timer = 5;
                }
                break;
        }
        // The timer is decremented after the switch, so a timer set to 5 reads 4 on the next
        // update.
        this.timer--;
        // With a frame 16 wide in lane 0, this fires from x 59 on.
        if (this.x >= Stage.laneThreshold[this.lane] - this.frameWidth / 2) {
            MainCanvas.playSound(2, 2, 1);
            Stage.showFailure();
        }
        this.step(this.speed);
    }

    public final void onWhacked() {
        this.active = false;
        MainCanvas.score += 100;
    }
}
