/*
 * Stand-in for the ScanSoft v12 barcode engine (libScansoftv12Plugin): the native detectBarcodes
 * of com.quarodex.imaging.plugins.Scansoftv12OCRPlugin, reporting every barcode ZBar finds on each
 * page through the plug-in's foundBarcode(value, page), pages counted from 1.
 */
#include <stdlib.h>
#include <zbar.h>
#include "pages.h"

JNIEXPORT void JNICALL Java_com_quarodex_imaging_plugins_Scansoftv12OCRPlugin_detectBarcodes(
        JNIEnv *env, jobject plugin, jobject doc, jstring fileToProcess)
{
    PIXA *pages = readPages(env, fileToProcess);
    if (pages == NULL) {
        return;
    }
    zbar_image_scanner_t *scanner = zbar_image_scanner_create();
    zbar_image_scanner_set_config(scanner, ZBAR_NONE, ZBAR_CFG_ENABLE, 1);
    for (int i = 0; i < pixaGetCount(pages) && !(*env)->ExceptionCheck(env); i++) {
        PIX *pix = pixaGetPix(pages, i, L_CLONE);
        PIX *grey = pixConvertTo8(pix, 0);
        int w = pixGetWidth(grey), h = pixGetHeight(grey);
        unsigned char *luminance = malloc((size_t) w * h);
        for (int y = 0; y < h; y++) {
            l_uint32 *line = pixGetData(grey) + y * pixGetWpl(grey);
            for (int x = 0; x < w; x++) {
                luminance[y * w + x] = GET_DATA_BYTE(line, x);
            }
        }
        zbar_image_t *image = zbar_image_create();
        zbar_image_set_format(image, zbar_fourcc('Y', '8', '0', '0'));
        zbar_image_set_size(image, w, h);
        zbar_image_set_data(image, luminance, (unsigned long) w * h, zbar_image_free_data);
        zbar_scan_image(scanner, image);
        for (const zbar_symbol_t *symbol = zbar_image_first_symbol(image); symbol != NULL;
                symbol = zbar_symbol_next(symbol)) {
            report(env, plugin, "foundBarcode", zbar_symbol_get_data(symbol), i + 1);
        }
        zbar_image_destroy(image);
        pixDestroy(&grey);
        pixDestroy(&pix);
    }
    zbar_image_scanner_destroy(scanner);
    pixaDestroy(&pages);
}
