/* Stand-in for the game's native library libgame.so (the cocos2d-x game code): it shows what the
   game received by printing through Java's System.out (printf output would be lost under surefire). */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *text) {
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, sys,
		(*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, text));
}

static const char *chars(JNIEnv *env, jstring s) {
	return s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
}

static void release(JNIEnv *env, jstring s, const char *c) {
	if (s) (*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_qdhssg_game_nativeLoginRet(JNIEnv *env, jclass cls,
		jstring uid, jstring code, jstring sign, jstring timestamp) {
	const char *u = chars(env, uid), *c = chars(env, code), *s = chars(env, sign), *t = chars(env, timestamp);
	char buf[4096];
	snprintf(buf, sizeof buf, "nativeLoginRet uid=%s code=%s sign=%s timestamp=%s", u, c, s, t);
	release(env, uid, u); release(env, code, c); release(env, sign, s); release(env, timestamp, t);
	say(env, buf);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_qdhssg_game_nativeLogoutRet(JNIEnv *env, jclass cls) {
	say(env, "nativeLogoutRet");
}
