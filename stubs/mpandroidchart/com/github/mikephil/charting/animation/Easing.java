// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): a plain stand-in of the renderer.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption { EaseInBack }
}
