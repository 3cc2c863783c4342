/*
 * Three public constant arrays of int values, one holding a single value and two holding several;
 * each array is in ascending order, and the final modifier fixes only the array references, so any
 * code can still change their elements.
 */
package net.i2p.android.ext.floatingactionbutton;

public final class R$styleable {

    public static final int[] singleAttrs = {2130968935};

    public static final int[] fabStyleAttrs = {16842766, 2130968646, 2130968647, 2130968666, 2130968885, 2130968896, 2130968921,
            2130968922, 2130968928, 2130968929, 2130968930, 2130968932, 2130968936, 2130968937, 2130968938, 2130968992,
            2130969002, 2130969195, 2130969280, 2130969296, 2130969312, 2130969315, 2130969324, 2130969502};

    public static final int[] fabAttrs = {2130968923, 2130968924, 2130968925, 2130968926, 2130968927, 2130968931, 2130968933,
            2130968934};
}
