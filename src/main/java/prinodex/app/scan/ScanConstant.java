/*
 * Request code, result extra key and scan-type values shared by the scanners and ScanModule.
 */
package prinodex.app.scan;

public class ScanConstant {
    public static final int REQUEST_CODE = 4404;

    public static final String QRCODE_RESULT = "result";
    public static final String QRCODE = "QRCODE";
    public static final String BARCODE = "BARCODE";
}
