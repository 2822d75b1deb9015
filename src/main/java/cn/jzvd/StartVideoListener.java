/*
 * Declares a callback for starting video playback.
 */
package cn.jzvd;

public interface StartVideoListener {
    public void startVideo();
}
