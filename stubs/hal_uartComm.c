/*
 * Device stand-in for the native library hal_uartComm, the serial link (RS232 motor board, or the
 * key board beside a 485 motor board) that com.lannera.machine.Uart.Uart232 loads.
 * Each write is appended to <device.dir>/uartComm.out; a read returns, once, what a run put into
 * <device.dir>/uartComm.in. device.dir is a Java system property, default target/device.
 * A key handed to sendKey is appended to <device.dir>/key.out as one byte. Every other call
 * succeeds.
 */
#include "device.h"

#define FN(name) JNICALL Java_com_lannera_machine_Uart_Uart232_##name

JNIEXPORT jint FN(uartComm_1OpenHandle)(JNIEnv *env, jobject o) { return 1; }
JNIEXPORT jint FN(uartComm_1CloseHandle)(JNIEnv *env, jobject o) { return 1; }
JNIEXPORT jint FN(uartComm_1writeBuf)(JNIEnv *env, jobject o, jbyteArray buf, jint len) { return devwrite(env, "uartComm.out", buf, len); }
JNIEXPORT jint FN(uartComm_1readBuf)(JNIEnv *env, jobject o, jbyteArray buf) { return devread(env, "uartComm.in", buf); }
JNIEXPORT jint FN(uartComm_1startTimer)(JNIEnv *env, jobject o, jint ms) { return 1; }
JNIEXPORT jint FN(uartComm_1stopTimer)(JNIEnv *env, jobject o) { return 1; }
JNIEXPORT jint FN(uartComm_1clickDog)(JNIEnv *env, jobject o, jint num) { return 1; }
JNIEXPORT jint FN(sendKey)(JNIEnv *env, jobject o, jint key)
{
	jbyte k = (jbyte) key;
	jbyteArray b = (*env)->NewByteArray(env, 1);
	(*env)->SetByteArrayRegion(env, b, 0, 1, &k);
	devwrite(env, "key.out", b, 1);
	return 1;
}
