/*
 * Shared by the ScanSoft engine stand-ins: reads every page of an image file with Leptonica and
 * throws com.quarodex.imaging.ImageLibraryException for a file it cannot read.
 */
#ifndef SCANSOFT_PAGES_H
#define SCANSOFT_PAGES_H

#include <jni.h>
#include <string.h>
#include <leptonica/allheaders.h>

/* The pages of the file, or NULL with the Java exception thrown. */
static PIXA *readPages(JNIEnv *env, jstring fileToProcess)
{
    const char *file = (*env)->GetStringUTFChars(env, fileToProcess, NULL);
    l_int32 format = IFF_UNKNOWN;
    PIXA *pages = NULL;
    findFileFormat(file, &format);
    if (format == IFF_TIFF || format == IFF_TIFF_G4 || format == IFF_TIFF_G3 || format == IFF_TIFF_PACKBITS
            || format == IFF_TIFF_RLE || format == IFF_TIFF_LZW || format == IFF_TIFF_ZIP || format == IFF_TIFF_JPEG) {
        pages = pixaReadMultipageTiff(file);
    } else if (format != IFF_UNKNOWN) {
        PIX *pix = pixRead(file);
        if (pix != NULL) {
            pages = pixaCreate(1);
            pixaAddPix(pages, pix, L_INSERT);
        }
    }
    if (pages == NULL || pixaGetCount(pages) == 0) {
        char message[1024];
        snprintf(message, sizeof(message), "Cannot read the image file %s", file);
        pixaDestroy(&pages);
        (*env)->ThrowNew(env, (*env)->FindClass(env, "com/quarodex/imaging/ImageLibraryException"), message);
    }
    (*env)->ReleaseStringUTFChars(env, fileToProcess, file);
    return pages;
}

/* Calls plugin.method(String value, int page) with the engine's UTF-8 result. */
static void report(JNIEnv *env, jobject plugin, const char *method, const char *value, int page)
{
    jclass cls = (*env)->GetObjectClass(env, plugin);
    jmethodID id = (*env)->GetMethodID(env, cls, method, "(Ljava/lang/String;I)V");
    jstring text = (*env)->NewStringUTF(env, value);
    (*env)->CallVoidMethod(env, plugin, id, text, (jint) page);
    (*env)->DeleteLocalRef(env, text);
}

#endif
