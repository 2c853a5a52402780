/*
 * Setters for colour, size and alpha write through to the wrapped ShapeDrawable, while x, y and
 * paint are only stored in fields. The size methods read the drawable's inner Shape, so they need
 * a drawable built with one.
 */
package com.normezo.watch.companion.ui.view;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * Wraps a ShapeDrawable together with its x/y coordinates, color, alpha and paint.
 */
public class ShapeHolder {
    private float x = 0;
    private float y = 0;
    private ShapeDrawable shape;
    private int color;
    /**
     * Kept as a fraction from 0 to 1; setAlpha converts it to the drawable's 0–255 scale.
     */
    private float alpha = 1f;
    private Paint paint;

    public ShapeHolder(ShapeDrawable s) {
        shape = s;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public ShapeDrawable getShape() {
        return shape;
    }

    public int getColor() {
        return color;
    }

    public void setX(float value) {
        x = value;
    }

    public void setY(float value) {
        y = value;
    }

    public void setShape(ShapeDrawable value) {
        shape = value;
    }

    public void setColor(int value) {
        // The colour goes to the drawable's own paint, separate from the paint field below.
        shape.getPaint().setColor(value);
        color = value;
    }

    public float getWidth() {
        return shape.getShape().getWidth();
    }

    public void setWidth(float width) {
        Shape shape = getShape().getShape();
        // Keeps the current height, so only the width changes.
        shape.resize(width, shape.getHeight());
    }

    public float getHeight() {
        return shape.getShape().getHeight();
    }

    public void setHeight(float height) {
        Shape shape = getShape().getShape();
        // Keeps the current width, so only the height changes.
        shape.resize(shape.getWidth(), height);
    }

    public void resizeShape(float width, float height) {
        Shape shape = getShape().getShape();
        shape.resize(width, height);
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint value) {
        paint = value;
    }

    public void setAlpha(float value) {
        alpha = value;
        // Rounds to the nearest alpha step: 0.5 becomes 127.5 + 0.5 = 128.
        shape.setAlpha((int) (alpha * 255f + .5f));
    }
}
