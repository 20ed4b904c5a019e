/*
 * Image button that darkens its image while pressed. It applies a gray multiply color filter on
 * each drawable-state change and clears the filter otherwise.
 */
package com.brilaria.IvyCosmetics4Android.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * 押している間は画像が暗くなるボタンです
 */
public class DarkenImageButton extends AppCompatImageButton {

    public DarkenImageButton(Context context) {
        super(context);
    }

    public DarkenImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            // Multiplying by gray scales every color channel down, so white becomes gray.
            setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        } else {
            clearColorFilter();
        }
    }
}
