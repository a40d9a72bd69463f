/*
 * Stand-in for libndk1, the app's native audio engine (the `native` methods of ObrelixActivity).
 * A plain wave-table mixer: setArrs keeps each note's table (one wave period) and its ratio
 * (output samples per period), setAddedNonAdded flags the sounding keys, and convertToShort steps
 * through the tables of the flagged keys, sums them, scales by setAmp and writes the interleaved
 * stereo 16-bit block, paced to the sample rate. Fades and bass/treble are only stored.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define KEYS 75
#define FN(name) Java_obrelix_music_gameg_real_harmoniumfree_ObrelixActivity_##name

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static double *tables[KEYS];
static int lengths[KEYS];
static double steps[KEYS];
static double phases[KEYS];
static jboolean sounding[KEYS];
static double amp = 1.0;
static double fadeIn, fadeOut;
static float bassTreble;
static volatile int started;
static int sampleRate = 44100;
static struct timespec next;

JNIEXPORT void JNICALL FN(setArrs)(JNIEnv *env, jobject obj, jint note, jdoubleArray table, jdouble ratio, jint position)
{
    int k = note - 12;
    int n = (*env)->GetArrayLength(env, table);
    if (k < 0 || k >= KEYS || n == 0 || ratio <= 0)
        return;
    double *copy = malloc(n * sizeof(double));
    (*env)->GetDoubleArrayRegion(env, table, 0, n, copy);
    pthread_mutex_lock(&lock);
    free(tables[k]);
    tables[k] = copy;
    lengths[k] = n;
    steps[k] = n / ratio;
    phases[k] = position % n;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(setAddedNonAdded)(JNIEnv *env, jobject obj, jbooleanArray display)
{
    int n = (*env)->GetArrayLength(env, display);
    pthread_mutex_lock(&lock);
    (*env)->GetBooleanArrayRegion(env, display, 0, n < KEYS ? n : KEYS, sounding);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(convertToShort)(JNIEnv *env, jobject obj, jshortArray out)
{
    int n = (*env)->GetArrayLength(env, out);
    jshort *s = (*env)->GetShortArrayElements(env, out, NULL);
    pthread_mutex_lock(&lock);
    for (int i = 0; i + 1 < n; i += 2)
    {
        double sum = 0;
        for (int k = 0; k < KEYS; k++)
            if (sounding[k] && tables[k])
            {
                sum += tables[k][(int) phases[k]];
                phases[k] += steps[k];
                while (phases[k] >= lengths[k])
                    phases[k] -= lengths[k];
            }
        double v = sum * amp * 8192.0;
        s[i] = s[i + 1] = (jshort) (v > 32767 ? 32767 : v < -32768 ? -32768 : v);
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseShortArrayElements(env, out, s, 0);

    /* a real engine blocks on the device: wait until this block's time has passed */
    struct timespec now;
    clock_gettime(CLOCK_MONOTONIC, &now);
    if (now.tv_sec > next.tv_sec || (now.tv_sec == next.tv_sec && now.tv_nsec > next.tv_nsec))
        next = now;
    next.tv_nsec += (long) (n / 2) * 1000000000L / sampleRate;
    next.tv_sec += next.tv_nsec / 1000000000L;
    next.tv_nsec %= 1000000000L;
    clock_nanosleep(CLOCK_MONOTONIC, TIMER_ABSTIME, &next, NULL);
}

JNIEXPORT jint JNICALL FN(checkErrors)(JNIEnv *env, jobject obj)
{
    return started;
}

JNIEXPORT void JNICALL FN(allocEngine)(JNIEnv *env, jobject obj)
{
    /* a new engine: no key of an earlier screen keeps sounding */
    pthread_mutex_lock(&lock);
    memset(sounding, 0, sizeof sounding);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL FN(initAllnStart)(JNIEnv *env, jobject obj, jint rate, jint audioBufferSize, jint bufferFrames,
        jint aiPlayCel, jboolean bPlayCel, jboolean bTrial, jintArray noteMap)
{
    sampleRate = rate;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(startEngine)(JNIEnv *env, jobject obj)
{
    started = 1;
}

JNIEXPORT void JNICALL FN(stopEngine)(JNIEnv *env, jobject obj)
{
    started = 0;
}

JNIEXPORT void JNICALL FN(setIncDec)(JNIEnv *env, jobject obj, jdouble in, jdouble out)
{
    fadeIn = in;
    fadeOut = out;
}

JNIEXPORT void JNICALL FN(setAmp)(JNIEnv *env, jobject obj, jdouble a)
{
    amp = a;
}

JNIEXPORT void JNICALL FN(setBassTreble)(JNIEnv *env, jobject obj, jfloat v)
{
    bassTreble = v;
}
