// Replacement for cn.bingoogolapple.qrcode (not served): the formats that a scan accepts.
package cn.bingoogolapple.qrcode.core;

import com.google.zxing.BarcodeFormat;

import java.util.EnumSet;
import java.util.Set;

public enum BarcodeType {
    ONE_DIMENSION(EnumSet.of(BarcodeFormat.CODABAR, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
            BarcodeFormat.CODE_128, BarcodeFormat.EAN_8, BarcodeFormat.EAN_13, BarcodeFormat.ITF,
            BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
            BarcodeFormat.UPC_EAN_EXTENSION)),
    TWO_DIMENSION(EnumSet.of(BarcodeFormat.AZTEC, BarcodeFormat.DATA_MATRIX, BarcodeFormat.MAXICODE,
            BarcodeFormat.PDF_417, BarcodeFormat.QR_CODE));

    public final Set<BarcodeFormat> formats;

    BarcodeType(Set<BarcodeFormat> formats) {
        this.formats = formats;
    }
}
