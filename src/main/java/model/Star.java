package model;

/**
 * One star of StarsTwinkledView. Its size (0..4) sets the radius, the stroke and how fast it
 * drifts: bigger stars look nearer, so they move faster. Type 1 stars twinkle.
 */
public class Star {
    public float x;
    public float y;
    public int type;
    public float radius;
    public float strokeWidth;
    public float speed;

    public Star(int x, int y, int type, int size) {
        this.x = x;
        this.y = y;
        this.type = type;
        this.radius = 0.5f + size * 0.5f;
        this.strokeWidth = 1 + size;
        this.speed = 0.1f + size * 0.1f;
    }
}
