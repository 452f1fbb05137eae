/*
 * Callback that reports when a drop-down animation has finished.
 */
package com.beltavia.leap2.animation;

public interface OnAnimDropDownEventListener {
    public void animationComplete(boolean showHide, String mode, boolean error, String addlText, String addlText2);
}
