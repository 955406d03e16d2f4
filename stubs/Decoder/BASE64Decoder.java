// Stand-in for the Decoder package (a copy of sun.misc.BASE64Decoder): decodes through
// java.util.Base64's MIME decoder, which skips line breaks and whitespace.
package Decoder;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

    public byte[] decodeBuffer(String data) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
