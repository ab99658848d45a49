/*
 * Stand-in for libVaultUVC.so, the USB camera driver that com.dradalia.camerafinative.CameraFi_Native
 * reaches through JNI (libusb.so, libuvc.so and libvuac_camerafi.so, which it loads first, are empty:
 * empty.c). There is no USB video or audio hardware here: the stand-in is the device itself.
 *
 * nativeConnect takes the device's vendor and product ids and raw descriptors. Its formats are read
 * from those descriptors (UVC MJPEG and uncompressed frame descriptors, UAC type I format
 * descriptors); a device whose descriptors can't be read (none given) is this stand-in's own camera
 * with a microphone, described by its own descriptors below. nativegetUVCDevInfo lists the video
 * formats as {fourcc, width, height, fps} quads (fourcc 0x100 MJPEG, 0x14 YUYV),
 * nativegetAudioSamplerateList the sample rates.
 *
 * nativeStartPreview streams in a thread of its own: at the rate of the format chosen with
 * nativeSetResolution, a test picture of colour bars in RGBX (lightened or darkened by the
 * brightness control) goes to the IFrameCallback; every 20 ms a quiet 440 Hz tone in 16-bit PCM
 * goes to the ISampleCallback. nativeStopPreview stops it.
 *
 * UVC processing-unit controls are kept by the device: nativesendExtensionMsg takes a SET_CUR
 * request and nativerecvExtensionMsg answers GET_CUR/MIN/MAX/RES/INFO/DEF, both as int arrays
 * {bmRequestType, bRequest, wValue, wIndex, data...}; the answer's bytes replace the array's first
 * entries. A control the device lacks, or a value out of its range, is refused (-1).
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define FOURCC_MJPEG 0x100
#define FOURCC_YUYV 0x14
#define MAX_FORMATS 64
#define MAX_RATES 16

typedef struct {
    int selector, size, min, max, res, def, cur;
} control_t;

typedef struct {
    int fourcc, width, height, fps;
} format_t;

typedef struct {
    int connected;
    int vid, pid;
    format_t formats[MAX_FORMATS];
    int format_count;
    int rates[MAX_RATES];
    int rate_count, channels, bits, rate;
    format_t current;
    control_t controls[8];
    jobject frame_callback, sample_callback;
    pthread_t thread;
    volatile int running;
    pthread_mutex_t lock;
} camera_t;

static JavaVM *vm;

/* UVC processing unit controls: brightness, contrast, saturation, sharpness, gamma,
 * white balance temperature and its auto switch */
static const control_t default_controls[8] = {
    {0x02, 2, -64, 64, 1, 0, 0},
    {0x03, 2, 0, 95, 1, 32, 32},
    {0x07, 2, 0, 100, 1, 64, 64},
    {0x08, 2, 1, 7, 1, 3, 3},
    {0x09, 2, 100, 300, 1, 100, 100},
    {0x0a, 2, 2800, 6500, 10, 4600, 4600},
    {0x0b, 1, 0, 1, 1, 1, 1},
    {0, 0, 0, 0, 0, 0, 0},
};

/* This stand-in's own device: a video control interface with a processing unit, a video streaming
 * interface with MJPEG 640x480, 1280x720 and 1920x1080 and uncompressed 640x480 at 30 fps, and an
 * audio streaming interface with mono 16-bit sound at 48, 44.1 and 16 kHz. */
static const uint8_t own_descriptors[] = {
    9, 0x04, 0, 0, 0, 0x0e, 0x01, 0, 0,
    11, 0x24, 0x05, 2, 1, 0, 0, 2, 0x7b, 0x10, 0,
    9, 0x04, 1, 0, 1, 0x0e, 0x02, 0, 0,
    11, 0x24, 0x06, 1, 3, 1, 1, 0, 0, 0, 0,
    30, 0x24, 0x07, 1, 0, 0x80, 0x02, 0xe0, 0x01, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0x15, 0x16, 0x05, 0, 1, 0x15, 0x16, 0x05, 0,
    30, 0x24, 0x07, 2, 0, 0x00, 0x05, 0xd0, 0x02, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0x15, 0x16, 0x05, 0, 1, 0x15, 0x16, 0x05, 0,
    30, 0x24, 0x07, 3, 0, 0x80, 0x07, 0x38, 0x04, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0x15, 0x16, 0x05, 0, 1, 0x15, 0x16, 0x05, 0,
    27, 0x24, 0x04, 2, 1, 'Y', 'U', 'Y', '2', 0, 0, 0x10, 0, 0x80, 0, 0, 0xaa, 0, 0x38, 0x9b, 0x71,
        16, 1, 0, 0, 0, 0,
    30, 0x24, 0x05, 1, 0, 0x80, 0x02, 0xe0, 0x01, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0x15, 0x16, 0x05, 0, 1, 0x15, 0x16, 0x05, 0,
    9, 0x04, 2, 0, 0, 0x01, 0x01, 0, 0,
    9, 0x04, 3, 1, 1, 0x01, 0x02, 0, 0,
    17, 0x24, 0x02, 1, 1, 2, 16, 3, 0x80, 0xbb, 0, 0x44, 0xac, 0, 0x80, 0x3e, 0,
};

static camera_t *cam(jlong ptr) { return (camera_t *) (intptr_t) ptr; }

static int le(const uint8_t *p, int n)
{
    int v = 0;
    for (int i = n - 1; i >= 0; i--)
        v = (v << 8) | p[i];
    return v;
}

static void add_format(camera_t *c, int fourcc, int width, int height, int interval)
{
    if (interval > 0 && c->format_count < MAX_FORMATS) {
        format_t f = {fourcc, width, height, 10000000 / interval};
        c->formats[c->format_count++] = f;
    }
}

/* Reads the formats that the descriptors declare. */
static void parse_descriptors(camera_t *c, const uint8_t *d, int length)
{
    int cls = 0, subclass = 0, fourcc = 0;
    for (int i = 0; i + 2 < length && d[i] >= 3 && i + d[i] <= length; i += d[i]) {
        const uint8_t *p = d + i;
        if (p[1] == 0x04 && p[0] >= 9) {
            cls = p[5];
            subclass = p[6];
        } else if (p[1] == 0x24 && cls == 0x0e && subclass == 0x02) {
            if (p[2] == 0x06)
                fourcc = FOURCC_MJPEG;
            else if (p[2] == 0x04)
                fourcc = (p[0] >= 9 && memcmp(p + 5, "YUY2", 4) == 0) ? FOURCC_YUYV : 0;
            else if ((p[2] == 0x05 || p[2] == 0x07) && fourcc != 0 && p[0] >= 30) {
                int width = le(p + 5, 2), height = le(p + 7, 2), types = p[25];
                if (types == 0)
                    add_format(c, fourcc, width, height, le(p + 26, 4));
                for (int k = 0; k < types && 26 + 4 * k + 4 <= p[0]; k++)
                    add_format(c, fourcc, width, height, le(p + 26 + 4 * k, 4));
            }
        } else if (p[1] == 0x24 && cls == 0x01 && subclass == 0x02 && p[2] == 0x02 && p[3] == 1 && p[0] >= 8) {
            c->channels = p[4];
            c->bits = p[6];
            for (int k = 0; k < p[7] && 8 + 3 * k + 3 <= p[0] && c->rate_count < MAX_RATES; k++)
                c->rates[c->rate_count++] = le(p + 8 + 3 * k, 3);
        }
    }
}

static control_t *find_control(camera_t *c, int wValue)
{
    for (int i = 0; c->controls[i].selector != 0; i++)
        if (c->controls[i].selector == ((wValue >> 8) & 0xff))
            return &c->controls[i];
    return NULL;
}

static int64_t now_ns(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (int64_t) ts.tv_sec * 1000000000LL + ts.tv_nsec;
}

static void check(JNIEnv *env)
{
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

/* Colour bars: white, yellow, cyan, green, magenta, red, blue, black. */
static void draw_picture(uint8_t *out, int width, int height, int brightness)
{
    static const uint32_t bars[8] = {0xc0c0c0, 0xc0c000, 0x00c0c0, 0x00c000, 0xc000c0, 0xc00000, 0x0000c0, 0x101010};
    uint8_t row[width * 4];
    for (int x = 0; x < width; x++) {
        uint32_t rgb = bars[x * 8 / width];
        for (int k = 0; k < 3; k++) {
            int v = (int) ((rgb >> (16 - 8 * k)) & 0xff) + brightness;
            row[x * 4 + k] = v < 0 ? 0 : v > 255 ? 255 : v;
        }
        row[x * 4 + 3] = 0xff;
    }
    for (int y = 0; y < height; y++)
        memcpy(out + (size_t) y * width * 4, row, sizeof(row));
}

static void send_frame(JNIEnv *env, camera_t *c, jobject callback, long index)
{
    jclass cls = (*env)->GetObjectClass(env, callback);
    jmethodID prepare = (*env)->GetMethodID(env, cls, "onPrepareFrameBuffer", "(IIII)Ljava/nio/ByteBuffer;");
    jmethodID frame = (*env)->GetMethodID(env, cls, "onFrame", "(IIIIJ)V");
    int width = c->current.width, height = c->current.height, size = width * height * 4;
    jobject buffer = (*env)->CallObjectMethod(env, callback, prepare, size, size, width, height);
    check(env);
    uint8_t *out = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
    if (out != NULL && (*env)->GetDirectBufferCapacity(env, buffer) >= size) {
        pthread_mutex_lock(&c->lock);
        int brightness = c->controls[0].cur;
        pthread_mutex_unlock(&c->lock);
        draw_picture(out, width, height, brightness);
        (*env)->CallVoidMethod(env, callback, frame, size, size, width, height, (jlong) index);
        check(env);
    }
    (*env)->DeleteLocalRef(env, buffer);
    (*env)->DeleteLocalRef(env, cls);
}

static void send_samples(JNIEnv *env, camera_t *c, jobject callback, long index)
{
    jclass cls = (*env)->GetObjectClass(env, callback);
    jmethodID prepare = (*env)->GetMethodID(env, cls, "onPrepareSampleBuffer", "(IIII)Ljava/nio/ByteBuffer;");
    jmethodID sample = (*env)->GetMethodID(env, cls, "onSample", "(IIIIJ)V");
    int count = c->rate / 50, size = count * c->channels * 2;
    jobject buffer = (*env)->CallObjectMethod(env, callback, prepare, size, c->channels, 16, c->rate);
    check(env);
    int16_t *out = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
    if (out != NULL && (*env)->GetDirectBufferCapacity(env, buffer) >= size) {
        for (int i = 0; i < count; i++) {
            double t = (double) (index * count + i) / c->rate;
            for (int ch = 0; ch < c->channels; ch++)
                out[i * c->channels + ch] = (int16_t) (1000 * sin(2 * M_PI * 440 * t));
        }
        (*env)->CallVoidMethod(env, callback, sample, size, c->channels, 16, c->rate, (jlong) index);
        check(env);
    }
    (*env)->DeleteLocalRef(env, buffer);
    (*env)->DeleteLocalRef(env, cls);
}

static void *stream(void *arg)
{
    camera_t *c = arg;
    JNIEnv *env;
    if ((*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL) != JNI_OK)
        return NULL;
    int64_t start = now_ns(), next_frame = start, next_samples = start;
    long frames = 0, samples = 0;
    while (c->running) {
        int64_t now = now_ns();
        if (c->frame_callback && c->current.fps > 0 && now >= next_frame) {
            send_frame(env, c, c->frame_callback, frames++);
            next_frame = start + frames * 1000000000LL / c->current.fps;
        }
        if (c->sample_callback && c->rate > 0 && now >= next_samples) {
            send_samples(env, c, c->sample_callback, samples++);
            next_samples = start + samples * 20000000LL;
        }
        struct timespec pause = {0, 2000000};
        nanosleep(&pause, NULL);
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

static void stop_stream(camera_t *c)
{
    if (c->running) {
        c->running = 0;
        if (pthread_equal(pthread_self(), c->thread))
            pthread_detach(c->thread);
        else
            pthread_join(c->thread, NULL);
    }
}

static void set_callback(JNIEnv *env, jobject *slot, jobject callback)
{
    if (*slot != NULL)
        (*env)->DeleteGlobalRef(env, *slot);
    *slot = callback ? (*env)->NewGlobalRef(env, callback) : NULL;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved)
{
    vm = jvm;
    return JNI_VERSION_1_6;
}

JNIEXPORT jlong JNICALL Java_com_dradalia_camerafinative_CameraFi_1Native_nativeCreate(JNIEnv *env, jobject obj)
{
    camera_t *c = calloc(1, sizeof(camera_t));
    pthread_mutex_init(&c->lock, NULL);
    return (jlong) (intptr_t) c;
}

JNIEXPORT jint JNICALL Java_com_dradalia_camerafinative_CameraFi_1Native_nativeConnect(JNIEnv *env, jclass cls,
        jlong ptr, jint vid, jint pid, jint fd, jstring name, jbyteArray descriptors, jint length)
{
    camera_t *c = cam(ptr);
    c->vid = vid;
    c->pid = pid;
    c->format_count = c->rate_count = 0;
    c->channels = 1;
    c->bits = 16;
    memcpy(c->controls, default_controls, sizeof(default_controls));
    if (descriptors != NULL && length > 0 && (*env)->GetArrayLength(env, descriptors) >= length) {
        jbyte *d = (*env)->GetByteArrayElements(env, descriptors, NULL);
        parse_descriptors(c, (const uint8_t *) d, length);
        (*env)->ReleaseByteArrayElements(env, descriptors, d, JNI_ABORT);
    } else {
        parse_descriptors(c, own_descriptors, sizeof(own_descriptors));
    }
    c->rate = c->rate_count > 0 ? c->rates[0] : 0;
    if (c->format_count > 0)
        c->current = c->formats[0];
    c->connected = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dradalia_camerafinative_CameraFi_1Native_nativeRelease(JNIEnv *env, jclass cls, jlong ptr)
{
    camera_t *c = cam(ptr);
    stop_stream(c);
    set_callback(env, &c->frame_callback, NULL);
    set_callback(env, &c->sample_callback, NULL);
    c->connected = 0;
    return 0;
}

JNIEXPORT void JNICALL Java_com_dradalia_camerafinative_CameraFi_1Native_nativeDestroy(JNIEnv *env, jobject obj, jlong ptr)
{
    camera_t *c = cam(ptr);
    Java_com_dradalia_camerafinative_CameraFi_1Native_nativeRelease(env, NULL, ptr);
    pthread_mutex_destroy(&c->lock);
    free(c);
}

JNIEXPORT jint JNICALL Java_com_dradalia_camerafinative_CameraFi_1Native_nativegetUVCDevInfo(JNIEnv *env, jclass cls,
        jlong ptr, jintArray info)
{
    camera_t *c = cam(ptr);
    int count = c->format_count, capacity = (*env)->GetArrayLength(env, info) / 4;
    if (count > capacity)
        count = capacity;
    (*env)->SetIntArrayRegion(env, info, 0, count * 4, (const jint *) c->formats);
    return count;
}

JNIEXPORT jint JNICALL Java_com_dradalia_camerafinative_CameraFi_1Native_nativegetAudioSamplerateList(JNIEnv *env,
        jclass cls, jlong ptr, jintArray rates)
{
    camera_t *c = cam(ptr);
    int count = c->rate_count, capacity = (*env)->GetArrayLength(env, rates);
    if (count > capacity)
        count = capacity;
    (*env)->SetIntArrayRegion(env, rates, 0, count, c->rates);
    return count;
}

JNIEXPORT void JNICALL Java_com_dradalia_camerafinative_CameraFi_1Native_nativesetAudioSamplerate(JNIEnv *env,
        jclass cls, jlong ptr, jint index)
{
    camera_t *c = cam(ptr);
    if (index >= 0 && index < c->rate_count)
        c->rate = c->rates[index];
}

/* Takes the format if the device has it; otherwise the device keeps its current one. */
JNIEXPORT void JNICALL Java_com_dradalia_camerafinative_CameraFi_1Native_nativeSetResolution(JNIEnv *env, jclass cls,
        jlong ptr, jint width, jint height, jint format, jint fps)
{
    camera_t *c = cam(ptr);
    for (int i = 0; i < c->format_count; i++) {
        format_t *f = &c->formats[i];
        if (f->fourcc == format && f->width == width && f->height == height && f->fps == fps)
            c->current = *f;
    }
}

JNIEXPORT jint JNICALL Java_com_dradalia_camerafinative_CameraFi_1Native_nativeSetFrameCallback(JNIEnv *env, jclass cls,
        jlong ptr, jobject callback, jint mode)
{
    camera_t *c = cam(ptr);
    if (c->running)
        return -1;
    set_callback(env, &c->frame_callback, callback);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dradalia_camerafinative_CameraFi_1Native_nativeSetSampleCallback(JNIEnv *env, jclass cls,
        jlong ptr, jobject callback)
{
    camera_t *c = cam(ptr);
    if (c->running)
        return -1;
    set_callback(env, &c->sample_callback, callback);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dradalia_camerafinative_CameraFi_1Native_nativeStartPreview(JNIEnv *env, jclass cls, jlong ptr)
{
    camera_t *c = cam(ptr);
    if (!c->connected)
        return -1;
    if (c->running)
        return 0;
    c->running = 1;
    if (pthread_create(&c->thread, NULL, stream, c) != 0) {
        c->running = 0;
        return -1;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dradalia_camerafinative_CameraFi_1Native_nativeStopPreview(JNIEnv *env, jclass cls, jlong ptr)
{
    stop_stream(cam(ptr));
    return 0;
}

/* A host-to-device class request: SET_CUR of a processing unit control. */
JNIEXPORT jint JNICALL Java_com_dradalia_camerafinative_CameraFi_1Native_nativesendExtensionMsg(JNIEnv *env, jclass cls,
        jlong ptr, jintArray msg, jint size)
{
    camera_t *c = cam(ptr);
    int n = (*env)->GetArrayLength(env, msg);
    jint req[n];
    (*env)->GetIntArrayRegion(env, msg, 0, n, req);
    control_t *ctl = n >= 4 ? find_control(c, req[2]) : NULL;
    if (ctl == NULL || (req[0] & 0x80) != 0 || req[1] != 0x01 || size < ctl->size || n < 4 + ctl->size)
        return -1;
    int value = 0;
    for (int i = ctl->size - 1; i >= 0; i--)
        value = (value << 8) | (req[4 + i] & 0xff);
    if (ctl->min < 0 && (value & (1 << (8 * ctl->size - 1))))
        value -= 1 << (8 * ctl->size);
    if (value < ctl->min || value > ctl->max)
        return -1;
    pthread_mutex_lock(&c->lock);
    ctl->cur = value;
    pthread_mutex_unlock(&c->lock);
    return ctl->size;
}

/* A device-to-host class request: GET_CUR/MIN/MAX/RES/INFO/DEF of a processing unit control. */
JNIEXPORT jint JNICALL Java_com_dradalia_camerafinative_CameraFi_1Native_nativerecvExtensionMsg(JNIEnv *env, jclass cls,
        jlong ptr, jintArray msg, jint size)
{
    camera_t *c = cam(ptr);
    int n = (*env)->GetArrayLength(env, msg);
    jint req[n];
    (*env)->GetIntArrayRegion(env, msg, 0, n, req);
    control_t *ctl = n >= 4 ? find_control(c, req[2]) : NULL;
    if (ctl == NULL || (req[0] & 0x80) == 0 || size > n)
        return -1;
    int value, length = ctl->size;
    pthread_mutex_lock(&c->lock);
    switch (req[1]) {
    case 0x81: value = ctl->cur; break;
    case 0x82: value = ctl->min; break;
    case 0x83: value = ctl->max; break;
    case 0x84: value = ctl->res; break;
    case 0x86: value = 0x03; length = 1; break;
    case 0x87: value = ctl->def; break;
    default: value = 0; length = -1;
    }
    pthread_mutex_unlock(&c->lock);
    if (length < 0 || size < length)
        return -1;
    for (int i = 0; i < size; i++)
        req[i] = i < length ? (value >> (8 * i)) & 0xff : 0;
    (*env)->SetIntArrayRegion(env, msg, 0, size, req);
    return length;
}
