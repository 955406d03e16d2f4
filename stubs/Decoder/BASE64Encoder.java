// Stand-in for the Decoder package (a copy of sun.misc.BASE64Encoder): MIME base64 through
// java.util.Base64, 76-character lines ended by "\n", a last full line ended too.
package Decoder;

import java.util.Base64;

public class BASE64Encoder {

    public String encode(byte[] data) {
        String encoded = Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(data);
        return data.length > 0 && data.length % 57 == 0 ? encoded + "\n" : encoded;
    }
}
