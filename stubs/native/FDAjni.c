/*
 * Stand-in for the native gait library FDAjni that com.tw.pelratec.PelraTec loads. The real
 * library can't be had; this one computes the same three figures from the arrays it is given.
 *
 * Inputs (as MinuteTrainActivity builds them): one entry per sensor packet, the acceleration of
 * each axis in g (raw value / 8190) and the packet's step-flag byte.
 *
 * Sample rate: MinuteTrainActivity collects every packet of its 60-second countdown and hands
 * them all over, so the `length` samples span one minute: fs = length / 60 samples per second,
 * and `length` samples make one minute.
 *
 * A step is marked where the flag turns non-zero (a non-zero flag whose previous sample is zero,
 * or the first sample when it is non-zero); a flag held over several samples is one step.
 *
 * cal_step_num  = number of step marks.
 * cal_frequency = steps per minute from the mean step interval:
 *                 round(length * (steps - 1) / (last mark - first mark)) for 2 or more steps
 *                 (length samples = one minute); with fewer steps the count of the minute itself.
 * cal_velocity  = walked distance / 60 s in m/s. Each step runs from its mark to the next (the
 *                 last to the end of the data); its length follows Weinberg's estimate
 *                 L = K * (amax - amin)^(1/4), K = 0.41, with amax/amin the extremes of the
 *                 acceleration magnitude sqrt(x^2 + y^2 + z^2) * 9.80665 m/s^2 within the step.
 */
#include <jni.h>
#include <math.h>

#define GRAVITY 9.80665
#define WEINBERG_K 0.41

static int is_mark(const jint *flags, int i)
{
    return flags[i] != 0 && (i == 0 || flags[i - 1] == 0);
}

/* Counts the step marks among the first n flags and gives the indexes of the first and last. */
static int find_steps(const jint *flags, int n, int *first, int *last)
{
    int steps = 0;
    int i;
    for (i = 0; i < n; i++) {
        if (is_mark(flags, i)) {
            if (steps == 0) {
                *first = i;
            }
            *last = i;
            steps++;
        }
    }
    return steps;
}

/* The number of samples to read: length, but no more than any array holds. */
static int usable(JNIEnv *env, jint length, jarray a, jarray b, jarray c, jarray d)
{
    jarray arrays[4] = { a, b, c, d };
    int n = length < 0 ? 0 : length;
    int i;
    for (i = 0; i < 4; i++) {
        if (arrays[i] == NULL) {
            return 0;
        }
        if ((*env)->GetArrayLength(env, arrays[i]) < n) {
            n = (*env)->GetArrayLength(env, arrays[i]);
        }
    }
    return n;
}

static double magnitude(const jdouble *x, const jdouble *y, const jdouble *z, int i)
{
    return sqrt(x[i] * x[i] + y[i] * y[i] + z[i] * z[i]) * GRAVITY;
}

/* find_steps over the first n flags of the Java array; 0 when n is 0. */
static int count_steps(JNIEnv *env, jintArray flagArray, int n, int *first, int *last)
{
    jint *flags;
    int steps;
    if (n == 0) {
        return 0;
    }
    flags = (*env)->GetIntArrayElements(env, flagArray, NULL);
    steps = find_steps(flags, n, first, last);
    (*env)->ReleaseIntArrayElements(env, flagArray, flags, JNI_ABORT);
    return steps;
}

JNIEXPORT jint JNICALL Java_com_tw_pelratec_PelraTec_cal_1step_1num(JNIEnv *env, jclass cls,
        jint length, jintArray flagArray)
{
    int n = usable(env, length, flagArray, flagArray, flagArray, flagArray);
    int first = 0, last = 0;
    (void) cls;
    return count_steps(env, flagArray, n, &first, &last);
}

JNIEXPORT jint JNICALL Java_com_tw_pelratec_PelraTec_cal_1frequency(JNIEnv *env, jclass cls,
        jint length, jdoubleArray xArray, jdoubleArray yArray, jdoubleArray zArray,
        jintArray flagArray)
{
    int n = usable(env, length, xArray, yArray, zArray, flagArray);
    int first = 0, last = 0;
    int steps = count_steps(env, flagArray, n, &first, &last);
    (void) cls;
    if (steps < 2) {
        return steps;
    }
    return (jint) lround((double) n * (steps - 1) / (last - first));
}

JNIEXPORT jfloat JNICALL Java_com_tw_pelratec_PelraTec_cal_1velocity(JNIEnv *env, jclass cls,
        jint length, jdoubleArray xArray, jdoubleArray yArray, jdoubleArray zArray,
        jintArray flagArray)
{
    int n = usable(env, length, xArray, yArray, zArray, flagArray);
    jdouble *x, *y, *z;
    jint *flags;
    int i, inStep = 0;
    double amax = 0, amin = 0, distance = 0;
    (void) cls;
    if (n == 0) {
        return 0;
    }
    x = (*env)->GetDoubleArrayElements(env, xArray, NULL);
    y = (*env)->GetDoubleArrayElements(env, yArray, NULL);
    z = (*env)->GetDoubleArrayElements(env, zArray, NULL);
    flags = (*env)->GetIntArrayElements(env, flagArray, NULL);
    for (i = 0; i < n; i++) {
        double a = magnitude(x, y, z, i);
        if (is_mark(flags, i)) {
            /* A new mark closes the step before it. */
            if (inStep) {
                distance += WEINBERG_K * pow(amax - amin, 0.25);
            }
            inStep = 1;
            amax = a;
            amin = a;
        } else if (inStep) {
            if (a > amax) {
                amax = a;
            }
            if (a < amin) {
                amin = a;
            }
        }
    }
    if (inStep) {
        distance += WEINBERG_K * pow(amax - amin, 0.25);
    }
    (*env)->ReleaseIntArrayElements(env, flagArray, flags, JNI_ABORT);
    (*env)->ReleaseDoubleArrayElements(env, zArray, z, JNI_ABORT);
    (*env)->ReleaseDoubleArrayElements(env, yArray, y, JNI_ABORT);
    (*env)->ReleaseDoubleArrayElements(env, xArray, x, JNI_ABORT);
    /* n samples span 60 s (fs = n / 60). */
    return (jfloat) (distance / 60.0);
}
