/*
 * Stand-in for the native quickcharge engine behind QcEventDispatch, which cannot be had here.
 * It is no renderer or game: each native method that the Java code calls writes one line to
 * stderr with its name and arguments and returns a plain value. Only the audio source is real
 * work: a range of a file read as raw 16-bit little-endian PCM.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

#define FN(name) Java_com_lanbefen_quickcharge_QcEventDispatch_##name
#define MAX_SOURCES 16

typedef struct
{
	int fd;
	jlong offset;
	jlong length;
	jlong position;
} Source;

static Source sources[MAX_SOURCES];
static jobject callbacks = NULL;

static void say(const char *format, ...)
{
	char line[512];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof(line), format, args);
	va_end(args);
	/* One write a line, so that lines from the music thread do not interleave. */
	fprintf(stderr, "qc: %s\n", line);
}

JNIEXPORT void JNICALL FN(qcInit)(JNIEnv *env, jobject self, jstring description)
{
	const char *text = (*env)->GetStringUTFChars(env, description, NULL);
	say("qcInit(%s)", text);
	(*env)->ReleaseStringUTFChars(env, description, text);
}

JNIEXPORT jstring JNICALL FN(qcOnMessage)(JNIEnv *env, jclass cls, jstring message)
{
	const char *text = (*env)->GetStringUTFChars(env, message, NULL);
	say("qcOnMessage(%s)", text);
	(*env)->ReleaseStringUTFChars(env, message, text);
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL FN(qcSetCallbacks)(JNIEnv *env, jclass cls, jobject object)
{
	say("qcSetCallbacks");
	if (callbacks != NULL)
	{
		(*env)->DeleteGlobalRef(env, callbacks);
	}
	callbacks = (*env)->NewGlobalRef(env, object);
	if (callbacks == NULL)
	{
		return;
	}
	jmethodID initDone = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, object), "initDone", "()V");
	(*env)->CallVoidMethod(env, callbacks, initDone);
}

JNIEXPORT void JNICALL FN(qcResize)(JNIEnv *env, jclass cls, jint width, jint height)
{
	say("qcResize(%d, %d)", width, height);
}

JNIEXPORT void JNICALL FN(qcRender)(JNIEnv *env, jclass cls)
{
	say("qcRender");
}

JNIEXPORT void JNICALL FN(qcPause)(JNIEnv *env, jclass cls, jboolean pause)
{
	say("qcPause(%s)", pause ? "true" : "false");
}

JNIEXPORT jboolean JNICALL FN(qcKeyDown)(JNIEnv *env, jclass cls, jint code, jint flags, jint meta)
{
	say("qcKeyDown(%d, %d, %d)", code, flags, meta);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(qcKeyUp)(JNIEnv *env, jclass cls, jint code, jint flags, jint meta)
{
	say("qcKeyUp(%d, %d, %d)", code, flags, meta);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(qcAcceleration)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z)
{
	say("qcAcceleration(%g, %g, %g)", x, y, z);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(qcTouchEvent)(JNIEnv *env, jclass cls, jint device, jlong time,
		jfloat x, jfloat y, jfloat pressure, jfloat size, jint action, jint edgeFlags)
{
	say("qcTouchEvent(%d, %lld, %g, %g, %g, %g, %d, %d)", device, (long long) time,
			x, y, pressure, size, action, edgeFlags);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(qcShutDown)(JNIEnv *env, jobject self)
{
	say("qcShutDown");
}

JNIEXPORT void JNICALL FN(qcSleep)(JNIEnv *env, jclass cls, jint milliseconds)
{
	say("qcSleep(%d)", milliseconds);
}

JNIEXPORT void JNICALL FN(qcSongEnded)(JNIEnv *env, jclass cls)
{
	say("qcSongEnded");
}

JNIEXPORT jint JNICALL FN(qcDecodeOpenDataSource)(JNIEnv *env, jclass cls, jobject descriptor,
		jlong offset, jlong length)
{
	jclass type = (*env)->GetObjectClass(env, descriptor);
	/* Android's FileDescriptor holds the number in "descriptor", the JDK's (under Robolectric) in "fd". */
	jfieldID field = (*env)->GetFieldID(env, type, "descriptor", "I");
	if (field == NULL)
	{
		(*env)->ExceptionClear(env);
		field = (*env)->GetFieldID(env, type, "fd", "I");
	}
	int fd = (*env)->GetIntField(env, descriptor, field);
	int handle = 0;
	/* The caller closes its descriptor right after, so the source keeps its own copy. */
	int copy = dup(fd);
	for (int i = 0; copy >= 0 && i < MAX_SOURCES; i++)
	{
		if (sources[i].fd == 0)
		{
			/* Stored plus one, so that 0 marks a free slot. */
			sources[i].fd = copy + 1;
			sources[i].offset = offset;
			sources[i].length = length;
			sources[i].position = 0;
			handle = i + 1;
			break;
		}
	}
	if (handle == 0 && copy >= 0)
	{
		close(copy);
	}
	say("qcDecodeOpenDataSource(%d, %lld, %lld) = %d", fd, (long long) offset,
			(long long) length, handle);
	return handle;
}

JNIEXPORT jint JNICALL FN(qcSpoolAudio)(JNIEnv *env, jclass cls, jint handle, jshortArray samples, jint size)
{
	if (handle < 1 || handle > MAX_SOURCES || sources[handle - 1].fd == 0)
	{
		return 0;
	}
	Source *source = &sources[handle - 1];
	unsigned char bytes[8192];
	jshort values[4096];
	jlong wanted = source->length - source->position;
	if (wanted > (jlong) size * 2)
	{
		wanted = (jlong) size * 2;
	}
	if (wanted > (jlong) sizeof(bytes))
	{
		wanted = sizeof(bytes);
	}
	ssize_t got = pread(source->fd - 1, bytes, (size_t) wanted, source->offset + source->position);
	if (got <= 0)
	{
		return 0;
	}
	jint count = (jint) (got / 2);
	for (jint i = 0; i < count; i++)
	{
		values[i] = (jshort) (bytes[2 * i] | (bytes[2 * i + 1] << 8));
	}
	source->position += (jlong) count * 2;
	(*env)->SetShortArrayRegion(env, samples, 0, count, values);
	say("qcSpoolAudio(%d, %d) = %d", handle, size, count);
	return count;
}

JNIEXPORT void JNICALL FN(qcReleaseAudio)(JNIEnv *env, jclass cls, jint handle)
{
	say("qcReleaseAudio(%d)", handle);
	if (handle >= 1 && handle <= MAX_SOURCES && sources[handle - 1].fd != 0)
	{
		close(sources[handle - 1].fd - 1);
		memset(&sources[handle - 1], 0, sizeof(Source));
	}
}
