/*
 * Button that drops to half opacity while pressed and returns to full opacity in any other
 * drawable state.
 */
package com.brilaria.IvyCosmetics4Android.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * 押している間は明るく(半透明に)なるボタンです
 */
public class LightenButton extends AppCompatButton {

    public LightenButton(Context context) {
        super(context);
    }

    public LightenButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs after every state change, so alpha is reset as soon as the press ends.
        setAlpha(isPressed() ? 0.5f : 1.0f);
    }
}
