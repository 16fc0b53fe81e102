/*
 * Holds a Camera2 and a SceneGraph set from outside; the corner getters forward to the scene
 * graph, so setState must come first.
 */
package unnamed;

public final class StateHolder
{
    protected Camera2 mode;
    protected SceneGraph state;
    
    public final void setMode(final Camera2 mode) {
        this.mode = mode;
    }
    
    public final void setState(final SceneGraph state) {
        this.state = state;
    }
    
    public final SceneGraph getState() {
        return this.state;
    }

    public final Vector3 getMinCorner() { return state.getMin(); }
    public final Vector3 getMaxCorner() { return state.getMax(); }
}
