/*
 * Exposes one drawable id as a static constant for code outside the practice package.
 */
package com.midador.codes;

import com.midador.practice.R;

/**
 * Drawables named by code outside the practice package.
 */
public final class DrawableIds {
    public static final int f_none = R.drawable.f_none;
}
