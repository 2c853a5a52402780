/*
 * Stand-in for the maker's health analysis library (libdataProcess), which DataAnalysis loads with
 * System.loadLibrary("dataProcess"). The real one is not to be had; this one does the analysis
 * that the app reads back: a day's night sleep (SleepInfo) and its stretches of activity
 * (StepsInfo) from the watch's per-minute records of three days.
 *
 * A record is 3 bytes a minute, as DaySportData keeps them: mode (Const.MODE_*, SLEEP_MODE_*),
 * intensity, steps; 0xff is no data. initData lays the day before, the day and the day after end
 * to end (window minute 1440 is the day's midnight).
 * Rules: the night's sleep is the longest run of light/deep minutes, awake minutes inside it
 * included, that starts between 20:00 the evening before and 20:00 of the day (so a night over
 * midnight belongs to the day it ends in); it may run on into the day after. Its stages are the
 * runs of one mode. An activity is a run of at least ACTIVE_MIN minutes with steps within the
 * day (cut at midnight); its mode follows the steps a minute, its calories weight and distance.
 * Heart rate, band type and the sleep variation parameters do not enter this analysis, and it
 * gives no sleep quality score.
 */
#include <jni.h>
#include <string.h>

#define MINUTES 1440
#define WINDOW (3 * MINUTES)
#define RECORD 3
#define NO_DATA 0xff
#define SLEEP_LIGHT 4
#define SLEEP_DEEP 5
#define SLEEP_AWAKE 7
#define NIGHT_FROM (MINUTES - 4 * 60)
#define ACTIVE_MIN 5
#define WALK_CADENCE 60
#define RUN_CADENCE 130
#define ACTIVE_MODE_ACTIVE 0
#define ACTIVE_MODE_WALK 1
#define ACTIVE_MODE_RUN 2

static unsigned char records[WINDOW][RECORD];
static jint height;
static jfloat weight;
static int sleepStart = -1, sleepStop = -1;
static int activeCount;
static int activeItems[MINUTES / ACTIVE_MIN][5]; /* start, stop, mode, steps, calories */

static void copyDay(JNIEnv *env, jbyteArray data, jint length, int day) {
    if (data != NULL) {
        jint n = length < MINUTES * RECORD ? length : MINUTES * RECORD;
        (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) records[day * MINUTES]);
    }
}

JNIEXPORT void JNICALL Java_com_normezo_watch_dataflow_model_health_process_DataAnalysis_initData(JNIEnv *env,
        jclass clazz, jobject person, jint epochTime, jbyteArray target, jint targetLength,
        jbyteArray yestoday, jint yestodayLength, jbyteArray today, jint todayLength) {
    jclass type = (*env)->GetObjectClass(env, person);
    height = (*env)->GetIntField(env, person, (*env)->GetFieldID(env, type, "height", "I"));
    weight = (*env)->GetFloatField(env, person, (*env)->GetFieldID(env, type, "weight", "F"));
    memset(records, NO_DATA, sizeof(records));
    copyDay(env, target, targetLength, 0);
    copyDay(env, yestoday, yestodayLength, 1);
    copyDay(env, today, todayLength, 2);
    sleepStart = sleepStop = -1;
    activeCount = 0;
}

static int isSleep(int i) {
    return records[i][0] == SLEEP_LIGHT || records[i][0] == SLEEP_DEEP;
}

static int steps(int i) {
    return records[i][2] == NO_DATA ? 0 : records[i][2];
}

JNIEXPORT void JNICALL Java_com_normezo_watch_dataflow_model_health_process_DataAnalysis_processData(JNIEnv *env,
        jclass clazz) {
    int i = 0;
    while (i < WINDOW) {
        if (!isSleep(i)) {
            i++;
            continue;
        }
        int start = i, stop = i;
        for (; i < WINDOW && (isSleep(i) || records[i][0] == SLEEP_AWAKE); i++) {
            if (isSleep(i)) {
                stop = i;
            }
        }
        if (start >= NIGHT_FROM && start < NIGHT_FROM + MINUTES
                && (sleepStart < 0 || stop - start > sleepStop - sleepStart)) {
            sleepStart = start;
            sleepStop = stop;
        }
    }
    for (i = MINUTES; i < 2 * MINUTES; ) {
        int start = i, sum = 0;
        for (; i < 2 * MINUTES && steps(i) > 0; i++) {
            sum += steps(i);
        }
        if (i - start >= ACTIVE_MIN) {
            int *item = activeItems[activeCount++];
            int cadence = sum / (i - start);
            item[0] = start - MINUTES;
            item[1] = i - MINUTES;
            item[2] = cadence >= RUN_CADENCE ? ACTIVE_MODE_RUN
                    : cadence >= WALK_CADENCE ? ACTIVE_MODE_WALK : ACTIVE_MODE_ACTIVE;
            item[3] = sum;
            /* stride 0.415 x height; about 0.5 kcal per kg and km walking, 1 running */
            item[4] = (int) (weight * sum * height * 0.415f / 100000 * (item[2] == ACTIVE_MODE_RUN ? 1.0f : 0.5f));
        }
        if (i == start) {
            i++;
        }
    }
}

static void add(JNIEnv *env, jobject owner, const char *listName, jobject item) {
    jobject list = (*env)->GetObjectField(env, owner,
            (*env)->GetFieldID(env, (*env)->GetObjectClass(env, owner), listName, "Ljava/util/ArrayList;"));
    jclass type = (*env)->GetObjectClass(env, list);
    (*env)->CallBooleanMethod(env, list, (*env)->GetMethodID(env, type, "add", "(Ljava/lang/Object;)Z"), item);
}

static jobject newItem(JNIEnv *env, const char *className, const char **fields, const int *values, int n) {
    jclass type = (*env)->FindClass(env, className);
    jobject item = (*env)->NewObject(env, type, (*env)->GetMethodID(env, type, "<init>", "()V"));
    for (int k = 0; k < n; k++) {
        (*env)->SetIntField(env, item, (*env)->GetFieldID(env, type, fields[k], "I"), values[k]);
    }
    return item;
}

JNIEXPORT void JNICALL Java_com_normezo_watch_dataflow_model_health_process_DataAnalysis_getData(JNIEnv *env,
        jclass clazz, jobject sleepInfo, jobject stepsInfo) {
    static const char *stageFields[] = {"start", "stop", "mode"};
    static const char *activeFields[] = {"start", "stop", "mode", "steps", "sportCalories"};
    if (sleepStart >= 0) {
        jclass type = (*env)->GetObjectClass(env, sleepInfo);
        (*env)->SetIntField(env, sleepInfo, (*env)->GetFieldID(env, type, "startIndex", "I"), sleepStart);
        (*env)->SetIntField(env, sleepInfo, (*env)->GetFieldID(env, type, "stopIndex", "I"), sleepStop);
        for (int i = sleepStart; i <= sleepStop; ) {
            int stage[3] = {i, i, records[i][0]};
            while (i <= sleepStop && records[i][0] == stage[2]) {
                stage[1] = i++;
            }
            add(env, sleepInfo, "stageSleep",
                    newItem(env, "com/normezo/watch/dataflow/model/health/process/StageSleep", stageFields, stage, 3));
        }
    }
    for (int k = 0; k < activeCount; k++) {
        add(env, stepsInfo, "activeList",
                newItem(env, "com/normezo/watch/dataflow/model/health/process/ActiveItem", activeFields, activeItems[k], 5));
    }
}

JNIEXPORT void JNICALL Java_com_normezo_watch_dataflow_model_health_process_DataAnalysis_destoryData(JNIEnv *env,
        jclass clazz) {
    sleepStart = sleepStop = -1;
    activeCount = 0;
}

JNIEXPORT jstring JNICALL Java_com_normezo_watch_dataflow_model_health_process_DataAnalysis_getVersion(JNIEnv *env,
        jclass clazz) {
    return (*env)->NewStringUTF(env, "stand-in 1");
}

JNIEXPORT void JNICALL Java_com_normezo_watch_dataflow_model_health_process_DataAnalysis_initHRData(JNIEnv *env,
        jclass clazz, jbyteArray target, jint targetLength, jbyteArray yestoday, jint yestodayLength) {
}

JNIEXPORT void JNICALL Java_com_normezo_watch_dataflow_model_health_process_DataAnalysis_setBandType(JNIEnv *env,
        jclass clazz, jint type) {
}

JNIEXPORT void JNICALL Java_com_normezo_watch_dataflow_model_health_process_DataAnalysis_setSleepVariationParameters(
        JNIEnv *env, jclass clazz, jdouble debrisWeight, jdouble percentileMethodAnchor, jint percentileMethod) {
}

JNIEXPORT void JNICALL Java_com_normezo_watch_dataflow_model_health_process_DataAnalysis_getSleepQualityScores(
        JNIEnv *env, jclass clazz, jobject sleepInfo) {
}
