/*
 * native-lib: the project's own library for FlutterEncPlugins. The key is hidden from readers and
 * is not recreated here (GUIDE.md, Native libraries): getKey answers no key.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_qw_dorbedor_plugin_FlutterEncPlugins_getKey(JNIEnv *env, jobject thiz) {
    return NULL;
}
