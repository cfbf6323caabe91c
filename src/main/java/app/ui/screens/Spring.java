/*
 * Damped spring whose position and velocity start at zero and move toward a target on each step.
 */
package app.ui.screens;

public final class Spring {
    public final int stiffness;
    public final int damping;
    public float position;
    public float velocity;

    public Spring(int stiffness, int damping) {
        super();
        this.stiffness = stiffness;
        this.damping = damping;
    }

    // One explicit Euler step towards the target; snaps to it once settled.
    public final void step(float target, float dt) {
        float previousVelocity = velocity;
        float previousPosition = position;
        // Acceleration is -stiffness * displacement - damping * velocity; velocity is updated
        // first and position then uses the new velocity, so these two assignments must stay in
        // this order.
        velocity = ((previousPosition - target) * (float) -stiffness - (float) damping * previousVelocity) * dt + previousVelocity;
        position = velocity * dt + previousPosition;
        if (Math.abs(position - target) < 0.0001F && Math.abs(velocity) < 0.001F) {
            position = target;
            velocity = 0.0F;
        }
    }
}
