/*
 * Joins ordered key-value pairs into a query string, URL-encoding each key and value with the
 * given charset.
 */
package optional.rn;

import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class QueryStringBuilder {
    private static final String PARAM_SEPARATOR = "&";
    private static final String KEY_VALUE_SEPARATOR = "=";
    private static final String DEFAULT_CHARSET = "ISO-8859-1";

    public static String buildQuery(List<Pair<String, String>> params, String charset) {
        StringBuilder queryStringBuilder = new StringBuilder();

        for (Pair<String, String> param : params) {
            String key = encodeParam(param.first, charset);
            // A null value becomes an empty right side, e.g. pairs (a, null) then (b, c) produce
            // a=&b=c.
            String value = param.second != null ? encodeParam(param.second, charset) : "";

            // The separator is added only before the second and later pairs, so there is no
            // leading or trailing &; an empty list gives an empty string.
            if (queryStringBuilder.length() > 0) {
                queryStringBuilder.append(PARAM_SEPARATOR);
            }

            queryStringBuilder.append(key)
                    .append(KEY_VALUE_SEPARATOR)
                    .append(value);
        }
        return queryStringBuilder.toString();
    }

    private static String encodeParam(String param, String charset) {
        try {
            // A null charset falls back to ISO-8859-1; an unsupported charset name is rethrown as
            // IllegalArgumentException.
            if (charset == null) {
                charset = DEFAULT_CHARSET;
            }
            return URLEncoder.encode(param, charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
