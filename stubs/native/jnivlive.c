/*
 * Stand-in for libjnivlive.so, the live streaming engine that com.dradalia.camerafinative.VLive
 * reaches through JNI (its other two libraries, liblive555.so and libvlive.so, are empty: empty.c).
 *
 * Protocol 1 (RTMP) publishes what pushV/pushA are given to the URL's RTMP server by handing on
 * to librtmp: asyncStart connects in a background thread; the first pushV (the encoder's codec
 * config, Annex-B SPS/PPS) becomes the FLV AVC sequence header and later pushV calls (Annex-B
 * access units) go out as AVCC NAL units, a key frame when an IDR NAL is present; the first pushA
 * (the AAC AudioSpecificConfig) becomes the FLV AAC sequence header and later pushA calls are raw
 * AAC frames. The callers pass timestamps in microseconds; each kind is stamped in milliseconds
 * from its own first frame. A host given to dnsResolutionAdd is connected at the address given.
 * A failed write is reported once through IVLiveCallback.onRuntimeError(VL_ERROR_SOCKET_WRITE, errno of
 * that write).
 *
 * Protocol 2 (RTSP) publishes the same frames to the URL's RTSP server with Debian's libavformat: once the
 * first pushV and the first pushA (the two codec configs) have come, it announces an H.264 and an AAC stream
 * (ANNOUNCE with their SDP, SETUP over TCP, RECORD) and later calls go out as RTP packets; asyncStop ends the
 * session (TEARDOWN). Its job completes at once, so a server that cannot be reached is reported through
 * onRuntimeError(VL_ERROR_SOCKET_WRITE, errno) when the session starts. getUrl gives the URL as given.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <arpa/inet.h>
#include <poll.h>
#include <stdarg.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>
#include <librtmp/rtmp.h>
#include <librtmp/log.h>
#include <libavformat/avformat.h>

#define PROTOCOL_RTMP 1
#define PROTOCOL_RTSP 2

#define VL_ERROR_SUCCESS 0x00000000
#define VL_ERROR_INVALID_PARAMETER_1 0x00000011
#define VL_ERROR_INVALID_PARAMETER_2 0x00000012
#define VL_ERROR_NOT_INITIALIZED 0x00000040
#define VL_ERROR_WAIT_TIMEOUT 0x00000098
#define VL_ERROR_NO_HEADER_FRAME 0x00000101
#define VL_ERROR_CREATE_THREAD 0x00000805
#define VL_ERROR_RTMP_HANDSHAKE 0x00010001
#define VL_ERROR_RTMP_PUBLISH_STREAM 0x00010003
#define VL_ERROR_SOCKET_WRITE 0x01000002

#define CONNECT_TIMEOUT 10 /* seconds, for the TCP connect and each read and write */

typedef struct Live {
    int protocol;
    char *url;      /* as given: getUrl */
    char *link;     /* the copy that librtmp parses and points into */
    AVFormatContext *rtsp; /* protocol 2: the RTSP muxer, stream 0 video and 1 audio */
    char host[256]; /* where the connect goes: the URL's host or the address mapped to it */
    RTMP *rtmp;
    pthread_t thread;
    int hasThread;
    pthread_mutex_t lock; /* guards all below, and the RTMP connection */
    pthread_cond_t done;
    int pending;
    int result;
    int cancel;
    int cancelFd;   /* a duplicate of the connecting socket, shut down to cancel, or -1 */
    int connected;
    int broken;
    jobject callback;
    int deblock;
    int sleepEnabled;
    int videoHeaderSent;
    int audioHeaderSent;
    long long videoBase;
    long long audioBase;
} Live;

typedef struct Host {
    struct Host *next;
    char *name;
    char *address;
} Host;

static Host *hosts;
static pthread_mutex_t hostsLock = PTHREAD_MUTEX_INITIALIZER;

/* The errno of this thread's first failed write since sendTag began, or 0. */
static __thread int sendError;

/* librtmp tells a failed write's errno only in its log ("%s, RTMP send error %d (%d bytes)") and then closes the
 * socket, so that errno tells of the close; this keeps the write's errno. Log lines go on to stderr. */
static void logLine(int level, const char *fmt, va_list args)
{
    va_list copy;

    if (sendError == 0 && strstr(fmt, "RTMP send error") != NULL) {
        va_copy(copy, args);
        (void) va_arg(copy, const char *);
        sendError = va_arg(copy, int);
        va_end(copy);
    }
    if (level <= (int) RTMP_LogGetLevel()) {
        vfprintf(stderr, fmt, args);
        fputc('\n', stderr);
    }
}

static Live *live(jlong context)
{
    return (Live *) (intptr_t) context;
}

/* Replaces the host name with the address that dnsResolutionAdd gave for it, if any. */
static void mapHost(char *host, size_t size)
{
    Host *h;

    pthread_mutex_lock(&hostsLock);
    for (h = hosts; h != NULL; h = h->next) {
        if (strcasecmp(h->name, host) == 0) {
            snprintf(host, size, "%s", h->address);
            break;
        }
    }
    pthread_mutex_unlock(&hostsLock);
}

static int cancelled(Live *l)
{
    int c;

    pthread_mutex_lock(&l->lock);
    c = l->cancel;
    pthread_mutex_unlock(&l->lock);
    return c;
}

/* TCP connect that gives up when cancelled or after CONNECT_TIMEOUT; returns the socket or -1. */
static int connectSocket(Live *l, int port)
{
    struct addrinfo hints, *ai;
    struct pollfd p;
    struct timeval tv = { CONNECT_TIMEOUT, 0 };
    char service[8];
    int fd, rc, err = 0, waited = 0, one = 1;
    socklen_t len = sizeof(err);

    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(service, sizeof(service), "%d", port);
    if (getaddrinfo(l->host, service, &hints, &ai) != 0)
        return -1;
    fd = socket(ai->ai_family, SOCK_STREAM, 0);
    if (fd < 0) {
        freeaddrinfo(ai);
        return -1;
    }
    fcntl(fd, F_SETFL, O_NONBLOCK);
    rc = connect(fd, ai->ai_addr, ai->ai_addrlen);
    freeaddrinfo(ai);
    if (rc < 0 && errno == EINPROGRESS) {
        p.fd = fd;
        p.events = POLLOUT;
        while ((rc = poll(&p, 1, 100)) == 0 && !cancelled(l) && (waited += 100) < CONNECT_TIMEOUT * 1000)
            ;
        rc = (rc == 1 && getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &len) == 0 && err == 0) ? 0 : -1;
    }
    if (rc < 0) {
        close(fd);
        return -1;
    }
    fcntl(fd, F_SETFL, 0);
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
    setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof(tv));
    setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof(one));
    pthread_mutex_lock(&l->lock);
    l->cancelFd = dup(fd);
    pthread_mutex_unlock(&l->lock);
    return fd;
}

/* Handshake, connect, createStream and publish; returns 0 or the VL_ERROR_* of the failed step. */
static int openStream(Live *l)
{
    RTMP *r = l->rtmp;
    int fd = connectSocket(l, r->Link.port);

    if (fd < 0)
        return VL_ERROR_RTMP_HANDSHAKE;
    r->m_sb.sb_socket = fd;
    if (cancelled(l) || !RTMP_Connect1(r, NULL))
        return VL_ERROR_RTMP_HANDSHAKE;
    if (cancelled(l) || !RTMP_ConnectStream(r, 0))
        return VL_ERROR_RTMP_PUBLISH_STREAM;
    return VL_ERROR_SUCCESS;
}

static void *connectJob(void *arg)
{
    Live *l = arg;
    int result = openStream(l);

    pthread_mutex_lock(&l->lock);
    l->connected = (result == VL_ERROR_SUCCESS);
    l->result = result;
    l->pending = 0;
    if (l->cancelFd >= 0)
        close(l->cancelFd);
    l->cancelFd = -1;
    pthread_cond_broadcast(&l->done);
    pthread_mutex_unlock(&l->lock);
    return NULL;
}

/* Reports a failed write through the runtime-error callback taken (as a local reference) under the lock. */
static void reportError(JNIEnv *env, jobject callback, int err)
{
    jmethodID onRuntimeError;

    if (callback == NULL)
        return;
    onRuntimeError = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback), "onRuntimeError", "(II)V");
    (*env)->CallVoidMethod(env, callback, onRuntimeError, VL_ERROR_SOCKET_WRITE, err);
    (*env)->DeleteLocalRef(env, callback);
}

/* Sends one FLV tag body; a failed write is reported once through the runtime-error callback. */
static int sendTag(JNIEnv *env, Live *l, int type, RTMPPacket *p, uint32_t timestamp)
{
    jobject callback = NULL;
    int ok, err;

    p->m_packetType = type;
    p->m_nChannel = (type == RTMP_PACKET_TYPE_VIDEO) ? 6 : 5;
    p->m_headerType = RTMP_PACKET_SIZE_LARGE;
    p->m_nTimeStamp = timestamp;
    p->m_hasAbsTimestamp = 0;

    pthread_mutex_lock(&l->lock);
    if (!l->connected || l->broken) {
        pthread_mutex_unlock(&l->lock);
        RTMPPacket_Free(p);
        return VL_ERROR_NOT_INITIALIZED;
    }
    p->m_nInfoField2 = l->rtmp->m_stream_id;
    sendError = 0;
    ok = RTMP_SendPacket(l->rtmp, p, FALSE);
    err = (sendError != 0) ? sendError : errno;
    if (!ok) {
        l->broken = 1;
        if (l->callback != NULL)
            callback = (*env)->NewLocalRef(env, l->callback);
    }
    pthread_mutex_unlock(&l->lock);
    RTMPPacket_Free(p);
    reportError(env, callback, err);
    return ok ? VL_ERROR_SUCCESS : VL_ERROR_SOCKET_WRITE;
}

/* Finds the next NAL unit of an Annex-B buffer from *pos: its length, or -1 when there is none. */
static int nextNal(const unsigned char *b, int len, int *pos, const unsigned char **nal)
{
    int i = *pos, start, end;

    while (i + 3 <= len && !(b[i] == 0 && b[i + 1] == 0 && b[i + 2] == 1))
        i++;
    if (i + 3 > len)
        return -1;
    start = i + 3;
    for (i = start; i + 3 <= len && !(b[i] == 0 && b[i + 1] == 0 && b[i + 2] == 1); i++)
        ;
    end = (i + 3 <= len) ? i : len;
    *pos = end;
    while (end > start && b[end - 1] == 0)
        end--;
    *nal = b + start;
    return end - start;
}

static uint32_t stamp(long long *base, long long timestampUs)
{
    if (*base < 0)
        *base = timestampUs;
    return (uint32_t) ((timestampUs - *base) / 1000);
}

/* SPS and PPS → FLV AVC sequence header (AVCDecoderConfigurationRecord). */
static int sendVideoHeader(JNIEnv *env, Live *l, const unsigned char *b, int len)
{
    const unsigned char *nal, *sps = NULL, *pps = NULL;
    int n, pos = 0, spsLen = 0, ppsLen = 0;
    unsigned char *d;
    RTMPPacket p;

    while ((n = nextNal(b, len, &pos, &nal)) >= 0) {
        if (n > 3 && (nal[0] & 0x1f) == 7) {
            sps = nal;
            spsLen = n;
        } else if (n > 0 && (nal[0] & 0x1f) == 8) {
            pps = nal;
            ppsLen = n;
        }
    }
    if (sps == NULL || pps == NULL)
        return VL_ERROR_NO_HEADER_FRAME;

    RTMPPacket_Reset(&p);
    RTMPPacket_Alloc(&p, 16 + spsLen + ppsLen);
    d = (unsigned char *) p.m_body;
    d[0] = 0x17; /* key frame, AVC */
    d[1] = 0;    /* sequence header */
    d[2] = d[3] = d[4] = 0;
    d[5] = 1;
    d[6] = sps[1];
    d[7] = sps[2];
    d[8] = sps[3];
    d[9] = 0xff;  /* 4-byte NAL lengths */
    d[10] = 0xe1; /* one SPS */
    d[11] = spsLen >> 8;
    d[12] = spsLen;
    memcpy(d + 13, sps, spsLen);
    d += 13 + spsLen;
    d[0] = 1; /* one PPS */
    d[1] = ppsLen >> 8;
    d[2] = ppsLen;
    memcpy(d + 3, pps, ppsLen);
    p.m_nBodySize = 16 + spsLen + ppsLen;
    return sendTag(env, l, RTMP_PACKET_TYPE_VIDEO, &p, 0);
}

/* Annex-B access unit → FLV AVC NALU tag with 4-byte lengths; a key frame when it holds an IDR. */
static int sendVideoFrame(JNIEnv *env, Live *l, const unsigned char *b, int len, long long timestampUs)
{
    const unsigned char *nal;
    int n, pos = 0, size = 5, key = 0;
    unsigned char *d;
    RTMPPacket p;

    while ((n = nextNal(b, len, &pos, &nal)) >= 0) {
        if (n > 0) {
            size += 4 + n;
            key |= ((nal[0] & 0x1f) == 5);
        }
    }
    if (size == 5)
        return VL_ERROR_INVALID_PARAMETER_2;

    RTMPPacket_Reset(&p);
    RTMPPacket_Alloc(&p, size);
    d = (unsigned char *) p.m_body;
    d[0] = key ? 0x17 : 0x27;
    d[1] = 1; /* NAL units */
    d[2] = d[3] = d[4] = 0;
    d += 5;
    pos = 0;
    while ((n = nextNal(b, len, &pos, &nal)) >= 0) {
        if (n > 0) {
            d[0] = n >> 24;
            d[1] = n >> 16;
            d[2] = n >> 8;
            d[3] = n;
            memcpy(d + 4, nal, n);
            d += 4 + n;
        }
    }
    p.m_nBodySize = size;
    return sendTag(env, l, RTMP_PACKET_TYPE_VIDEO, &p, stamp(&l->videoBase, timestampUs));
}

/* AAC: kind 0 is the AudioSpecificConfig (sequence header), kind 1 a raw frame. */
static int sendAudio(JNIEnv *env, Live *l, int kind, const unsigned char *b, int len, long long timestampUs)
{
    RTMPPacket p;

    RTMPPacket_Reset(&p);
    RTMPPacket_Alloc(&p, 2 + len);
    p.m_body[0] = (char) 0xaf; /* AAC, 44 kHz, 16 bits, stereo: FLV's fixed values for AAC */
    p.m_body[1] = kind;
    memcpy(p.m_body + 2, b, len);
    p.m_nBodySize = 2 + len;
    return sendTag(env, l, RTMP_PACKET_TYPE_AUDIO, &p, kind ? stamp(&l->audioBase, timestampUs) : 0);
}

/* The RTSP muxer for the URL, its host mapped as dnsResolutionAdd says, with an H.264 and an AAC stream. */
static int openRtsp(Live *l)
{
    char scheme[8], auth[256], path[2048], *url;
    int port, ret;

    av_url_split(scheme, sizeof(scheme), auth, sizeof(auth), l->host, sizeof(l->host), &port, path, sizeof(path), l->url);
    mapHost(l->host, sizeof(l->host));
    url = malloc(strlen(l->url) + 300);
    sprintf(url, strchr(l->host, ':') ? "rtsp://%s%s[%s]:%d%s" : "rtsp://%s%s%s:%d%s", auth, *auth ? "@" : "", l->host,
            port > 0 ? port : 554, path);
    ret = avformat_alloc_output_context2(&l->rtsp, NULL, "rtsp", url);
    free(url);
    if (ret < 0)
        return VL_ERROR_INVALID_PARAMETER_2;
    avformat_new_stream(l->rtsp, NULL)->codecpar->codec_type = AVMEDIA_TYPE_VIDEO;
    l->rtsp->streams[0]->codecpar->codec_id = AV_CODEC_ID_H264;
    avformat_new_stream(l->rtsp, NULL)->codecpar->codec_type = AVMEDIA_TYPE_AUDIO;
    l->rtsp->streams[1]->codecpar->codec_id = AV_CODEC_ID_AAC;
    return VL_ERROR_SUCCESS;
}

/* Stream 0 (video: a, c are width and height) or 1 (audio: channels and sample rate). The first buffer of each is
 * its codec config, and when both have come the session starts; later buffers are frames, sent when it has. */
static int sendRtsp(JNIEnv *env, Live *l, int index, const unsigned char *b, int len, int a, int c, long long timestampUs)
{
    AVCodecParameters *par;
    AVDictionary *options = NULL;
    AVPacket *pkt;
    long long *base = index ? &l->audioBase : &l->videoBase;
    jobject callback = NULL;
    int ret = 0;

    pthread_mutex_lock(&l->lock);
    if (l->rtsp == NULL || l->broken) {
        pthread_mutex_unlock(&l->lock);
        return VL_ERROR_NOT_INITIALIZED;
    }
    par = l->rtsp->streams[index]->codecpar;
    if (par->extradata == NULL) {
        par->extradata = av_mallocz(len + AV_INPUT_BUFFER_PADDING_SIZE);
        memcpy(par->extradata, b, len);
        par->extradata_size = len;
        if (index == 0) {
            par->width = a;
            par->height = c;
        } else {
            av_channel_layout_default(&par->ch_layout, a);
            par->sample_rate = c;
        }
        if (l->rtsp->streams[1 - index]->codecpar->extradata != NULL) {
            av_dict_set(&options, "rtsp_transport", "tcp", 0);
            av_dict_set_int(&options, "timeout", CONNECT_TIMEOUT * 1000000LL, 0);
            ret = avformat_write_header(l->rtsp, &options);
            av_dict_free(&options);
            l->connected = (ret >= 0);
        }
    } else if (l->connected) {
        if (*base < 0)
            *base = timestampUs;
        pkt = av_packet_alloc();
        pkt->data = (uint8_t *) b;
        pkt->size = len;
        pkt->stream_index = index;
        pkt->pts = pkt->dts = av_rescale_q(timestampUs - *base, (AVRational) { 1, 1000000 }, l->rtsp->streams[index]->time_base);
        ret = av_write_frame(l->rtsp, pkt);
        av_packet_free(&pkt);
    }
    if (ret < 0) {
        l->broken = 1;
        if (l->callback != NULL)
            callback = (*env)->NewLocalRef(env, l->callback);
    }
    pthread_mutex_unlock(&l->lock);
    reportError(env, callback, AVUNERROR(ret));
    return ret < 0 ? VL_ERROR_SOCKET_WRITE : VL_ERROR_SUCCESS;
}

/* Copies len bytes (at most the array's length) of a Java byte[]. */
static unsigned char *bytes(JNIEnv *env, jbyteArray buf, jint *len)
{
    unsigned char *b;

    if (buf == NULL || *len <= 0)
        return NULL;
    if (*len > (*env)->GetArrayLength(env, buf))
        *len = (*env)->GetArrayLength(env, buf);
    b = malloc(*len);
    (*env)->GetByteArrayRegion(env, buf, 0, *len, (jbyte *) b);
    return b;
}

/* Makes a pending connect give up: between steps, while it connects, and in a blocked handshake read. */
static void cancelJob(Live *l)
{
    pthread_mutex_lock(&l->lock);
    l->cancel = 1;
    if (l->cancelFd >= 0)
        shutdown(l->cancelFd, SHUT_RDWR);
    pthread_mutex_unlock(&l->lock);
}

/* Cancels a pending connect, waits for it and closes the connection. */
static void closeStream(Live *l)
{
    cancelJob(l);
    if (l->hasThread) {
        pthread_join(l->thread, NULL);
        l->hasThread = 0;
    }
    pthread_mutex_lock(&l->lock);
    if (l->rtmp != NULL)
        RTMP_Close(l->rtmp);
    if (l->rtsp != NULL && l->connected)
        av_write_trailer(l->rtsp);
    avformat_free_context(l->rtsp);
    l->rtsp = NULL;
    l->connected = 0;
    pthread_mutex_unlock(&l->lock);
}

JNIEXPORT jlong JNICALL Java_com_dradalia_camerafinative_VLive_nativeVliveAsyncStart(JNIEnv *env, jclass cls,
        jint protocol, jstring streamName)
{
    const char *s;
    Live *l;
    RTMP *r;

    if (streamName == NULL)
        return 0;
    l = calloc(1, sizeof(Live));
    s = (*env)->GetStringUTFChars(env, streamName, NULL);
    l->url = strdup(s);
    l->link = strdup(s);
    (*env)->ReleaseStringUTFChars(env, streamName, s);
    l->protocol = protocol;
    l->videoBase = l->audioBase = -1;
    l->cancelFd = -1;
    pthread_mutex_init(&l->lock, NULL);
    pthread_cond_init(&l->done, NULL);

    if (protocol == PROTOCOL_RTMP) {
        RTMP_LogSetCallback(logLine);
        l->rtmp = r = RTMP_Alloc();
        RTMP_Init(r);
        if (!RTMP_SetupURL(r, l->link)) {
            l->result = VL_ERROR_INVALID_PARAMETER_2;
            return (jlong) (intptr_t) l;
        }
        RTMP_EnableWrite(r);
        r->Link.timeout = CONNECT_TIMEOUT;
        snprintf(l->host, sizeof(l->host), "%.*s", r->Link.hostname.av_len, r->Link.hostname.av_val);
        mapHost(l->host, sizeof(l->host));
        l->pending = 1;
        if (pthread_create(&l->thread, NULL, connectJob, l) != 0) {
            RTMP_Free(r);
            free(l->url);
            free(l->link);
            free(l);
            return 0;
        }
        l->hasThread = 1;
    } else if (protocol == PROTOCOL_RTSP) {
        l->result = openRtsp(l);
    } else {
        l->result = VL_ERROR_INVALID_PARAMETER_1;
    }
    return (jlong) (intptr_t) l;
}

JNIEXPORT jint JNICALL Java_com_dradalia_camerafinative_VLive_nativeVliveAsyncStop(JNIEnv *env, jclass cls,
        jlong context)
{
    Live *l = live(context);

    if (l == NULL)
        return VL_ERROR_INVALID_PARAMETER_1;
    closeStream(l);
    pthread_mutex_lock(&l->lock);
    l->result = VL_ERROR_SUCCESS;
    pthread_mutex_unlock(&l->lock);
    return VL_ERROR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_dradalia_camerafinative_VLive_nativeVliveWaitAsyncJobCompletion(JNIEnv *env,
        jclass cls, jlong context, jint timeout)
{
    Live *l = live(context);
    struct timespec until;
    int rc = 0;

    if (l == NULL)
        return VL_ERROR_INVALID_PARAMETER_1;
    clock_gettime(CLOCK_REALTIME, &until);
    if (timeout > 0) {
        until.tv_sec += timeout / 1000;
        until.tv_nsec += (timeout % 1000) * 1000000L;
        if (until.tv_nsec >= 1000000000L) {
            until.tv_sec++;
            until.tv_nsec -= 1000000000L;
        }
    }
    pthread_mutex_lock(&l->lock);
    while (l->pending && rc != ETIMEDOUT)
        rc = (timeout < 0) ? pthread_cond_wait(&l->done, &l->lock)
                : pthread_cond_timedwait(&l->done, &l->lock, &until);
    rc = l->pending ? VL_ERROR_WAIT_TIMEOUT : l->result;
    pthread_mutex_unlock(&l->lock);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_dradalia_camerafinative_VLive_nativeVliveCancelAsyncJob(JNIEnv *env, jclass cls,
        jlong context)
{
    Live *l = live(context);

    if (l == NULL)
        return VL_ERROR_INVALID_PARAMETER_1;
    cancelJob(l);
    return VL_ERROR_SUCCESS;
}

/* The caller passes (buf, len, width, height, timestamp in microseconds). */
JNIEXPORT jint JNICALL Java_com_dradalia_camerafinative_VLive_nativeVlivePushV(JNIEnv *env, jclass cls,
        jlong context, jbyteArray buf, jint len, jint width, jint height, jlong timestamp)
{
    Live *l = live(context);
    unsigned char *b;
    int rc;

    if (l == NULL)
        return VL_ERROR_INVALID_PARAMETER_1;
    b = bytes(env, buf, &len);
    if (b == NULL)
        return VL_ERROR_INVALID_PARAMETER_2;
    if (l->protocol == PROTOCOL_RTSP) {
        rc = sendRtsp(env, l, 0, b, len, width, height, timestamp);
    } else if (!l->videoHeaderSent) {
        rc = sendVideoHeader(env, l, b, len);
        l->videoHeaderSent = 1;
    } else {
        rc = sendVideoFrame(env, l, b, len, timestamp);
    }
    free(b);
    return rc;
}

/* The caller passes (buf, len, channels, sample rate, bit depth, timestamp in microseconds). */
JNIEXPORT jint JNICALL Java_com_dradalia_camerafinative_VLive_nativeVlivePushA(JNIEnv *env, jclass cls,
        jlong context, jbyteArray buf, jint len, jint channels, jint sampleRate, jint bitDepth, jlong timestamp)
{
    Live *l = live(context);
    unsigned char *b;
    int rc;

    if (l == NULL)
        return VL_ERROR_INVALID_PARAMETER_1;
    b = bytes(env, buf, &len);
    if (b == NULL)
        return VL_ERROR_INVALID_PARAMETER_2;
    if (l->protocol == PROTOCOL_RTSP)
        rc = sendRtsp(env, l, 1, b, len, channels, sampleRate, timestamp);
    else
        rc = sendAudio(env, l, l->audioHeaderSent, b, len, timestamp);
    l->audioHeaderSent = 1;
    free(b);
    return rc;
}

JNIEXPORT jstring JNICALL Java_com_dradalia_camerafinative_VLive_nativeVliveGetUrl(JNIEnv *env, jclass cls,
        jlong context)
{
    Live *l = live(context);

    if (l == NULL)
        return NULL;
    return (*env)->NewStringUTF(env, l->url);
}

JNIEXPORT jstring JNICALL Java_com_dradalia_camerafinative_VLive_nativeVliveStringFromErrorCode(JNIEnv *env,
        jclass cls, jint errorCode)
{
    char text[40];
    const char *s;

    switch (errorCode) {
    case VL_ERROR_SUCCESS: s = "success"; break;
    case VL_ERROR_INVALID_PARAMETER_1: s = "invalid parameter 1"; break;
    case VL_ERROR_INVALID_PARAMETER_2: s = "invalid parameter 2"; break;
    case VL_ERROR_NOT_INITIALIZED: s = "not connected"; break;
    case VL_ERROR_WAIT_TIMEOUT: s = "wait timeout"; break;
    case VL_ERROR_NO_HEADER_FRAME: s = "no SPS/PPS in the codec header"; break;
    case VL_ERROR_CREATE_THREAD: s = "thread creation failure"; break;
    case VL_ERROR_RTMP_HANDSHAKE: s = "RTMP connect/handshake failure"; break;
    case VL_ERROR_RTMP_PUBLISH_STREAM: s = "RTMP publish failure"; break;
    case VL_ERROR_SOCKET_WRITE: s = "socket write failure"; break;
    default:
        snprintf(text, sizeof(text), "error 0x%08x", errorCode);
        s = text;
        break;
    }
    return (*env)->NewStringUTF(env, s);
}

JNIEXPORT jint JNICALL Java_com_dradalia_camerafinative_VLive_nativeVliveSetDeblock(JNIEnv *env, jclass cls,
        jlong context, jint deblock)
{
    Live *l = live(context);

    if (l == NULL)
        return VL_ERROR_INVALID_PARAMETER_1;
    l->deblock = deblock;
    return VL_ERROR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_dradalia_camerafinative_VLive_nativeVliveSetSleepEnabled(JNIEnv *env, jclass cls,
        jlong context, jboolean on)
{
    Live *l = live(context);

    if (l == NULL)
        return VL_ERROR_INVALID_PARAMETER_1;
    l->sleepEnabled = on;
    return VL_ERROR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_dradalia_camerafinative_VLive_nativeVliveSetCallbackRuntimeError(JNIEnv *env,
        jclass cls, jlong context, jobject callback)
{
    Live *l = live(context);

    if (l == NULL)
        return VL_ERROR_INVALID_PARAMETER_1;
    pthread_mutex_lock(&l->lock);
    if (l->callback != NULL)
        (*env)->DeleteGlobalRef(env, l->callback);
    l->callback = (callback != NULL) ? (*env)->NewGlobalRef(env, callback) : NULL;
    pthread_mutex_unlock(&l->lock);
    return VL_ERROR_SUCCESS;
}

/* Connects to the first of the comma-separated addresses whenever a URL names this host. */
JNIEXPORT jint JNICALL Java_com_dradalia_camerafinative_VLive_nativeDnsResolutionAdd(JNIEnv *env, jclass cls,
        jstring host, jstring addresses)
{
    const char *name, *s;
    Host *h;

    if (host == NULL)
        return VL_ERROR_INVALID_PARAMETER_1;
    if (addresses == NULL)
        return VL_ERROR_INVALID_PARAMETER_2;
    name = (*env)->GetStringUTFChars(env, host, NULL);
    s = (*env)->GetStringUTFChars(env, addresses, NULL);
    pthread_mutex_lock(&hostsLock);
    for (h = hosts; h != NULL && strcasecmp(h->name, name) != 0; h = h->next)
        ;
    if (h == NULL) {
        h = calloc(1, sizeof(Host));
        h->name = strdup(name);
        h->next = hosts;
        hosts = h;
    }
    free(h->address);
    h->address = strndup(s, strcspn(s, ","));
    pthread_mutex_unlock(&hostsLock);
    (*env)->ReleaseStringUTFChars(env, addresses, s);
    (*env)->ReleaseStringUTFChars(env, host, name);
    return VL_ERROR_SUCCESS;
}

JNIEXPORT void JNICALL Java_com_dradalia_camerafinative_VLive_nativeVliveReleaseContext(JNIEnv *env, jclass cls,
        jlong context)
{
    Live *l = live(context);

    if (l == NULL)
        return;
    closeStream(l);
    if (l->rtmp != NULL)
        RTMP_Free(l->rtmp);
    if (l->callback != NULL)
        (*env)->DeleteGlobalRef(env, l->callback);
    pthread_mutex_destroy(&l->lock);
    pthread_cond_destroy(&l->done);
    free(l->url);
    free(l->link);
    free(l);
}
