// Stand-in for the network library's media type: the Content-Type of a request body.
package g.main;

public class MediaTypeUtil {
    private final String value;

    private MediaTypeUtil(String value) {
        this.value = value;
    }

    public static MediaTypeUtil parse(String value) {
        return new MediaTypeUtil(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
