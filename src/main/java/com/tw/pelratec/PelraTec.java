/*
 * Loads the native FDAjni library when the class is initialized and exposes three native
 * calculations over lengths, acceleration vectors and integer parameters.
 */
package com.tw.pelratec;

public class PelraTec {

    static {
        System.loadLibrary("FDAjni");
    }


    public static native float cal_velocity(int length,double[] mAccXVector,double[] mAccYVector,double[] mAccZVector,int[] FDAParamInt);
    public static native int cal_frequency(int length,double[] mAccXVector,double[] mAccYVector,double[] mAccZVector,int[] FDAParamInt);
    public static native int cal_step_num(int length,int[] FDAParamInt);
}
