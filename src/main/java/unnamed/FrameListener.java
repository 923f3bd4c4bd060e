/*
 * Adds a per-frame callback that takes the frame time in nanoseconds.
 */
package unnamed;

public interface FrameListener extends FrameTimeListener {
  void onFrame(long frameTimeNanos);
}
