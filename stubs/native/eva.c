/*
 * Stand-in for the EVA engine (a native renderer, not rebuilt): the native methods of
 * com.lorvinia.pulse.eva. Handles are real objects. A model opens from a readable file and knows
 * the width, height and file assets ("id", "u", "p") of its JSON; updates are kept on their model
 * and shown by debugDump (through android.util.Log); players and producers start from an open
 * director. Nothing is rendered or encoded.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>

enum { MODEL = 1, EDITOR, DIRECTOR, PLAYER, PRODUCER };
enum { IMAGE = 1, VIDEO, AUDIO };

typedef struct Update {
    const char *kind;
    char *id, *value;
    double weight;
    struct Update *next;
} Update;

typedef struct Obj {
    int kind, refs;
    char *path, *json, *dest;       /* model: file and content; producer: destination */
    Update *updates;                /* model only */
    struct Obj *model, *owner, *player, *producer, *next;
} Obj;

static Obj *live;
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
#define LOCK pthread_mutex_lock(&mu)
#define UNLOCK pthread_mutex_unlock(&mu)
#define FN(cls, name) JNIEXPORT JNICALL Java_com_lorvinia_pulse_eva_##cls##_##name
#define ITEM "com/lorvinia/pulse/eva/EvaModel$"

static Obj *find(jlong h, int kind) {
    for (Obj *o = live; o; o = o->next)
        if ((jlong) (intptr_t) o == h && o->kind == kind)
            return o;
    return NULL;
}

static Obj *make(int kind, Obj *model) {
    Obj *o = calloc(1, sizeof(Obj));
    o->kind = kind;
    o->refs = 1;
    o->model = model;
    if (model)
        model->refs++;
    o->next = live;
    live = o;
    return o;
}

static void unlink_obj(Obj *o) {
    for (Obj **p = &live; *p; p = &(*p)->next)
        if (*p == o) {
            *p = o->next;
            return;
        }
}

static void unref_model(Obj *m) {
    if (!m || --m->refs > 0)
        return;
    for (Update *u = m->updates, *n; u; u = n) {
        n = u->next;
        free(u->id);
        free(u->value);
        free(u);
    }
    unlink_obj(m);
    free(m->path);
    free(m->json);
    free(m);
}

/* Editors, directors, players and producers; a director takes its player and producer along. */
static void destroy(Obj *o) {
    if (!o)
        return;
    if (o->owner && o->owner->player == o)
        o->owner->player = NULL;
    if (o->owner && o->owner->producer == o)
        o->owner->producer = NULL;
    destroy(o->player);
    destroy(o->producer);
    unref_model(o->model);
    unlink_obj(o);
    free(o->dest);
    free(o);
}

static jlong get_handle(JNIEnv *env, jobject obj) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "nativeHandle", "J");
    return (*env)->GetLongField(env, obj, f);
}

static void set_handle(JNIEnv *env, jobject obj, Obj *o) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "nativeHandle", "J");
    (*env)->SetLongField(env, obj, f, (jlong) (intptr_t) o);
}

static int readable(const char *path) {
    struct stat st;
    FILE *f;
    if (!path || stat(path, &st) != 0 || !S_ISREG(st.st_mode) || !(f = fopen(path, "rb")))
        return 0;
    fclose(f);
    return 1;
}

static char *read_file(const char *path) {
    if (!readable(path))
        return NULL;
    FILE *f = fopen(path, "rb");
    fseek(f, 0, SEEK_END);
    long n = ftell(f);
    rewind(f);
    char *buf = malloc(n + 1);
    buf[fread(buf, 1, n, f)] = 0;
    fclose(f);
    return buf;
}

/* Points at the value of "key" within [s, end), past the opening quote of a string. */
static const char *json_val(const char *s, const char *end, const char *key) {
    char k[16];
    snprintf(k, sizeof k, "\"%s\"", key);
    for (const char *p = strstr(s, k); p && p < end; p = strstr(p + 1, k)) {
        const char *v = p + strlen(k);
        while (*v == ' ' || *v == '\n' || *v == '\r' || *v == '\t')
            v++;
        if (*v != ':')
            continue;
        for (v++; *v == ' ' || *v == '\n' || *v == '\r' || *v == '\t'; v++);
        return *v == '"' ? v + 1 : v;
    }
    return NULL;
}

static int json_int(const char *json, const char *key) {
    const char *v = json ? json_val(json, json + strlen(json), key) : NULL;
    return v ? atoi(v) : 0;
}

static int str_len(const char *v) {
    const char *q = strchr(v, '"');
    return q ? (int) (q - v) : 0;
}

static int asset_kind(const char *name, int len) {
    static const char *video[] = {".mp4", ".mov"}, *audio[] = {".mp3", ".m4a", ".aac", ".wav"};
    for (int i = 0; i < 2; i++)
        if (len > 4 && !strncasecmp(name + len - 4, video[i], 4))
            return VIDEO;
    for (int i = 0; i < 4; i++)
        if (len > 4 && !strncasecmp(name + len - 4, audio[i], 4))
            return AUDIO;
    return IMAGE;
}

static jobject new_string(JNIEnv *env, const char *s, int len) {
    char *c = strndup(s, len);
    jstring js = (*env)->NewStringUTF(env, c);
    free(c);
    return js;
}

/*
 * The model's file assets of one kind: each object with a "p" (not an embedded "data:" one) and an
 * "id"; resPath is the model's directory + "u" + "p". Text and mask lists have no kind: empty.
 */
static jobjectArray list(JNIEnv *env, jlong h, const char *cls, int kind) {
    jclass c = (*env)->FindClass(env, cls);
    jmethodID init = (*env)->GetMethodID(env, c, "<init>", "()V");
    jfieldID fid = kind ? (*env)->GetFieldID(env, c, "id", "Ljava/lang/String;") : NULL;
    jfieldID fres = kind ? (*env)->GetFieldID(env, c, "resPath", "Ljava/lang/String;") : NULL;
    jfieldID fvid = kind == VIDEO ? (*env)->GetFieldID(env, c, "isVideo", "Z") : NULL;
    jobject items[256];
    int n = 0;
    LOCK;
    Obj *m = find(h, MODEL);
    const char *json = m && kind ? m->json : NULL, *json_end = json ? json + strlen(json) : NULL;
    for (const char *p = json ? json_val(json, json_end, "p") : NULL; p && n < 256;
         p = json_val(p, json_end, "p")) {
        const char *start = p, *end = strchr(p, '}');
        while (start > json && *start != '{')
            start--;
        const char *id = json_val(start, end, "id"), *u = json_val(start, end, "u");
        int plen = p[-1] == '"' ? str_len(p) : 0;
        if (!end || !id || !plen || !strncmp(p, "data:", 5) || asset_kind(p, plen) != kind)
            continue;
        const char *slash = strrchr(m->path, '/');
        int dlen = slash ? (int) (slash - m->path) + 1 : 0, ulen = u ? str_len(u) : 0;
        char *res = malloc(dlen + ulen + plen + 1);
        sprintf(res, "%.*s%.*s%.*s", dlen, m->path, ulen, u ? u : "", plen, p);
        jobject item = (*env)->NewObject(env, c, init);
        (*env)->SetObjectField(env, item, fid, new_string(env, id, str_len(id)));
        (*env)->SetObjectField(env, item, fres, (*env)->NewStringUTF(env, res));
        if (fvid)
            (*env)->SetBooleanField(env, item, fvid, JNI_TRUE);
        free(res);
        items[n++] = item;
    }
    UNLOCK;
    jobjectArray arr = (*env)->NewObjectArray(env, n, c, NULL);
    for (int i = 0; i < n; i++)
        (*env)->SetObjectArrayElement(env, arr, i, items[i]);
    return arr;
}

static void keep(Obj *m, const char *kind, const char *id, const char *value, double weight) {
    Update **p = &m->updates;
    for (; *p; p = &(*p)->next)
        if (!strcmp((*p)->kind, kind) && !strcmp((*p)->id, id))
            break;
    if (!*p) {
        *p = calloc(1, sizeof(Update));
        (*p)->kind = kind;
        (*p)->id = strdup(id);
    }
    free((*p)->value);
    (*p)->value = value ? strdup(value) : NULL;
    (*p)->weight = weight;
}

/* An update of the model behind handle h (of the given kind); a media update needs a readable file. */
static jboolean update(JNIEnv *env, jlong h, int objKind, const char *kind, jstring jid,
                       jstring jval, double weight) {
    if (!jid || (!jval && kind[0] != 'm'))
        return JNI_FALSE;
    const char *id = (*env)->GetStringUTFChars(env, jid, NULL);
    const char *val = jval ? (*env)->GetStringUTFChars(env, jval, NULL) : NULL;
    LOCK;
    Obj *o = find(h, objKind);
    jboolean ok = o && o->model && (kind[0] == 't' || kind[0] == 'm' || readable(val));
    if (ok)
        keep(o->model, kind, id, val, weight);
    UNLOCK;
    (*env)->ReleaseStringUTFChars(env, jid, id);
    if (val)
        (*env)->ReleaseStringUTFChars(env, jval, val);
    return ok;
}

static double config_weight(JNIEnv *env, jobject config) {
    if (!config)
        return 0.5;
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, config), "audioMixWeight", "F");
    return (*env)->GetFloatField(env, config, f);
}

/* Opens obj (an EvaDirector or EvaPlayer) or an EvaProducer on the model Java object. */
static jboolean open_on(JNIEnv *env, jobject obj, jobject jmodel, int kind, jstring dest) {
    if (!jmodel || (kind == PRODUCER && (!dest || !(*env)->GetStringUTFLength(env, dest))))
        return JNI_FALSE;
    jlong mh = get_handle(env, jmodel);
    LOCK;
    Obj *m = find(mh, MODEL), *o = NULL;
    if (m) {
        destroy(find(get_handle(env, obj), kind));
        o = make(kind, m);
        if (dest) {
            const char *d = (*env)->GetStringUTFChars(env, dest, NULL);
            o->dest = strdup(d);
            (*env)->ReleaseStringUTFChars(env, dest, d);
        }
        set_handle(env, obj, o);
    }
    UNLOCK;
    return m != NULL;
}

/* EvaModel */

jboolean FN(EvaModel, nativeCreate)(JNIEnv *env, jobject thiz, jstring path) {
    if (!path)
        return JNI_FALSE;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    char *json = read_file(p);
    if (json) {
        LOCK;
        unref_model(find(get_handle(env, thiz), MODEL));
        Obj *m = make(MODEL, NULL);
        m->path = strdup(p);
        m->json = json;
        set_handle(env, thiz, m);
        UNLOCK;
    }
    (*env)->ReleaseStringUTFChars(env, path, p);
    return json != NULL;
}

void FN(EvaModel, nativeDebugDump)(JNIEnv *env, jobject thiz, jlong h) {
    char *text = NULL;
    size_t len = 0;
    FILE *out = open_memstream(&text, &len);
    LOCK;
    Obj *m = find(h, MODEL);
    if (m) {
        fprintf(out, "model %s %dx%d", m->path, json_int(m->json, "w"), json_int(m->json, "h"));
        for (Update *u = m->updates; u; u = u->next)
            fprintf(out, strcmp(u->kind, "text") ? "\nupdate %s %s%s%s, weight %.2f" : "\nupdate %s %s%s%s",
                    u->kind, u->id, u->value ? " = " : "", u->value ? u->value : "", u->weight);
    } else {
        fprintf(out, "no model");
    }
    UNLOCK;
    fclose(out);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "EvaEngine"),
                                (*env)->NewStringUTF(env, text));
    free(text);
}

void FN(EvaModel, nativeRelease)(JNIEnv *env, jobject thiz, jlong h) {
    LOCK;
    unref_model(find(h, MODEL));
    UNLOCK;
}

static jint model_int(jlong h, const char *key) {
    LOCK;
    Obj *m = find(h, MODEL);
    jint v = m ? json_int(m->json, key) : 0;
    UNLOCK;
    return v;
}

jint FN(EvaModel, nativeGetHeight)(JNIEnv *env, jobject thiz, jlong h) {
    return model_int(h, "h");
}

jint FN(EvaModel, nativeGetWidth)(JNIEnv *env, jobject thiz, jlong h) {
    return model_int(h, "w");
}

jobjectArray FN(EvaModel, nativeListReplaceableAudioAssets)(JNIEnv *env, jobject thiz, jlong h) {
    return list(env, h, ITEM "AudioReplaceItem", AUDIO);
}

jobjectArray FN(EvaModel, nativeListReplaceableImageAssets)(JNIEnv *env, jobject thiz, jlong h) {
    return list(env, h, ITEM "VideoReplaceItem", IMAGE);
}

jobjectArray FN(EvaModel, nativeListReplaceableTextAssets)(JNIEnv *env, jobject thiz, jlong h) {
    return list(env, h, ITEM "TextReplaceItem", 0);
}

jobjectArray FN(EvaModel, nativeListReplaceableMaskAssets)(JNIEnv *env, jobject thiz, jlong h) {
    return list(env, h, ITEM "MaskReplaceItem", 0);
}

jobjectArray FN(EvaModel, nativeListReplaceableVideoAssets)(JNIEnv *env, jobject thiz, jlong h) {
    return list(env, h, ITEM "VideoReplaceItem", VIDEO);
}

/* EvaModelEditor */

jboolean FN(EvaModelEditor, nativeCreate)(JNIEnv *env, jobject thiz, jlong mh) {
    LOCK;
    Obj *m = find(mh, MODEL);
    if (m) {
        destroy(find(get_handle(env, thiz), EDITOR));
        set_handle(env, thiz, make(EDITOR, m));
    }
    UNLOCK;
    return m != NULL;
}

void FN(EvaModelEditor, nativeRelease)(JNIEnv *env, jobject thiz, jlong h) {
    LOCK;
    destroy(find(h, EDITOR));
    UNLOCK;
}

jboolean FN(EvaModelEditor, nativeUpdateAudio)(JNIEnv *env, jobject thiz, jlong h, jstring id,
                                               jstring path, jfloat weight) {
    return update(env, h, EDITOR, "audio", id, path, weight);
}

jboolean FN(EvaModelEditor, nativeUpdateImage)(JNIEnv *env, jobject thiz, jlong h, jstring id,
                                               jstring path, jfloat weight) {
    return update(env, h, EDITOR, "image", id, path, weight);
}

jboolean FN(EvaModelEditor, nativeUpdateText)(JNIEnv *env, jobject thiz, jlong h, jstring id,
                                              jstring text) {
    return update(env, h, EDITOR, "text", id, text, 0);
}

jboolean FN(EvaModelEditor, nativeUpdateVideo)(JNIEnv *env, jobject thiz, jlong h, jstring id,
                                               jstring path, jfloat timingRatio) {
    return update(env, h, EDITOR, "video", id, path, timingRatio);
}

/* The update methods of EvaDirector, EvaPlayer and EvaProducer, on their model. */
#define UPDATES(cls, KIND) \
jboolean FN(cls, nativeUpdateText)(JNIEnv *env, jobject thiz, jlong h, jstring id, jstring text) { \
    return update(env, h, KIND, "text", id, text, 0); \
} \
jboolean FN(cls, nativeUpdateImage)(JNIEnv *env, jobject thiz, jlong h, jstring id, jstring path, \
                                    jobject config) { \
    return update(env, h, KIND, "image", id, path, config_weight(env, config)); \
} \
jboolean FN(cls, nativeUpdateVideo)(JNIEnv *env, jobject thiz, jlong h, jstring id, jstring path, \
                                    jobject config) { \
    return update(env, h, KIND, "video", id, path, config_weight(env, config)); \
} \
jboolean FN(cls, nativeUpdateAudio)(JNIEnv *env, jobject thiz, jlong h, jstring id, jstring path, \
                                    jobject config) { \
    return update(env, h, KIND, "audio", id, path, config_weight(env, config)); \
}

UPDATES(EvaDirector, DIRECTOR)
UPDATES(EvaPlayer, PLAYER)
UPDATES(EvaProducer, PRODUCER)

/* EvaDirector */

jboolean FN(EvaDirector, nativeInit)(JNIEnv *env, jobject thiz, jobject model) {
    return open_on(env, thiz, model, DIRECTOR, NULL);
}

void FN(EvaDirector, nativeRelease)(JNIEnv *env, jobject thiz, jlong h) {
    LOCK;
    destroy(find(h, DIRECTOR));
    UNLOCK;
}

void FN(EvaDirector, nativeUpdateAudioMixWeight)(JNIEnv *env, jobject thiz, jlong h, jdouble w) {
    update(env, h, DIRECTOR, "mix", (*env)->NewStringUTF(env, "*"), NULL, w);
}

void FN(EvaDirector, nativeUpdateAudioMixWeightSeparate)(JNIEnv *env, jobject thiz, jlong h,
                                                         jstring id, jdouble w) {
    update(env, h, DIRECTOR, "mix", id, NULL, w);
}

/* A new player or producer of the director replaces its former one. */
static jboolean init_child(JNIEnv *env, jlong h, jobject peer, int kind) {
    LOCK;
    Obj *d = find(h, DIRECTOR);
    if (d) {
        Obj **slot = kind == PLAYER ? &d->player : &d->producer;
        destroy(*slot);
        *slot = make(kind, d->model);
        (*slot)->owner = d;
        set_handle(env, peer, *slot);
    }
    UNLOCK;
    return d != NULL;
}

jboolean FN(EvaDirector, nativeInitProducer)(JNIEnv *env, jobject thiz, jlong h, jobject producer) {
    return init_child(env, h, producer, PRODUCER);
}

jboolean FN(EvaDirector, nativeInitPlayer)(JNIEnv *env, jobject thiz, jlong h, jobject player) {
    return init_child(env, h, player, PLAYER);
}

void FN(EvaDirector, nativeResetPlayer)(JNIEnv *env, jobject thiz, jlong h) {
    LOCK;
    Obj *d = find(h, DIRECTOR);
    if (d)
        destroy(d->player);
    UNLOCK;
}

void FN(EvaDirector, nativeResetProducer)(JNIEnv *env, jobject thiz, jlong h) {
    LOCK;
    Obj *d = find(h, DIRECTOR);
    if (d)
        destroy(d->producer);
    UNLOCK;
}

/* EvaDirector.Player and EvaDirector.Producer: start only while their director holds them. */

jboolean FN(EvaDirector_00024Player, nativeInit)(JNIEnv *env, jobject thiz) {
    LOCK;
    Obj *p = find(get_handle(env, thiz), PLAYER);
    jboolean ok = p && p->owner;
    UNLOCK;
    return ok;
}

void FN(EvaDirector_00024Player, nativeRelease)(JNIEnv *env, jobject thiz, jlong h) {
    LOCK;
    destroy(find(h, PLAYER));
    UNLOCK;
}

jboolean FN(EvaDirector_00024Producer, nativeInit)(JNIEnv *env, jobject thiz, jstring dest) {
    const char *d = (*env)->GetStringUTFChars(env, dest, NULL);
    LOCK;
    Obj *p = find(get_handle(env, thiz), PRODUCER);
    jboolean ok = p && p->owner;
    if (ok) {
        free(p->dest);
        p->dest = strdup(d);
    }
    UNLOCK;
    (*env)->ReleaseStringUTFChars(env, dest, d);
    return ok;
}

void FN(EvaDirector_00024Producer, nativeRelease)(JNIEnv *env, jobject thiz, jlong h) {
    LOCK;
    destroy(find(h, PRODUCER));
    UNLOCK;
}

/* EvaPlayer and EvaProducer: opened directly on a model. */

jboolean FN(EvaPlayer, nativeInit)(JNIEnv *env, jobject thiz, jobject model) {
    return open_on(env, thiz, model, PLAYER, NULL);
}

jboolean FN(EvaProducer, nativeInit)(JNIEnv *env, jobject thiz, jstring dest, jobject model) {
    return open_on(env, thiz, model, PRODUCER, dest);
}
