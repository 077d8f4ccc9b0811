package app.anim;

/** The object an animation frame is requested for. */
public final class AnimationRequest {
    public final Object target;

    public AnimationRequest(Object target) {
        this.target = target;
    }
}
