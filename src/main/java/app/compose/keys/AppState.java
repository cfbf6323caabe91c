/*
 * Holds a single k.t_2 instance, created once per AppState and never replaced.
 */
package app.compose.keys;

public final class AppState {
    public final k.t_2 store = new k.t_2();
}
