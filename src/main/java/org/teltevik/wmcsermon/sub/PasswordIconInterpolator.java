/*
 * Maps animation progress to a damped oscillation that rises from 0 and swings around 1, giving a
 * bounce. Amplitude controls how slowly the swings fade, and frequency how fast they alternate.
 */
package org.teltevik.wmcsermon.sub;

import android.view.animation.Interpolator;

/**
 * 감쇠 진동(바운스) 효과를 주는 Interpolator
 */
public class PasswordIconInterpolator implements Interpolator {
    private double mAmplitude = 1;
    private double mFrequency = 10;

    public PasswordIconInterpolator() {
    }

    public PasswordIconInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    public void setAmplitude(double amplitude) {
        mAmplitude = amplitude;
    }

    public void setFrequency(double frequency) {
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float x) {
        // Computes 1 − e^(−x/amplitude)·cos(frequency·x). With the defaults, x=0 gives 0, and x=1
        // gives about 1 − 0.368·cos(10) ≈ 1.31.
        return (float) (-1 * Math.pow(Math.E, -x / (mAmplitude)) * Math.cos(mFrequency * x) + 1);
    }
}
