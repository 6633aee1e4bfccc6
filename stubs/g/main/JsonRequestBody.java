// Stand-in for the network library's JSON request body: the text and its media type.
package g.main;

import java.nio.charset.StandardCharsets;

public class JsonRequestBody {
    private final MediaTypeUtil mediaType;
    private final byte[] bytes;

    private JsonRequestBody(MediaTypeUtil mediaType, byte[] bytes) {
        this.mediaType = mediaType;
        this.bytes = bytes;
    }

    public static JsonRequestBody create(MediaTypeUtil mediaType, String content) {
        return new JsonRequestBody(mediaType, content.getBytes(StandardCharsets.UTF_8));
    }

    public String mimeType() {
        return mediaType.toString();
    }

    public byte[] getBytes() {
        return bytes;
    }
}
