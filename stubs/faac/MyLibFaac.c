/*
 * Stand-in for libMyLibFaac.so, the native AAC encoder that com.lanravo.ecxlib.core.JAACEncoder loads.
 * It hands the work on to Debian's libvo-aacenc: AAC-LC with ADTS headers, one AAC frame for every
 * 1024 samples of 16-bit PCM (2048 bytes in mono), so a chunk of 24 frames decodes back to 24 frames.
 */
#include <jni.h>
#include <string.h>
#include <stdlib.h>
#include <vo-aacenc/voAAC.h>
#include <vo-aacenc/cmnMemory.h>

static VO_AUDIO_CODECAPI api;
static VO_MEM_OPERATOR mem;
static VO_CODEC_INIT_USERDATA user;
static VO_HANDLE handle = NULL;
static int channels = 1;

JNIEXPORT jint JNICALL Java_com_lanravo_ecxlib_core_JAACEncoder_release(JNIEnv *env, jobject obj)
{
    if (handle != NULL) {
        api.Uninit(handle);
        handle = NULL;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lanravo_ecxlib_core_JAACEncoder_init(JNIEnv *env, jobject obj,
        jint sampleRate, jint channelNum, jint bitRate, jint pcmRate)
{
    AACENC_PARAM param;
    Java_com_lanravo_ecxlib_core_JAACEncoder_release(env, obj);
    voGetAACEncAPI(&api);
    mem.Alloc = cmnMemAlloc;
    mem.Copy = cmnMemCopy;
    mem.Free = cmnMemFree;
    mem.Set = cmnMemSet;
    mem.Check = cmnMemCheck;
    user.memflag = VO_IMF_USERMEMOPERATOR;
    user.memData = &mem;
    if (api.Init(&handle, VO_AUDIO_CodingAAC, &user) != VO_ERR_NONE) {
        handle = NULL;
        return -1;
    }
    channels = channelNum;
    param.sampleRate = sampleRate;
    param.bitRate = bitRate;
    param.nChannels = channelNum;
    param.adtsUsed = 1;
    if (api.SetParam(handle, VO_PID_AAC_ENCPARAM, &param) != VO_ERR_NONE) {
        Java_com_lanravo_ecxlib_core_JAACEncoder_release(env, obj);
        return -1;
    }
    return 0;
}

/* Encodes length bytes of PCM, padding the last frame with silence; returns the ADTS frames (never null). */
JNIEXPORT jbyteArray JNICALL Java_com_lanravo_ecxlib_core_JAACEncoder_encode(JNIEnv *env, jobject obj,
        jbyteArray data, jint length)
{
    int framebytes = 2048 * channels, nframes = (length + framebytes - 1) / framebytes, outlen = 0, i;
    unsigned char *pcm = calloc(nframes > 0 ? nframes : 1, framebytes);
    unsigned char *out = malloc((size_t)nframes * 8192 + 1);
    jbyteArray ret;
    (*env)->GetByteArrayRegion(env, data, 0, length, (jbyte *)pcm);
    for (i = 0; handle != NULL && i < nframes; i++) {
        VO_CODECBUFFER in, o;
        VO_AUDIO_OUTPUTINFO info;
        in.Buffer = pcm + (size_t)i * framebytes;
        in.Length = framebytes;
        api.SetInputData(handle, &in);
        o.Buffer = out + outlen;
        o.Length = 8192;
        if (api.GetOutputData(handle, &o, &info) == VO_ERR_NONE) {
            outlen += o.Length;
        }
    }
    ret = (*env)->NewByteArray(env, outlen);
    (*env)->SetByteArrayRegion(env, ret, 0, outlen, (jbyte *)out);
    free(pcm);
    free(out);
    return ret;
}
