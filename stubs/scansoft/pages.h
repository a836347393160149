/*
 * Shared by the ScanSoft engine stand-ins: reads every page of an image file with Leptonica, or of
 * a PDF with Poppler, and throws com.quarodex.imaging.ImageLibraryException for a file it cannot
 * read.
 */
#ifndef SCANSOFT_PAGES_H
#define SCANSOFT_PAGES_H

#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <leptonica/allheaders.h>
#include <poppler.h>

/* Each page of the PDF rendered on white at 200 dpi, as the PDF stand-in renders; NULL if Poppler cannot open it. */
static PIXA *readPdfPages(const char *file)
{
    char *path = realpath(file, NULL);
    gchar *uri = path != NULL ? g_filename_to_uri(path, NULL, NULL) : NULL;
    PopplerDocument *pdf = uri != NULL ? poppler_document_new_from_file(uri, NULL, NULL) : NULL;
    PIXA *pages = NULL;
    if (pdf != NULL) {
        pages = pixaCreate(poppler_document_get_n_pages(pdf));
        for (int i = 0; i < poppler_document_get_n_pages(pdf); i++) {
            PopplerPage *page = poppler_document_get_page(pdf, i);
            double width, height;
            poppler_page_get_size(page, &width, &height);
            int w = (int) (width * 200 / 72 + 0.5), h = (int) (height * 200 / 72 + 0.5);
            cairo_surface_t *surface = cairo_image_surface_create(CAIRO_FORMAT_RGB24, w, h);
            cairo_t *cr = cairo_create(surface);
            cairo_set_source_rgb(cr, 1, 1, 1);
            cairo_paint(cr);
            cairo_scale(cr, 200.0 / 72, 200.0 / 72);
            poppler_page_render(page, cr);
            cairo_destroy(cr);
            cairo_surface_flush(surface);
            PIX *pix = pixCreate(w, h, 32);
            for (int y = 0; y < h; y++) {
                l_uint32 *in = (l_uint32 *) (cairo_image_surface_get_data(surface) + y * cairo_image_surface_get_stride(surface));
                l_uint32 *out = pixGetData(pix) + y * pixGetWpl(pix);
                for (int x = 0; x < w; x++) {
                    composeRGBPixel((in[x] >> 16) & 0xff, (in[x] >> 8) & 0xff, in[x] & 0xff, out + x);
                }
            }
            pixaAddPix(pages, pix, L_INSERT);
            cairo_surface_destroy(surface);
            g_object_unref(page);
        }
        g_object_unref(pdf);
    }
    g_free(uri);
    free(path);
    return pages;
}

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
    } else if (format == IFF_LPDF) {
        pages = readPdfPages(file);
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
