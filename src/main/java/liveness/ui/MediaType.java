/*
 * Names the two media kinds the code can tell apart: image and video.
 */
package liveness.ui;

public enum MediaType {
    IMAGE,
    VIDEO;
}
