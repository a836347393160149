/*
 * Stand-in for the ScanSoft v11 OCR engine (libscansoftv11): the native detectText of
 * com.quarodex.imaging.plugins.Scansoftv11OCRPlugin, recognising each page's text with
 * Tesseract's C API (English) and reporting it through the plug-in's foundText(text, page),
 * pages counted from 1.
 */
#include <tesseract/capi.h>
#include "pages.h"

JNIEXPORT void JNICALL Java_com_quarodex_imaging_plugins_Scansoftv11OCRPlugin_detectText(
        JNIEnv *env, jobject plugin, jobject doc, jstring fileToProcess)
{
    PIXA *pages = readPages(env, fileToProcess);
    if (pages == NULL) {
        return;
    }
    TessBaseAPI *api = TessBaseAPICreate();
    if (TessBaseAPIInit3(api, NULL, "eng") != 0) {
        TessBaseAPIDelete(api);
        pixaDestroy(&pages);
        (*env)->ThrowNew(env, (*env)->FindClass(env, "com/quarodex/imaging/ImageLibraryException"),
                "Cannot start the Tesseract engine for English");
        return;
    }
    for (int i = 0; i < pixaGetCount(pages) && !(*env)->ExceptionCheck(env); i++) {
        PIX *pix = pixaGetPix(pages, i, L_CLONE);
        TessBaseAPISetImage2(api, pix);
        char *text = TessBaseAPIGetUTF8Text(api);
        if (text != NULL) {
            report(env, plugin, "foundText", text, i + 1);
            TessDeleteText(text);
        }
        pixDestroy(&pix);
    }
    TessBaseAPIEnd(api);
    TessBaseAPIDelete(api);
    pixaDestroy(&pages);
}
