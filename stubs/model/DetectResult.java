// Stand-in for the face service's recognition result (model.DetectResult): the face found.
package model;

public class DetectResult {
    /** Who the service recognised. */
    public String faceId;
    /** How close the face matched, 0..1. */
    public float score;

    public DetectResult(String faceId, float score) {
        this.faceId = faceId;
        this.score = score;
    }
}
