/*
 * Stand-in for the engine's native side (libUE4.so), which is not part of this project. Each JNI
 * function receives one of the Java side's callbacks and prints its name and arguments on one line.
 */
#include <jni.h>
#include <stdio.h>

static void print_string(JNIEnv *env, jstring s)
{
	if (s == NULL) {
		printf("null");
		return;
	}
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	printf("%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
}

static void success(const char *cls, JNIEnv *env, jlong id, jstring path, jlong size)
{
	printf("%s.nativeOnBackgroundDownloadSuccess id=%lld path=", cls, (long long)id);
	print_string(env, path);
	printf(" size=%lld\n", (long long)size);
	fflush(stdout);
}

static void failed(const char *cls, jlong id)
{
	printf("%s.nativeOnBackgroundDownloadFailed id=%lld\n", cls, (long long)id);
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_evrivel_ue4_NBackgroundDownloader_nativeOnBackgroundDownloadSuccess(
		JNIEnv *env, jobject self, jlong id, jstring path, jlong size)
{
	success("NBackgroundDownloader", env, id, path, size);
}

JNIEXPORT void JNICALL Java_com_evrivel_ue4_NBackgroundDownloader_nativeOnBackgroundDownloadFailed(
		JNIEnv *env, jobject self, jlong id)
{
	failed("NBackgroundDownloader", id);
}

JNIEXPORT void JNICALL Java_com_evrivel_ue4_NBackgroundDownloaderV2_nativeOnInitNotification(
		JNIEnv *env, jobject self)
{
	printf("NBackgroundDownloaderV2.nativeOnInitNotification\n");
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_evrivel_ue4_NBackgroundDownloaderV2_nativeOnBackgroundDownloadSuccess(
		JNIEnv *env, jobject self, jlong id, jstring path, jlong size)
{
	success("NBackgroundDownloaderV2", env, id, path, size);
}

JNIEXPORT void JNICALL Java_com_evrivel_ue4_NBackgroundDownloaderV2_nativeOnBackgroundDownloadFailed(
		JNIEnv *env, jobject self, jlong id)
{
	failed("NBackgroundDownloaderV2", id);
}

JNIEXPORT void JNICALL Java_com_samsung_android_gamesdk_Display_update(
		JNIEnv *env, jclass cls, jlong handle, jint detectMask, jfloat currentRate, jfloatArray availableRates)
{
	printf("Display.update handle=%lld detectMask=%d currentRate=%g availableRates=", (long long)handle, detectMask, currentRate);
	if (availableRates == NULL) {
		printf("null");
	} else {
		jsize n = (*env)->GetArrayLength(env, availableRates);
		jfloat *rates = (*env)->GetFloatArrayElements(env, availableRates, NULL);
		printf("[");
		for (jsize i = 0; i < n; i++)
			printf(i ? ",%g" : "%g", rates[i]);
		printf("]");
		(*env)->ReleaseFloatArrayElements(env, availableRates, rates, JNI_ABORT);
	}
	printf("\n");
	fflush(stdout);
}
