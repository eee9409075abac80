/*
 * An Animation that builds a 3D camera matrix on every frame. The angle is interpolated between
 * the two degree values and the camera is moved along z by a share of depthZ. The result is then
 * shifted so the turn happens about (centerX, centerY) rather than the view's top-left corner.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its vertical axis through (centerX, centerY), from fromDeg to toDeg, pushed
 * back by depthZ; with reverse the depth grows over the run, else it shrinks.
 */
public class RotateRadiusAnimation extends Animation {
    private final float fromDeg;
    private final float toDeg;
    private final float centerX;
    private final float centerY;
    private final float depthZ;
    private final boolean reverse;
    private Camera camera;

    public RotateRadiusAnimation(float fromDeg, float toDeg, float centerX, float centerY, float depthZ, boolean reverse) {
        this.fromDeg = fromDeg;
        this.toDeg = toDeg;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depthZ = depthZ;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The Camera is created here, not in the constructor, so applyTransformation relies on the
        // framework calling initialize first.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = fromDeg + (toDeg - fromDeg) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        camera.save();
        // Without reverse, the z offset falls from depthZ to 0; with reverse, it rises from 0 to
        // depthZ. For depthZ 300 at interpolatedTime 0.5 either way gives 150, and a 0° to 90°
        // turn is at 45° there.
        camera.translate(0.0f, 0.0f, reverse ? depthZ * interpolatedTime : depthZ * (1.0f - interpolatedTime));
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        // restore undoes this frame's translate and rotate, so the next frame starts from an
        // unmoved camera.
        camera.restore();
        // Moving the pivot to the origin first and back afterwards makes the Y rotation turn about
        // the given centre.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
