/*
 * Checks that codes written by createQRCode, with or without a logo, come back through
 * decodeBarcode. It also checks that decodeBarcode reads files, file URIs and HTTP URLs and
 * answers distinct error codes. Native graphics mode makes the bitmaps real, so PNG and JPEG
 * encoding and decoding run as on a device. The helpers unwrap the first callback argument: a file
 * path from createQRCode, and a map with code and data from decodeBarcode.
 */
package com.taldania.runapp.NativeModule;

import static com.taldania.runapp.Host.call;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.facebook.react.bridge.WritableMap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taldania.runapp.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeTest {
    private final Host host = new Host();

    private String createQRCode(String text, int width, int height, String logo) throws Exception {
        return (String) call(cb -> host.module.createQRCode(text, width, height, logo, cb));
    }

    private WritableMap decode(String path) throws Exception {
        return (WritableMap) call(cb -> host.module.decodeBarcode(path, cb));
    }

    private void assertDecodes(String text, String path) throws Exception {
        WritableMap result = decode(path);
        assertEquals(0, result.getInt("code"));
        assertEquals(text, result.getString("data"));
    }

    /**
     * Writes the bitmap as a PNG into the activity's cache folder and returns that file.
     */
    private File save(Bitmap bitmap, String name) throws Exception {
        File file = new File(host.activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void createdCodesDecodeBackWithOrWithoutALogo() throws Exception {
        // A 300 by 360 request checks that width and height are kept apart rather than forced
        // square.
        String path = createQRCode("runapp 42", 300, 360, "");
        Bitmap image = BitmapFactory.decodeFile(path);
        assertEquals(300, image.getWidth());
        assertEquals(360, image.getHeight());
        assertDecodes("runapp 42", path);
        // Non-ASCII text must round-trip as well.
        assertDecodes("跑步应用", createQRCode("跑步应用", 300, 300, ""));

        // A solid red logo covers the centre of the code, which must still decode; the logo is
        // given once as a file path and once as a URL.
        Bitmap logo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        File logoFile = save(logo, "logo.png");
        assertDecodes("with a logo", createQRCode("with a logo", 300, 300, logoFile.getPath()));
        String logoUrl = Host.serve(Files.readAllBytes(logoFile.toPath()));
        assertDecodes("with a logo", createQRCode("with a logo", 300, 300, logoUrl));
    }

    @Test
    public void barcodesDecodeFromPathsAndUrls() throws Exception {
        String path = createQRCode("runapp", 300, 300, "");
        assertDecodes("runapp", path);
        assertDecodes("runapp", "file://" + path);
        assertDecodes("runapp", Host.serve(Files.readAllBytes(new File(path).toPath())));
        // decodeBarcodeRGB takes a bitmap directly and gives a result whose text is the encoded
        // content.
        assertEquals("runapp", CommonModule.decodeBarcodeRGB(BitmapFactory.decodeFile(path)).getText());
    }

    @Test
    public void decodeBarcodeAnswersErrorCodes() throws Exception {
        // The code is -1 for an empty path.
        assertEquals(-1, decode("").getInt("code"));

        Bitmap white = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        // The code is -2 for an image that holds no barcode.
        assertEquals(-2, decode(save(white, "white.png").getPath()).getInt("code"));

        // The port is bound and then closed, so nothing listens on it and the connection is
        // refused, which gives -3.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(-3, decode("http://127.0.0.1:" + closedPort + "/code.png").getInt("code"));

        File text = new File(host.activity.getCacheDir(), "text.png");
        Files.write(text.toPath(), "not an image".getBytes("UTF-8"));
        // The code is -4 for a file whose bytes are not an image.
        assertEquals(-4, decode(text.getPath()).getInt("code"));
    }

    @Test
    public void colouredCodesDecodeByLuminance() throws Exception {
        // Blue is darker than red, so blue modules on red read as dark on light.
        BitMatrix matrix = new QRCodeWriter().encode("blue on red", BarcodeFormat.QR_CODE, 200, 200);
        // Each matrix cell becomes one pixel, blue when set and red otherwise.
        Bitmap code = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                code.setPixel(x, y, matrix.get(x, y) ? Color.BLUE : Color.RED);
            }
        }
        assertDecodes("blue on red", save(code, "blue-on-red.png").getPath());
    }

    @Test
    public void shareImageHasTheTemplateSizeAndTheCode() throws Exception {
        // The template asset sets the expected size of the share image.
        Bitmap template = BitmapFactory.decodeStream(host.context.getAssets().open("share/share1.png"));
        String path = (String) call(cb -> host.module.createShareImage("share runapp", "Ann", "ID 1001", "", cb));
        Bitmap image = BitmapFactory.decodeFile(path);
        assertEquals(template.getWidth(), image.getWidth());
        assertEquals(template.getHeight(), image.getHeight());
        // The code drawn on the template must decode to the text passed in.
        assertDecodes("share runapp", path);
    }
}
