/**
 * Moves one thrown ball along a lane and settles its outcome each tick. reset picks the direction.
 * A mirrored ball uses row 1 and speed 5, and it stuns the first marching creature it touches. An
 * unmirrored ball uses row 0 and speed 3, and it scores when it reaches the player. Either kind
 * that passes its lane limit without a hit switches to row 2 and reports a failure through
 * Stage.showFailure.
 */
public final class Ball extends Sprite {
    public int lane = 0;

    public Ball(int x, int y) {
        this.frameCount = 3;
        this.image = MainCanvas.beerImage;
        this.frameWidth = this.image.getWidth();
        this.hitWidth = this.frameWidth;
        // The image holds three frames stacked vertically, so each row is a third of its height.
        this.frameHeight = this.image.getHeight() / this.frameCount;
        this.hitHeight = this.frameHeight;
        this.setPosition(x, y);
    }

    public final void update() {
        if (!this.active) {
            return;
        }
        if (this.frameRow == 1) { // Thrown by the player (moving away)
            for (int i = 0; i < Stage.creatures.length; i++) {
                if (Stage.creatures[i].active && Stage.creatures[i].phase == 0 && Sprite.collides(this, Stage.creatures[i])) {
                    stunCreature(Stage.creatures[i]);
                    return;
                }
            }
            // The failure check comes after the creature scan, so a hit right at the lane end
            // still counts as a stun.
            if (this.x <= this.frameWidth) {
                this.frameRow = 2;
                Stage.showFailure();
                MainCanvas.playSound(2, 0, 1);
                return;
            }
        }
        if (this.frameRow == 0) { // Thrown by creature (moving towards player)
            if (Sprite.collides(this, Stage.player)) {
                MainCanvas.score += 50;
                this.active = false;
                return;
            }
            // Each lane has its own limit: a ball in lane 2 fails from x 79 on.
            if (this.x >= Stage.laneThreshold[this.lane]) {
                this.frameRow = 2;
                Stage.showFailure();
                MainCanvas.playSound(2, 0, 1);
                return;
            }
        }
        // A row 2 ball passes both checks and keeps stepping while it stays active.
        this.step(this.speed);
    }

    public final void reset(int x, int y, boolean mirrored, int lane) {
        this.lane = lane;
        this.mirrored = mirrored;
        if (this.mirrored) {
            this.frameRow = 1;
            this.speed = 5;
        } else {
            this.frameRow = 0;
            this.speed = 3;
        }
        this.active = true;
        this.frameCount = 3;
        this.image = MainCanvas.beerImage;
        this.frameWidth = this.image.getWidth();
        this.hitWidth = this.frameWidth;
        this.frameHeight = this.image.getHeight() / this.frameCount;
        this.hitHeight = this.frameHeight;
        this.setPosition(x, y);
    }

    public final void stunCreature(Creature creature) {
        MainCanvas.score += 50;
        creature.frameRow = 1;
        creature.phase = 1;
        creature.mirrored = true;
        creature.timer = 12;
        creature.speed = 3;
        this.active = false;
    }
}
