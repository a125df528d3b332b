/*
 * Converts between Bitmap objects and Base64 text, decoding into BitmapFactory and encoding as
 * full-quality JPEG.
 */
package travel.xian.com.travel.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64BitmapUtil {

    /**
     * Base64字符串转Bitmap
     * @param baseStr
     * @return 转换后的Bitmap
     */
    public static Bitmap base64ToBitmap(String baseStr){
        // BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image, so
        // callers can get a null Bitmap.
        byte[] bb = Base64.decode(baseStr, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bb, 0, bb.length);
    }

    /**
     * Bitmap转Base64字符串
     * @param bit
     * @return 转换后的字符串
     */
    public static String bitmapToBase64(Bitmap bit){
        if (bit == null) {
            return null;
        }
        ByteArrayOutputStream stream = null;
        try {
            stream = new ByteArrayOutputStream();
            // JPEG has no alpha channel, so transparent pixels do not survive the round trip.
            bit.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
            stream.close();
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
            // written bytes.
            byte[] bytes = stream.toByteArray();
            // Base64.DEFAULT output contains line breaks.
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if(stream != null) {
                    stream.flush();
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an IOException was caught.
        return null;
    }
}
