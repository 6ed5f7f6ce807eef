/*
 * Stand-in for the native audio engine libAudioAPI.so and its note detector (model.tflite), which
 * are not here. It gives AudioAPI, NotesDetector and AudioPlayer the native methods they bind to,
 * each a plain stand-in: notes played go nowhere, the detector detects nothing (it never calls its
 * listener), the player plays nothing. What the engine only stores (api, microphone id) is kept.
 */
#include <jni.h>

#define AUDIO(name) Java_com_galmefen_piano_keyboard_audio_AudioAPI_##name
#define AUDIO_C(name) Java_com_galmefen_piano_keyboard_audio_AudioAPI_00024Companion_##name
#define DETECTOR(name) Java_com_galmefen_piano_keyboard_audio_NotesDetector_##name
#define PLAYER(name) Java_com_galmefen_piano_keyboard_audio_AudioPlayer_##name

static int api = 0;       /* AudioAPI.Api value */
static int mic_id = 0;    /* selected microphone */
static long next_handle = 1;

/* AudioAPI: the engine */
JNIEXPORT jlong JNICALL AUDIO(createNativeInstance)(JNIEnv *env, jobject self) { return next_handle++; }
JNIEXPORT jint JNICALL AUDIO(getApiInternal)(JNIEnv *env, jobject self) { return api; }
JNIEXPORT void JNICALL AUDIO(setApiInternal)(JNIEnv *env, jobject self, jint value) { api = value; }
JNIEXPORT void JNICALL AUDIO(setDetector)(JNIEnv *env, jobject self, jobject detector) {}
JNIEXPORT jboolean JNICALL AUDIO(isCamcorderInput)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT void JNICALL AUDIO(enableCamcorderPresetInternal)(JNIEnv *env, jobject self, jboolean enable) {}
JNIEXPORT void JNICALL AUDIO(createMidiPlayer)(JNIEnv *env, jobject self, jobject assets, jstring path) {}
JNIEXPORT void JNICALL AUDIO(start)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL AUDIO(restart)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL AUDIO(stop)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL AUDIO(onForeground)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL AUDIO(onBackground)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL AUDIO(noteOn)(JNIEnv *env, jobject self, jint note, jint velocity) {}
JNIEXPORT void JNICALL AUDIO(noteOff)(JNIEnv *env, jobject self, jint note) {}
JNIEXPORT jint JNICALL AUDIO(getMicId)(JNIEnv *env, jobject self) { return mic_id; }
JNIEXPORT void JNICALL AUDIO(setMicId)(JNIEnv *env, jobject self, jint id) { mic_id = id; }

/* AudioAPI's companion (static natives, bound under both the class and the Companion) */
JNIEXPORT jboolean JNICALL AUDIO(isAAudioSupported)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT void JNICALL AUDIO(init)(JNIEnv *env, jclass cls, jint sampleRate, jint framesPerBuffer, jboolean unprocessed) {}
JNIEXPORT void JNICALL AUDIO(setTempPath)(JNIEnv *env, jclass cls, jstring path) {}
JNIEXPORT jboolean JNICALL AUDIO_C(isAAudioSupported)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT void JNICALL AUDIO_C(init)(JNIEnv *env, jobject self, jint sampleRate, jint framesPerBuffer, jboolean unprocessed) {}
JNIEXPORT void JNICALL AUDIO_C(setTempPath)(JNIEnv *env, jobject self, jstring path) {}

/* NotesDetector: no model, so no notes are ever detected */
JNIEXPORT jlong JNICALL DETECTOR(createNativeInstance)(JNIEnv *env, jclass cls, jobject assets, jstring modelFile) { return next_handle++; }
JNIEXPORT void JNICALL DETECTOR(enable)(JNIEnv *env, jobject self, jboolean enabled) {}
JNIEXPORT void JNICALL DETECTOR(polyphonic)(JNIEnv *env, jobject self, jboolean polyphonic) {}
JNIEXPORT void JNICALL DETECTOR(setListener)(JNIEnv *env, jobject self, jobject listener) {}

/* AudioPlayer: opens nothing and stays stopped at 0 ms */
JNIEXPORT jlong JNICALL PLAYER(createNativeInstance)(JNIEnv *env, jobject self) { return next_handle++; }
JNIEXPORT void JNICALL PLAYER(open)(JNIEnv *env, jobject self, jstring path) {}
JNIEXPORT void JNICALL PLAYER(play)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL PLAYER(pause)(JNIEnv *env, jobject self) {}
JNIEXPORT jboolean JNICALL PLAYER(isPlaying)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jint JNICALL PLAYER(getPositionMs)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL PLAYER(getDurationMs)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT void JNICALL PLAYER(setListener)(JNIEnv *env, jobject self, jobject listener) {}
