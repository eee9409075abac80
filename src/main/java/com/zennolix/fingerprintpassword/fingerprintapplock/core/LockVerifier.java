/*
 * Checks pattern or PIN input against stored values. It registers as listener on whichever view it
 * is given, hashes the completed entry with HashUtil.md5, and compares the result with the stored
 * pattern or PIN value from PreferencesUtil. It reports the boolean to its VerifyListener, then
 * clears the view for the next attempt, the pattern at once and the PIN after a short delay.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.core;

import android.content.Context;

import com.zennolix.fingerprintpassword.fingerprintapplock.util.HashUtil;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.LockPatternView;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.LockPinView;

import java.util.List;

public class LockVerifier implements LockPatternView.OnPatternListener,
        LockPinView.OnPinListener {
    public interface VerifyListener {
        void onVerifyResult(boolean succeed);
    }

    private Context context;
    private LockPinView pinView;
    private LockPatternView patternView;
    private VerifyListener callback;

    public LockVerifier(Context context, VerifyListener callback) {
        this.context = context;
        this.callback = callback;
    }

    public void setPatternView(LockPatternView patternView) {
        // A null view is ignored, and any view set earlier stays bound.
        if (patternView != null) {
            this.patternView = patternView;
            this.patternView.setOnPatternListener(this);
        }
    }

    public void setPinView(LockPinView pinView) {
        if (pinView != null) {
            this.pinView = pinView;
            this.pinView.setOnPinListener(this);
        }
    }

    /**
     * Intermediate pattern events are not used; only a completed pattern triggers a check.
     */
    @Override
    public void onPatternStarted(List<LockPatternView.PatternCell> pattern) {

    }

    @Override
    public void onPatternCleared() {

    }

    @Override
    public void onPatternStopped() {

    }

    @Override
    public void onPatternAborted() {

    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.PatternCell> pattern) {

    }

    @Override
    public void onPatternCellRemoved() {

    }

    @Override
    public void onPatternComplete(List<LockPatternView.PatternCell> pattern) {
        String hash = HashUtil.md5(LockPatternView.patternToString(pattern));
        if (callback != null) {
            // equals is called on the fresh hash, so an unset or null stored value gives false
            // instead of throwing.
            callback.onVerifyResult(hash.equals(PreferencesUtil.getPatternPassword(context)));
        }
        // The pattern is cleared after the callback, so the listener reacts before the drawn
        // pattern disappears.
        patternView.clearPattern();
    }

    @Override
    public void onPinCleared() {

    }

    @Override
    public void onPinEntered(String pin) {
        String hash = HashUtil.md5(pin);
        if (callback != null) {
            callback.onVerifyResult(hash.equals(PreferencesUtil.getPinPassword(context)));
        }
        // The 120 ms delay keeps the entered PIN on screen briefly before the reset, which runs on
        // the view's thread.
        pinView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pinView.reset();
            }
        }, 120);
    }
}
