/*
 * Native side of com.torlaria.mobile.AppConfig: each getter returns the value of one setting,
 * an environment variable of the process (see README), or "" when it is not set.
 */
#include <jni.h>
#include <stdlib.h>

static jstring setting(JNIEnv *env, const char *name) {
    const char *value = getenv(name);
    return (*env)->NewStringUTF(env, value ? value : "");
}

#define GETTER(method, name) \
    JNIEXPORT jstring JNICALL Java_com_torlaria_mobile_AppConfig_##method(JNIEnv *env, jclass cls) { \
        return setting(env, name); \
    }

GETTER(getApiServerUrl, "TORLARIA_API_URL")
GETTER(getApiServerAlternative, "TORLARIA_API_URL_ALTERNATIVE")
GETTER(getApiKey, "TORLARIA_API_KEY")
GETTER(getIvKey, "TORLARIA_CRYPTO_KEY")
GETTER(getYoutubeApiKey, "TORLARIA_YOUTUBE_KEY")
GETTER(getTelegramUrl, "TORLARIA_TELEGRAM_URL")
GETTER(getNinjaKey, "TORLARIA_NINJA_KEY")
GETTER(getNetSocksKey, "TORLARIA_NETSOCKS_KEY")
GETTER(getAppodealKey, "TORLARIA_APPODEAL_KEY")
GETTER(getCrispKey, "TORLARIA_CRISP_KEY")
