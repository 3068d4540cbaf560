/*
 * Reports whether a string parses as JSON with Gson's JsonParser, returning false instead of
 * throwing for null or empty input and for any parse error.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

public class JsonValidator {
    public static boolean isValidJson(String json) {
        boolean valid = false;
        if (!TextUtils.isEmpty(json)) {
            try {
                JsonParser parser = new JsonParser();
                parser.parse(json);
                valid = true;
            } catch (JsonSyntaxException e) {

            } catch (JsonParseException e) {

            }
        }
        return valid;
    }
}
