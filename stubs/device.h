/*
 * The device stand-in's shared part, included by hal_uartComm.c and hal_event.c: the folder
 * named by the Java system property device.dir (default target/device), where each write is
 * appended to a .out file and each read takes, once, what a run put into the .in file.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

/* Puts <device.dir>/name into out, creating the folder if missing. */
static void devpath(JNIEnv *env, const char *name, char *out, size_t n)
{
	char dir[512] = "target/device";
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring v = (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "device.dir"));
	if (v != NULL)
	{
		const char *s = (*env)->GetStringUTFChars(env, v, NULL);
		snprintf(dir, sizeof dir, "%s", s);
		(*env)->ReleaseStringUTFChars(env, v, s);
	}
	for (char *p = dir + 1; *p; p++)
	{
		if (*p == '/')
		{
			*p = 0;
			mkdir(dir, 0755);
			*p = '/';
		}
	}
	mkdir(dir, 0755);
	snprintf(out, n, "%s/%s", dir, name);
}

static jint devwrite(JNIEnv *env, const char *name, jbyteArray buf, jint len)
{
	char p[600];
	jsize n = (*env)->GetArrayLength(env, buf);
	if (len < n)
		n = len;
	devpath(env, name, p, sizeof p);
	FILE *f = fopen(p, "ab");
	if (f == NULL)
		return -1;
	jbyte *b = (*env)->GetByteArrayElements(env, buf, NULL);
	fwrite(b, 1, n, f);
	(*env)->ReleaseByteArrayElements(env, buf, b, JNI_ABORT);
	fclose(f);
	return n;
}

/* Hands out up to the array length from the .in file, then keeps only the rest of it. */
static jint devread(JNIEnv *env, const char *name, jbyteArray buf)
{
	char p[600];
	devpath(env, name, p, sizeof p);
	FILE *f = fopen(p, "rb");
	if (f == NULL)
		return 0;
	fseek(f, 0, SEEK_END);
	long size = ftell(f);
	rewind(f);
	if (size == 0)
	{
		/* a writer may have just created it: leave it for the bytes that follow */
		fclose(f);
		return 0;
	}
	char *data = malloc(size + 1);
	size = fread(data, 1, size, f);
	fclose(f);
	long n = (*env)->GetArrayLength(env, buf);
	if (size < n)
		n = size;
	(*env)->SetByteArrayRegion(env, buf, 0, n, (jbyte *) data);
	if (n == size)
		unlink(p);
	else if ((f = fopen(p, "wb")) != NULL)
	{
		fwrite(data + n, 1, size - n, f);
		fclose(f);
	}
	free(data);
	return n;
}
