/*
 * Rotates a view about the Y axis from fromDegrees to toDegrees while moving it along Z, using an
 * android.graphics.Camera to build the 3D matrix for each frame. The pivot is the centre of the
 * Activity's display, re-read every frame; the centerX and centerY passed in are only stored and
 * logged. reverse decides whether the Z offset grows from 0 to depth or shrinks from depth to 0.
 */
package com.solretix.android.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation {

    private float fromDegrees;  
    private float toDegrees;  
    private float depth;  
    private Camera camera;  
    private float centerX;  
    private float centerY; 
    private Activity activity;
    private DisplayMetrics displayMetrics=null;
    private boolean reverse=false;
	 
    /** 
    * 
    * @param fromDegrees 
    *            旋转的开始角度 
    * @param toDegrees 
    *            旋转的结束角度 
    * @param centerX 
    *            X中心点（仅用于日志，旋转以屏幕中心为准） 
    * @param centerY 
    *            Y中心点（仅用于日志，旋转以屏幕中心为准） 
    * @param depth 
    *            Z轴方向的最大平移距离 
    * @param context 
    *            所在的Activity 
    * @param reverse 
    *            true表示Z轴平移随时间增加，false表示随时间减小 
    */
    public Rotate3dAnimation(float fromDegrees, float toDegrees,  
    float centerX, float centerY, float depth,Context context, boolean reverse) {
	    this.reverse=reverse;
	    this.fromDegrees = fromDegrees;  
	    this.toDegrees = toDegrees;  
	    this.centerX = centerX;  
	    this.centerY = centerY;  
	    this.depth = depth;
	    // The cast throws ClassCastException unless context is an Activity.
	    this.activity=(Activity) context;
	    Logger.e("devtag","mCenterX = "+this.centerX +" , mCenterY = "+this.centerY);
	    displayMetrics=new DisplayMetrics();
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
	   int parentHeight) {
	   super.initialize(width, height, parentWidth, parentHeight);
	   // camera is created here, so applyTransformation relies on initialize having run first.
	   camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
	   // The display metrics are refetched on every frame, so the pivot follows size or
	   // orientation changes.
	   activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	   // A shift right by one halves the value: 1080 pixels wide gives a pivot x of 540.
	   float centerX = displayMetrics.widthPixels >> 1;
	   float centerY = displayMetrics.heightPixels >> 1;
	   float depth = this.depth;
	   
	   
	   final float fromDegrees = this.fromDegrees;  
	   // Linear interpolation between the two angles: from 0 to 90 at time 0.5 gives 45 degrees.
	   float degrees = fromDegrees + (toDegrees - fromDegrees)  
			     * interpolatedTime;  
	
	   final Camera camera = this.camera;  
	   final Matrix matrix = t.getMatrix();  
	
	   camera.save();
	   if (reverse) {
		   // With depth 300 at time 0.25, reverse gives a Z offset of 75; otherwise the offset is
		   // 300 * 0.75 = 225.
		   camera.translate(0.0f, 0.0f, depth * interpolatedTime);
	   } else {
		   camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
	   }
	   camera.rotateY(degrees);  
	   camera.getMatrix(matrix);  
	   // save and restore leave the camera untouched for the next frame.
	   camera.restore();  
	
	   // Shifting by minus the centre first and back afterwards makes the rotation pivot on the
	   // screen centre instead of the view's origin.
	   matrix.preTranslate(-centerX, -centerY);  
	   matrix.postTranslate(centerX, centerY);  
    }
}
