/*
 * Callback through which the apps grid hands control back to the bubble service.
 */
package obneren.bubble;

/**
 * Told by CustomAppsOverlay when the apps grid closes, so the bubble can come back.
 */
public interface BubbleController {
    void onIconsClosed();
}
