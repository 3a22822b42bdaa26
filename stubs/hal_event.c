/*
 * Device stand-in for the native library hal_event, the RS-485 link to the motor board that
 * com.lannera.machine.Uart.Uart485 loads.
 * Each write is appended to <device.dir>/event.out; a read returns, once, what a run put into
 * <device.dir>/event.in. device.dir is a Java system property, default target/device.
 * The safety key counts as present unless <device.dir>/safety-open exists; getMachineInfo answers
 * the speed and slope last given to updateMachineInfo. A key handed to sendKey is appended to
 * <device.dir>/key.out as one byte. Every other call succeeds.
 */
#include "device.h"

static int speed, slope;

#define FN(name) JNICALL Java_com_lannera_machine_Uart_Uart485_##name

JNIEXPORT jint FN(OpenHandle)(JNIEnv *env, jobject o) { return 1; }
JNIEXPORT jint FN(CloseHandle)(JNIEnv *env, jobject o) { return 1; }
JNIEXPORT jint FN(writeBuf)(JNIEnv *env, jobject o, jbyteArray buf, jint len) { return devwrite(env, "event.out", buf, len); }
JNIEXPORT jint FN(readBuf)(JNIEnv *env, jobject o, jbyteArray buf) { return devread(env, "event.in", buf); }

/* 13 u16 BE values; the 11th is the speed, the 12th the slope. */
JNIEXPORT jint FN(updateMachineInfo)(JNIEnv *env, jobject o, jbyteArray data)
{
	jbyte b[24];
	if ((*env)->GetArrayLength(env, data) < 24)
		return 1;
	(*env)->GetByteArrayRegion(env, data, 0, 24, b);
	speed = ((b[20] & 0xff) << 8) | (b[21] & 0xff);
	slope = ((b[22] & 0xff) << 8) | (b[23] & 0xff);
	return 1;
}

/* Speed, slope as u16 BE. */
JNIEXPORT jint FN(getMachineInfo)(JNIEnv *env, jobject o, jbyteArray data)
{
	jbyte b[4] = { speed >> 8, speed, slope >> 8, slope };
	if ((*env)->GetArrayLength(env, data) >= 4)
		(*env)->SetByteArrayRegion(env, data, 0, 4, b);
	return 1;
}

JNIEXPORT jint FN(getVersion)(JNIEnv *env, jobject o, jbyteArray ver)
{
	const char *s = "device stand-in 1.0";
	jsize n = (*env)->GetArrayLength(env, ver);
	if ((jsize) strlen(s) < n)
		n = strlen(s);
	(*env)->SetByteArrayRegion(env, ver, 0, n, (const jbyte *) s);
	return 1;
}

JNIEXPORT jint FN(getSafeKeyStatus)(JNIEnv *env, jobject o)
{
	char p[600];
	devpath(env, "safety-open", p, sizeof p);
	return access(p, F_OK) == 0 ? 0 : 1;
}

JNIEXPORT jint FN(updateInfo)(JNIEnv *env, jobject o, jbyteArray data, jint type) { return 1; }
JNIEXPORT jint FN(setTouchSound)(JNIEnv *env, jobject o) { return 1; }
JNIEXPORT jint FN(setBackGround)(JNIEnv *env, jobject o, jint mode) { return 1; }
JNIEXPORT jint FN(sendKey)(JNIEnv *env, jobject o, jint key)
{
	jbyte k = (jbyte) key;
	jbyteArray b = (*env)->NewByteArray(env, 1);
	(*env)->SetByteArrayRegion(env, b, 0, 1, &k);
	devwrite(env, "key.out", b, 1);
	return 1;
}
JNIEXPORT jint FN(setBandRate)(JNIEnv *env, jobject o, jint rate) { return 1; }
